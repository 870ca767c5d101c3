/*
 * Rebuilds the Status and DataSet pair from a Parcel. It walks the fields until it reaches the end
 * position taken at the start, picking each value by its field id.
 */
package com.google.android.gms.fitness.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class b implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Status status = null;
        int end = com.google.android.gms.common.internal.a.b.b(parcel);
        DataSet dataSet = null;
        // Field id 1 gives the status and id 2 the data set, the same ids writeToParcel uses. Any
        // other id goes to the default call, and a field that never appears stays null in the new
        // object.
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.a.b.a(parcel);
            switch (com.google.android.gms.common.internal.a.b.a(header)) {
                case 1:
                    status = com.google.android.gms.common.internal.a.b.a(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    dataSet = com.google.android.gms.common.internal.a.b.a(parcel, header, DataSet.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.a.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.a.b.p(parcel, end);
        return new a(status, dataSet);
    }

    @Override
    public final Object[] newArray(int i) {
        return new a[i];
    }
}
