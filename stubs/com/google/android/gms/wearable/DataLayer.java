/* Stand-in for Google Play Services (not the real library): the data layer shared by phone and watch sides of one application. */
package com.google.android.gms.wearable;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class DataLayer {
    static final String LOCAL_NODE_ID = "local";

    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    final Map<String, DataItem> items = new HashMap<>();
    final List<DataApi.DataListener> listeners = new ArrayList<>();
    final List<WearableListenerService> services = new ArrayList<>();

    static DataLayer of(Context context) {
        Context app = context.getApplicationContext();
        DataLayer layer = LAYERS.get(app);
        if (layer == null) {
            layer = new DataLayer();
            LAYERS.put(app, layer);
        }
        return layer;
    }
}
