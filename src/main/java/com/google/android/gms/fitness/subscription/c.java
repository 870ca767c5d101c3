/*
 * Parcelable daily-total request that holds a callback, a DataType and a flag. writeToParcel uses
 * field ids 1, 2 and 4, with no id 3, and the creator in d reads exactly those ids. The callback
 * crosses as its binder and is rebuilt through aa.a in the package constructor.
 */
package com.google.android.gms.fitness.subscription;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.c.c.aa;
import com.google.android.gms.c.c.z;
import com.google.android.gms.fitness.data.DataType;

public final class c extends com.google.android.gms.common.internal.a.a {
    public static final Parcelable.Creator<c> CREATOR = new d();
    private final z a;
    private DataType b;
    private final boolean c_3;

    c(IBinder binder, DataType dataType, boolean flag) {
        this.a = aa.a(binder);
        this.b = dataType;
        this.c_3 = flag;
    }

    public c(z callback, DataType dataType, boolean flag) {
        this.a = callback;
        this.b = dataType;
        this.c_3 = flag;
    }

    @Override
    public final String toString() {
        Object[] args = new Object[1];
        // A null data type prints as DailyTotalRequest{null}; otherwise the value of b.c() fills
        // the placeholder.
        args[0] = this.b == null ? "null" : this.b.c();
        return String.format("DailyTotalRequest{%s}", args);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = com.google.android.gms.common.internal.a.c.a(parcel);
        com.google.android.gms.common.internal.a.c.a(parcel, 1, this.a.asBinder(), false);
        com.google.android.gms.common.internal.a.c.a(parcel, 2, this.b, i, false);
        // The flag goes under id 4, so any reader must look for id 4 here and not id 3.
        com.google.android.gms.common.internal.a.c.a(parcel, 4, this.c_3);
        com.google.android.gms.common.internal.a.c.a(parcel, header);
    }
}
