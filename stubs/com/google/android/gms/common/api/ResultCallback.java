/* Stand-in for Google Play Services (not the real library): receives a pending result. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
