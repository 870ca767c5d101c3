/* Stand-in for Google Play Services (not the real library): entry point to the wearable APIs. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
