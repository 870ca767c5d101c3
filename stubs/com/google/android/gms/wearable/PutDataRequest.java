/* Stand-in for Google Play Services (not the real library): a request to store bytes at a path. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String path;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    byte[] getData() {
        return data;
    }
}
