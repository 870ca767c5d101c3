package com.quavirex.asymmetrylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helper: the watch's side of the Data Layer, read and written through WearConfig. */
public final class Wear {

    private Wear() {
    }

    public static GoogleApiClient client() {
        return new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    /** The watch's config item, or an empty map when there is none. */
    public static DataMap item() {
        final DataMap[] item = new DataMap[1];
        WearConfig.fetchConfig(client(), config -> item[0] = config);
        idle();
        return item[0];
    }

    public static void store(DataMap config) {
        WearConfig.sendConfig(client(), config);
        idle();
    }

    /** Starts the watch's listener service, as the host does when the watch runs. */
    public static void startListener() {
        Robolectric.buildService(MMLInterWearableListenerService.class).create();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations (drawer, pager) run to their end: they move only while the screen is drawn. */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
