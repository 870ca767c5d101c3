/* Stand-in for Google Play Services (not the real library): status of a call. */
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
