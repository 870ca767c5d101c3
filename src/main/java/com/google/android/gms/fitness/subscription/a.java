/*
 * Parcelable request that carries a subscription, a boolean flag and a callback across a Parcel.
 * The callback travels as an IBinder: writeToParcel sends asBinder() under field id 3. The creator
 * in b passes the binder it reads to the package constructor, which hands it to as.a to fill the
 * callback field.
 */
package com.google.android.gms.fitness.subscription;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.c.c.ar;
import com.google.android.gms.c.c.as;
import com.google.android.gms.common.internal.p;

public final class a extends com.google.android.gms.common.internal.a.a {
    public static final Parcelable.Creator<a> CREATOR = new b();
    private com.google.android.gms.fitness.data.d a;
    private final boolean b;
    private final ar c_3;

    a(com.google.android.gms.fitness.data.d subscription, boolean flag, IBinder binder) {
        this.a = subscription;
        this.b = flag;
        this.c_3 = as.a(binder);
    }

    public a(com.google.android.gms.fitness.data.d subscription, boolean flag, ar callback) {
        this.a = subscription;
        this.b = flag;
        this.c_3 = callback;
    }

    @Override
    public final String toString() {
        // Only the subscription appears in the text; the flag and the callback are left out.
        return p.a(this).a("subscription", this.a).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = com.google.android.gms.common.internal.a.c.a(parcel);
        com.google.android.gms.common.internal.a.c.a(parcel, 1, this.a, i, false);
        com.google.android.gms.common.internal.a.c.a(parcel, 2, this.b);
        // A null callback is written as a null binder instead of being dereferenced, so an
        // instance built without a callback can still be written.
        com.google.android.gms.common.internal.a.c.a(parcel, 3, this.c_3 == null ? null : this.c_3.asBinder(), false);
        com.google.android.gms.common.internal.a.c.a(parcel, header);
    }
}
