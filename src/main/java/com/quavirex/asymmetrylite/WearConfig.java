/*
 * Holds shared constants and static config state, and reads and writes the single config data item
 * stored under PATH. pushConfig drives an asynchronous chain: fetchConfig asks for the local node,
 * ConfigLoaderCallBack builds the item's wear URI from that node id and requests the item,
 * ConfigResultCallback hands back the stored map or an empty one, and the merged result goes to
 * sendConfig. sendConfig also copies four keys into the static variant ints that the config
 * activity reads when it is created.
 */
package com.quavirex.asymmetrylite;

import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

public final class WearConfig {

    /**
     * Serves both as the message path the listener service accepts and as the data item path, so
     * senders and readers must agree on it.
     */
    public static final String PATH = "/mml/asymmetrylite";

    public static final int colorRed = parseColor("#ffff0000");
    public static final int colorWhite = parseColor("#ffffffff");

    public static int pendingNodeIndex = -1;
    public static int pendingVariantIndex = -1;

    public static String[] packageNames = {""};
    public static String[] activityNames = {""};
    public static String[] variantCodes = {"0", "0", "0", "0", "0", "0"};
    public static String[] optionKeys = {"", "0", "2", "3", "4", "5", "6", "7", "8", "-1"};
    public static String[] appLabels = {"No application", "", "No application", "", "No application", "", "No application", "", "No application", ""};
    public static String[] shortcutNames = {""};
    public static String[] defaultVariants = {"0", "0", "0", "0", "0", "0", "-1", "-1", "-1", "-1"};

    public static String[] lastVariants = {"3", "0", "0", "3", "0"};

    /**
     * The config activity reads these in onCreate to seed its rows 0-3. sendConfig keeps them in
     * step with the item it writes.
     */
    public static int baseVariant = 0;
    public static int baseTextColorVariant = 0;
    public static int nightModeVariant = 0;
    public static int baseHtlVariant = 0;

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read; the two
     * colours above are parsed once, when the class loads.
     */
    private static int parseColor(String colorString) {
        return Color.parseColor(colorString.toLowerCase());
    }

    // Merges the new values into the stored config and sends the result
    public static void pushConfig(GoogleApiClient apiClient, final DataMap newConfig) {
        // newConfig is added after the stored values, so its keys win: stored {BASE: 2, NIGHTMODE:
        // 1} plus new {BASE: 3} sends {BASE: 3, NIGHTMODE: 1}.
        fetchConfig(apiClient, new ConfigCallback() {
            @Override
            public void onConfigLoaded(DataMap config) {
                DataMap mergedConfig = new DataMap();
                mergedConfig.putAll(config);
                mergedConfig.putAll(newConfig);
                sendConfig(apiClient, mergedConfig);
            }
        });
    }

    public interface ConfigCallback {
        void onConfigLoaded(DataMap config);
    }

    public static void fetchConfig(GoogleApiClient apiClient, ConfigCallback callback) {
        Wearable.NodeApi.getLocalNode(apiClient)
                .setResultCallback(new ConfigLoaderCallBack(apiClient, callback));
    }

    private static class ConfigLoaderCallBack implements ResultCallback<NodeApi.GetLocalNodeResult> {

        private final GoogleApiClient apiClient;
        private final ConfigCallback callback;

        public ConfigLoaderCallBack(GoogleApiClient apiClient, ConfigCallback callback) {
            this.apiClient = apiClient;
            this.callback = callback;
        }

        @Override
        public void onResult(NodeApi.GetLocalNodeResult result) {
            Node node = result.getNode();
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path(WearConfig.PATH)
                    .authority(node.getId())
                    .build();
            Wearable.DataApi.getDataItem(apiClient, uri)
                    .setResultCallback(new ConfigResultCallback(callback));
        }
    }

    private static class ConfigResultCallback implements ResultCallback<DataApi.DataItemResult> {

        private final ConfigCallback callback;

        public ConfigResultCallback(ConfigCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(DataApi.DataItemResult result) {
            // On a failed read the callback is never called, so the pending merge and send are
            // dropped; a successful read with no item counts as an empty config.
            if (result.getStatus().isSuccess()) {
                DataMap config;
                if (result.getDataItem() != null) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(result.getDataItem());
                    config = dataMapItem.getDataMap();
                } else {
                    config = new DataMap();
                }
                callback.onConfigLoaded(config);
            }

        }
    }

    public static void sendConfig(GoogleApiClient apiClient, final DataMap newConfig) {
        PutDataMapRequest putDataRequest = PutDataMapRequest.create(PATH);
        DataMap config = putDataRequest.getDataMap();

        config.putAll(newConfig);
        // DataMap.getInt returns 0 for a missing key, so any of these keys absent from the merged
        // map resets its static variant to 0.
        baseVariant = config.getInt("BASE");
        baseTextColorVariant = config.getInt("BASE_TXTCLR");
        nightModeVariant = config.getInt("NIGHTMODE");
        baseHtlVariant = config.getInt("BASE_HTL");

        // The write result is ignored; the static ints above are already updated before the write
        // completes, whether or not it succeeds.
        Wearable.DataApi.putDataItem(apiClient, putDataRequest.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                    }
                });

    }

}
