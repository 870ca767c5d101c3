/*
 * Reads the subscription request back from a Parcel field by field, stopping at the end position
 * taken at the start. It builds the object through the constructor that takes a binder.
 */
package com.google.android.gms.fitness.subscription;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class b implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // These are the values used when a field is absent: false for the flag, and null for the
        // subscription and the binder.
        boolean flag = false;
        int end = com.google.android.gms.common.internal.a.b.b(parcel);
        com.google.android.gms.fitness.data.d subscription = null;
        IBinder binder = null;
        // Ids 1, 2 and 3 match the subscription, flag and binder order used by writeToParcel. Any
        // other id goes to the default call and changes none of the three values.
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.a.b.a(parcel);
            switch (com.google.android.gms.common.internal.a.b.a(header)) {
                case 1:
                    subscription = com.google.android.gms.common.internal.a.b.a(parcel, header,
                            com.google.android.gms.fitness.data.d.CREATOR);
                    break;
                case 2:
                    flag = com.google.android.gms.common.internal.a.b.c(parcel, header);
                    break;
                case 3:
                    binder = com.google.android.gms.common.internal.a.b.j(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.a.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.a.b.p(parcel, end);
        return new a(subscription, flag, binder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new a[i];
    }
}
