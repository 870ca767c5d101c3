/*
 * Starts MMLPlayService the way the settings screen does and then drives it as the watch would, by
 * writing string-array commands into the watch's config item. The service's answers are read back
 * from several places: that item, the forms recorded by a local vendor server, started activities,
 * toasts, and the static fields its Messenger updates. setUp starts the watch's listener before
 * every test. Each write or start is followed by idle(), so queued main-looper work has run before
 * the assertions.
 */
package com.quavirex.asymmetrylite.services;

import static com.quavirex.asymmetrylite.Wear.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.quavirex.asymmetrylite.Wear;
import com.quavirex.asymmetrylite.WearConfig;
import com.quavirex.asymmetrylite.util.ServerRequest;
import com.quavirex.asymmetrylite.util.ServerRequestTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MMLPlayServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Wear.startListener();
    }

    /** Starts the service as the settings screen does. */
    private ServiceController<MMLPlayService> startService() {
        // MMLPEERID is the same "local" node id the other tests send from. MMLLOCAL reappears as
        // the "*en" ending of the uploaded sf field.
        Intent start = new Intent(app, MMLPlayService.class).setAction("com.quavirex.asymmetrylite.startforeground")
                .putExtra("MMLPEERID", "local").putExtra("MMLLOCAL", "en");
        ServiceController<MMLPlayService> service = Robolectric.buildService(MMLPlayService.class, start).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** The watch writes a command into its config item. */
    private static void watchWrites(String key, String... value) {
        // Every command is a string array, even a single value, and pushConfig merges it into the
        // item beside the other keys.
        DataMap command = new DataMap();
        command.putStringArray(key, value);
        WearConfig.pushConfig(Wear.client(), command);
        idle();
    }

    @Test
    public void answersPhoneInfoUploadsSetupOnceAndSendsTheStopNotice() throws Exception {
        VendorServer server = ServerRequestTest.startTrustedServer();
        // The service uploads to this preference, so the URL must be set before the service
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mml_server_url", server.url()).commit();
        // This sticky battery broadcast (level 45, scale 100) is what the service finds for the
        // battery, which gives PHONEINFO[0] the value "45".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ServiceController<MMLPlayService> service = startService();
        // Starting sets element 9 of AR_SETUP to "1"; destroying the service sets it to "-1"
        // further down.
        assertEquals("1", Wear.item().getStringArray("AR_SETUP")[9]);

        // A data item under "/other" carries the same command key but is ignored, so no PHONEINFO
        // is written.
        PutDataMapRequest other = PutDataMapRequest.create("/other");
        other.getDataMap().putInt("PHONEINFOCHK", 0);
        Wearable.DataApi.putDataItem(Wear.client(), other.asPutDataRequest());
        idle();
        assertFalse(Wear.item().containsKey("PHONEINFO"));

        watchWrites("PHONEINFOCHK", "0");
        // PHONEINFO is read by position: 0 holds the battery percent, 4 the ringer mode and 5 the
        // network type.
        String[] phoneInfo = Wear.item().getStringArray("PHONEINFO");
        assertEquals("45", phoneInfo[0]);
        assertEquals(String.valueOf(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()), phoneInfo[4]);
        assertEquals(String.valueOf(ServerRequest.getNetworkType(app)), phoneInfo[5]);
        assertTrue(server.forms().isEmpty());

        // Two setups in a row produce a single upload, of the first one, whose first element
        // "face*1*2" becomes sw.
        watchWrites("AR_SETUP", "face*1*2", "0");
        watchWrites("AR_SETUP", "face*3*4", "0");
        assertEquals(1, server.forms().size());
        Map<String, String> upload = server.forms().get(0);
        assertEquals("itmwf/", upload.get("type"));
        assertEquals("com.quavirex.asymmetrylite*1.0*1", upload.get("wfn"));
        assertEquals("face*1*2", upload.get("sw"));
        // The sf value is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(upload.get("sf"), upload.get("sf").endsWith("*en"));

        service.destroy();
        idle();
        assertEquals("-1", Wear.item().getStringArray("AR_SETUP")[9]);
        server.stop();
    }

    @Test
    public void startAppLaunchesAnInstalledAppAndWarnsOfAMissingOne() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        ServiceController<MMLPlayService> service = startService();

        // The app's launcher activity is started with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires for an activity started from a service. After the launch the command is cleared
        // to one empty string.
        watchWrites("STARTAPP", "com.example.maps");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(maps, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertArrayEquals(new String[]{""}, Wear.item().getStringArray("STARTAPP"));

        // A package with no launcher activity gives a toast headed by the service's name.
        watchWrites("STARTAPP", "com.example.gone");
        assertEquals("MMLPlayService\nApplication not found or uninstalled.", ShadowToast.getTextOfLatestToast());
        service.destroy();
    }

    @Test
    public void messengerRegistersClientsAndReplacesTheStatus() throws Exception {
        ServiceController<MMLPlayService> service = startService();
        // onBind's binder is wrapped in a Messenger to send as a bound client would. The client
        // Messenger serves only as replyTo.
        Messenger messenger = new Messenger(service.get().onBind(new Intent()));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()));

        Message register = Message.obtain(null, MMLPlayService.MSG_REGISTER_CLIENT);
        register.replyTo = client;
        messenger.send(register);
        // Fourteen status strings go in under the Bundle key "ar1" and must come back unchanged in
        // the static statusFlags.
        String[] status = {"-90", "", "", "", "", "", "0", "5", "10", "0", "-1", "1", "1", "0"};
        Message update = Message.obtain(null, MMLPlayService.MSG_UPDATE_STATUS);
        Bundle data = new Bundle();
        data.putStringArray("ar1", status);
        update.setData(data);
        messenger.send(update);
        idle();
        assertTrue(MMLPlayService.clients.contains(client));
        assertArrayEquals(status, MMLPlayService.statusFlags);

        Message unregister = Message.obtain(null, MMLPlayService.MSG_UNREGISTER_CLIENT);
        unregister.replyTo = client;
        messenger.send(unregister);
        idle();
        assertFalse(MMLPlayService.clients.contains(client));
        service.destroy();
    }
}
