/* Stand-in for Google Play Services (not the real library): builds a PutDataRequest from a DataMap. */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    /** create. */
    public static PutDataMapRequest a(String path) {
        return new PutDataMapRequest(path);
    }

    /** getDataMap. */
    public DataMap a() {
        return dataMap;
    }

    /** asPutDataRequest. */
    public PutDataRequest b() {
        return new PutDataRequest(path, dataMap.toByteArray());
    }
}
