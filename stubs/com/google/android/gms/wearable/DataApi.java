/* Stand-in for Google Play Services (not the real library): stores data items and tells listeners of changes. */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.util.Arrays;
import java.util.Collections;

public class DataApi {
    DataApi() {
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).listeners.remove(listener);
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        final DataLayer layer = DataLayer.of(client.getContext());
        return new PendingResult<>(() -> new DataItemResult(new Status(0), layer.items.get(uri.toString())));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer layer = DataLayer.of(client.getContext());
        String uri = "wear://" + DataLayer.LOCAL_NODE_ID + request.getPath();
        byte[] data = request.getData();
        DataItem item = new DataItem(Uri.parse(uri), data);
        DataItem old = layer.items.put(uri, item);
        if (old == null || !Arrays.equals(old.getData(), data)) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final DataListener listener : layer.listeners) {
                final DataEventBuffer buffer = new DataEventBuffer(
                        Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                handler.post(() -> listener.onDataChanged(buffer));
            }
        }
        return new PendingResult<>(() -> new DataItemResult(new Status(0), item));
    }

    public static class DataItemResult {
        private final Status status;
        private final DataItem item;

        DataItemResult(Status status, DataItem item) {
            this.status = status;
            this.item = item;
        }

        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return item;
        }
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
