/*
 * Stand-in for Google Play Services (not the real library): a result delivered on the main
 * looper, read when it is delivered, as the host answers a call when it gets to it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {
    private final Supplier<R> result;

    public PendingResult(Supplier<R> result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result.get()));
    }
}
