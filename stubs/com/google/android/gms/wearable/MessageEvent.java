/* Stand-in for Google Play Services (not the real library): a message handed to a listener service. */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
