/* Stand-in for Google Play Services (not the real library): delivers messages to the local node's listener services. */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;

public class MessageApi {
    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        if (!DataLayer.LOCAL_NODE_ID.equals(nodeId)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final WearableListenerService service : DataLayer.of(client.getContext()).services) {
            handler.post(() -> service.onMessageReceived(new MessageEvent(path, data)));
        }
    }
}
