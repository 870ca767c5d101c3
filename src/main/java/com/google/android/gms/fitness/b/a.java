/*
 * Holds a Status paired with a DataSet and carries the pair across a Parcel. writeToParcel writes
 * the status under field id 1 and the data set under id 2, and the creator in b reads those same
 * ids back through the package constructor, so both sides must change together. The static factory
 * builds an instance from a Status and a DataType alone. equals and hashCode both use the same two
 * fields.
 */
package com.google.android.gms.fitness.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.internal.a.c;
import com.google.android.gms.common.internal.p;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

public class a extends com.google.android.gms.common.internal.a.a implements i {
    public static final Parcelable.Creator<a> CREATOR = new b();
    private final Status a;
    private final DataSet b;

    a(Status status, DataSet dataSet) {
        this.a = status;
        this.b = dataSet;
    }

    /**
     * Takes the same two values as the package constructor in reversed order, giving the factory
     * below a separate private signature to call.
     */
    private a(DataSet dataSet, Status status) {
        this.a = status;
        this.b = dataSet;
    }

    /**
     * Builds a source from the given data type and the value 1, passes it to DataSet.a, and pairs
     * the result with the status.
     */
    public static a a(Status status, DataType dataType) {
        com.google.android.gms.fitness.data.a source = new com.google.android.gms.fitness.data.a.a_2().a(dataType).a(1).a();
        return new a(DataSet.a(source), status);
    }

    @Override
    public Status a() {
        return this.a;
    }

    public DataSet b() {
        return this.b;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The status is compared with its own equals and the data set through p.a.
        if ((obj instanceof a) && this.a.equals(((a) obj).a) && p.a(this.b, ((a) obj).b)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return p.a(this.a, this.b);
    }

    @Override
    public String toString() {
        return p.a(this).a("status", this.a).a("dataPoint", this.b).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int header = c.a(parcel);
        c.a(parcel, 1, a(), i, false);
        c.a(parcel, 2, b(), i, false);
        c.a(parcel, header);
    }
}
