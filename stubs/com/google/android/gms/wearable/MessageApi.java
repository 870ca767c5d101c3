/* Stand-in for Google Play Services (not the real library): delivers messages to the local node's listener services. */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        if (!DataLayer.LOCAL_NODE_ID.equals(nodeId)) {
            return;
        }
        DataLayer layer = DataLayer.of(client.getContext());
        List<WearableListenerService> services;
        synchronized (layer) {
            services = new ArrayList<>(layer.services);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final WearableListenerService service : services) {
            handler.post(() -> service.onMessageReceived(new MessageEvent(path, data)));
        }
    }
}
