/*
 * Reads the daily-total request back from a Parcel, field by field, until it reaches the end
 * position taken at the start. It then builds the request through the constructor that takes a
 * binder.
 */
package com.google.android.gms.fitness.subscription;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataType;

public final class d implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean flag = false;
        int end = com.google.android.gms.common.internal.a.b.b(parcel);
        DataType dataType = null;
        // The flag defaults to false, and the data type and binder default to null, when their
        // fields are absent.
        IBinder binder = null;
        // Ids 1, 2 and 4 match the binder, data type and flag ids written by writeToParcel. An id
        // 3 or any other id goes to the default call.
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.a.b.a(parcel);
            switch (com.google.android.gms.common.internal.a.b.a(header)) {
                case 1:
                    binder = com.google.android.gms.common.internal.a.b.j(parcel, header);
                    break;
                case 2:
                    dataType = com.google.android.gms.common.internal.a.b.a(parcel, header, DataType.CREATOR);
                    break;
                case 4:
                    flag = com.google.android.gms.common.internal.a.b.c(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.a.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.a.b.p(parcel, end);
        return new c(binder, dataType, flag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new c[i];
    }
}
