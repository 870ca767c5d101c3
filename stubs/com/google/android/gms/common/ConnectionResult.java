/* Stand-in for Google Play Services (not the real library): result of a connection attempt. */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
