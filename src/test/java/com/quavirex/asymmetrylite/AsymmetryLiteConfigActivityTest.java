/*
 * Drives the settings screen AsymmetryLiteConfigActivity under Robolectric and checks what it
 * shows, what it starts and what it sends to the watch. Most tests go through start, which builds
 * the screen from the launch intent with a peer id, drains the looper, waits for the tour thread
 * and clears queued activity starts. Wear.store puts a watch configuration in place before start,
 * and Wear.item returns the data the screen sent, read after idle. navigate opens the drawer with
 * the floating button and picks a menu item. select sets a spinner and idles so work posted by the
 * selection runs before the next step.
 */
package com.quavirex.asymmetrylite;

import static com.quavirex.asymmetrylite.Wear.idle;
import static com.quavirex.asymmetrylite.Wear.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.quavirex.asymmetrylite.services.MMLPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AsymmetryLiteConfigActivityTest {

    /**
     * Intent extra key for the peer id; AppLauncher uses the same key.
     */
    private static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private Application app;
    private ActivityController<AsymmetryLiteConfigActivity> controller;
    private AsymmetryLiteConfigActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the settings screen as the launcher does, with the given peer id. */
    private void start(String peer) throws InterruptedException {
        // The screen is built from the same launch intent the launcher would send, so extras set
        // here are the only difference from a real start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(AsymmetryLiteConfigActivity.class, launch.putExtra(PEER_ID, peer)).setup();
        activity = controller.get();
        idle();
        // The tour thread is joined before the started activities are cleared, so a tour it starts
        // is cleared as well and never shows up in a later getNextStartedActivity.
        joinTourCheck();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Waits for the settings screen's tour check, which runs on a thread of its own. */
    private static void joinTourCheck() throws InterruptedException {
        // Only live threads are listed; if the tour check has already ended, nothing is found and
        // nothing is waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Start Product Tour")) {
                thread.join();
            }
        }
    }

    private void navigate(int item) {
        // settle runs after the button and again after the menu action, so the drawer has finished
        // moving before the next check; drawerPagesShowTheirPanelAndTitle relies on it being
        // closed.
        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(activity);
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling lets work posted by the selection run, so the next step or Wear.item sees its
        // effect.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int imageResource(int id) {
        // Reads which drawable resource the ImageView's bitmap was decoded from, through
        // Robolectric's bitmap shadow; an image that is not a BitmapDrawable throws
        // ClassCastException here.
        return shadowOf(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensPreviewAndInfoPageAndStartsServiceAndTour() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher must resolve to the settings screen itself, not to a separate entry
        // activity.
        assertEquals(new ComponentName(app, AsymmetryLiteConfigActivity.class), launch.getComponent());
        activity = Robolectric.buildActivity(AsymmetryLiteConfigActivity.class, launch.putExtra(PEER_ID, "local")).setup().get();

        // The preview depends on the static isRoundScreen flag, so the expected resource is chosen
        // the same way.
        assertEquals(AsymmetryLiteConfigActivity.isRoundScreen ? R.drawable.cnf_watch_round_0
                : R.drawable.cnf_watch_square_0, imageResource(R.id.imgWatches));
        assertEquals(View.VISIBLE, visibility(R.id.pnlInfo));
        assertEquals(View.GONE, visibility(R.id.pnlWalk));
        // The started service carries the peer id under MMLPEERID and the language under MMLLOCAL;
        // en is what the test's default locale gives.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MMLPlayService.class), service.getComponent());
        assertEquals("local", service.getStringExtra("MMLPEERID"));
        assertEquals("en", service.getStringExtra("MMLLOCAL"));
        // The tour check runs on its own thread, so it is joined before the tour activity is
        // looked for.
        joinTourCheck();
        assertEquals(new ComponentName(app, TourActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        // With mml_tour_startup set to false a second start must start no activity, which shows
        // that the tour depends on that preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mml_tour_startup", false).commit();
        start("local");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void peerConfigSetsTheControlsAndStartKeysAreSent() throws Exception {
        // Each stored value is matched below to a control: for example TIME2GMT 20 selects
        // position 20 of time2zones, and AR_SETUP index 2, "79", becomes the battery text 79%.
        DataMap stored = new DataMap();
        stored.putInt("SCREENTYPE", 1);
        stored.putStringArray("AR_SETUP", new String[]{"", "0", "79", "3", "4", "5", "6", "7", "8", "1"});
        stored.putInt("NIGHTMODE", 1);
        stored.putStringArray("TIME2CITY", new String[]{"Lisbon"});
        stored.putStringArray("AR_WALK", new String[]{"1", "1", "0", "3", "0"});
        stored.putInt("SHAND", Color.WHITE);
        stored.putInt("SHAND2", Color.RED);
        stored.putInt("BASE", 2);
        stored.putInt("BASERING", 1);
        stored.putInt("AMBIENT_BRIGHT", 3);
        stored.putInt("TIME2GMT", 20);
        stored.putInt("HOUR_24H", 0);
        // The configuration is stored and the listener started before start, so what the screen
        // shows right after setup already reflects it.
        Wear.store(stored);
        Wear.startListener();
        start("local");

        // SCREENTYPE 1 gives the Round title.
        assertEquals("Settings - Round", text(R.id.lblOptions));
        assertEquals("79%", text(R.id.txtWatchBattery));
        assertEquals("Lisbon", text(R.id.txtTime2CityName));
        // Each pair is a spinner id and the position the stored values must select.
        int[][] positions = {{R.id.walkstepslength, 1}, {R.id.walkmetrics, 1}, {R.id.shandcolor, 1},
                {R.id.shandcolor2, 2}, {R.id.basetype, 2}, {R.id.basering, 1}, {R.id.ambientbright, 3},
                {R.id.time2zones, 20}, {R.id.mmcolor, 1}, {R.id.shandthickness, 2}};
        for (int[] spinner : positions) {
            assertEquals(spinner[1], ((Spinner) activity.findViewById(spinner[0])).getSelectedItemPosition());
        }
        // NIGHTMODE 1 checks the night box; HOUR_24H 0 leaves the 24h box unchecked but still
        // enabled.
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.chkNight)).isChecked());
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.chk24h)).isChecked());
        assertTrue(activity.findViewById(R.id.chk24h).isEnabled());

        // Besides echoing the stored values, the sent item carries the peer id as a one-element
        // array, the battery value at AR_SETUP index 2 and a PHONEINFOCHK key.
        DataMap item = Wear.item();
        assertArrayEquals(new String[]{"Lisbon"}, item.getStringArray("TIME2CITY"));
        assertArrayEquals(new String[]{"local"}, item.getStringArray("MMLPEERID"));
        assertEquals("79", item.getStringArray("AR_SETUP")[2]);
        assertTrue(item.containsKey("PHONEINFOCHK"));
    }

    @Test
    public void withoutPeerShowsNotConnectedDialogAndIcon() throws Exception {
        // A null peer id means no watch: the screen reports it in a dialog and shows the
        // no-connection icon.
        start(null);

        assertEquals("No watch connected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.pc_cnctn_no, imageResource(R.id.btnWatchConnect));
    }

    /**
     * Each control is reached through its drawer page before it is changed, and each change must
     * show up in the sent item.
     */
    @Test
    public void changedControlsArriveInTheWatchItemAndThePreview() throws Exception {
        Wear.startListener();
        start("local");
        navigate(R.id.nav_handstype);
        select(R.id.shandcolor, 1);
        select(R.id.shandcolor2, 2);
        select(R.id.mmcolor, 4);
        navigate(R.id.nav_walk);
        select(R.id.walkstepslength, 4);
        navigate(R.id.nav_lowe);
        select(R.id.ambientbright, 9);
        navigate(R.id.nav_widgets);
        activity.findViewById(R.id.chk24h).performClick();
        navigate(R.id.nav_base);
        select(R.id.basetype, 2);
        select(R.id.basering, 1);
        // A final idle lets the last change be sent before the item is read.
        idle();

        DataMap item = Wear.item();
        assertEquals(Color.WHITE, item.getInt("SHAND"));
        assertEquals(Color.RED, item.getInt("SHAND2"));
        assertEquals(4, item.getInt("MMCOLOR"));
        assertEquals("4", item.getStringArray("AR_WALK")[0]);
        assertEquals(9, item.getInt("AMBIENT_BRIGHT"));
        assertEquals(0, item.getInt("HOUR_24H"));
        assertEquals(2, item.getInt("BASE"));
        assertEquals(1, item.getInt("BASERING"));
        // With base type 2 and ring 1, both the base and the ring preview show no_img.
        assertEquals(R.drawable.no_img, imageResource(R.id.imgBase));
        assertEquals(R.drawable.no_img, imageResource(R.id.imgRing));
    }

    @Test
    public void handsSpinnerShowsNumberedRowsWithImages() throws Exception {
        start(null);
        Spinner hands = activity.findViewById(R.id.handstype2);

        // Ten hand styles; the drop-down row for position 9 is labelled "# 10", so labels count
        // from one, and its image is no_img.
        assertEquals(10, hands.getAdapter().getCount());
        View row = hands.getAdapter().getDropDownView(9, null, hands);
        assertEquals("# 10", ((TextView) row.findViewById(R.id.itemname)).getText().toString());
        ImageView image = row.findViewById(R.id.itemimage);
        assertEquals(R.drawable.no_img, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void colourDialogSavesTintAndBaseColoursAndCancelKeepsThem() throws Exception {
        Wear.startListener();
        start("local");
        navigate(R.id.nav_base);
        // rgbValues holds three base colours as decimal red, green and blue strings. Set here, the
        // second colour is 17, 23, 28, which the dialog shows in hex as 11171c.
        AsymmetryLiteConfigActivity.rgbValues = new String[]{"30", "37", "41", "17", "23", "28"};

        activity.findViewById(R.id.bgcolor2).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText hex = dialog.findViewById(R.id.editColorInput);
        assertEquals("11171c", hex.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.sbRed)).setProgress(255);
        assertEquals("ff171c", hex.getText().toString());
        assertEquals("Red 255", ((TextView) dialog.findViewById(R.id.txtRed)).getText().toString());
        // OK paints bgcolor2 in opaque ff171c and sends BASE_CLRS with only the fourth entry, the
        // second colour's red, changed to 255.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0xffff171c, ((GradientDrawable) activity.findViewById(R.id.bgcolor2).getBackground()).getColor().getDefaultColor());
        assertArrayEquals(new String[]{"30", "37", "41", "255", "23", "28"}, Wear.item().getStringArray("BASE_CLRS"));

        GradientDrawable first = (GradientDrawable) activity.findViewById(R.id.bgcolor1).getBackground();
        int before = first.getColor().getDefaultColor();
        // Cancel after moving the green bar must leave both the first swatch and the sent colours
        // unchanged.
        activity.findViewById(R.id.bgcolor1).performClick();
        ((SeekBar) dialog.findViewById(R.id.sbGreen)).setProgress(200);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(before, first.getColor().getDefaultColor());
        assertArrayEquals(new String[]{"30", "37", "41", "255", "23", "28"}, Wear.item().getStringArray("BASE_CLRS"));

        activity.findViewById(R.id.bgcolor1).performClick();
        // Five hex digits are not a colour, so OK must leave the swatch as it was.
        hex.setText("12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, first.getColor().getDefaultColor());
    }

    @Test
    public void cityDialogShowsAndSendsTheName() throws Exception {
        Wear.startListener();
        start("local");
        navigate(R.id.nav_weather);

        // Tapping the city name opens a text dialog; OK writes Porto to the label and sends it as
        // the one-element TIME2CITY array.
        activity.findViewById(R.id.txtTime2CityName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editInput)).setText("Porto");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Porto", text(R.id.txtTime2CityName));
        assertArrayEquals(new String[]{"Porto"}, Wear.item().getStringArray("TIME2CITY"));
    }

    @Test
    public void drawerPagesShowTheirPanelAndTitle() throws Exception {
        start(null);
        // Each row holds a drawer item, the panel it must show and the string that follows
        // "Settings - " in the title.
        int[][] pages = {
                {R.id.nav_walk, R.id.pnlWalk, R.string.config_walk},
                {R.id.nav_weather, R.id.pnlWeather, R.string.config_weather},
                {R.id.nav_base, R.id.pnlBase, R.string.config_base},
                {R.id.nav_handstype, R.id.pnlDigitsType, R.string.config_watchhands},
                {R.id.nav_night, R.id.pnlNight, R.string.config_nightmode},
                {R.id.nav_lowe, R.id.pnlLowE, R.string.config_lbllowe},
                {R.id.nav_widgets, R.id.pnlWidgets, R.string.config_widgets},
                {R.id.nav_menucstm, R.id.pnlMenuCustom, R.string.config_menucstm},
                {R.id.get_inter_version, R.id.pnlInterVersion, R.string.config_interversion},
                {R.id.nav_info, R.id.pnlInfo, R.string.watchface_name}};
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int[] page : pages) {
            navigate(page[0]);
            assertEquals(View.VISIBLE, visibility(page[1]));
            assertEquals("Settings - " + activity.getString(page[2]), text(R.id.lblOptions));
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            // The info page is the only row that expects pnlInfo visible, so it is left out of the
            // hidden check.
            if (page[1] != R.id.pnlInfo) {
                assertEquals(View.GONE, visibility(R.id.pnlInfo));
            }
        }
    }

    @Test
    public void nightAndLowBitPagesShowTheirBaseImage() throws Exception {
        start(null);

        // The base preview follows the page: the night and low-bit pages show the round or square
        // image that matches isRoundScreen, and the info page shows no_img.
        navigate(R.id.nav_night);
        assertEquals(AsymmetryLiteConfigActivity.isRoundScreen ? R.drawable.bg_night_round
                : R.drawable.bg_night_square, imageResource(R.id.imgBase));
        navigate(R.id.nav_lowe);
        assertEquals(AsymmetryLiteConfigActivity.isRoundScreen ? R.drawable.bg_lowbitburnin_round
                : R.drawable.bg_lowbitburnin_square, imageResource(R.id.imgBase));
        navigate(R.id.nav_info);
        assertEquals(R.drawable.no_img, imageResource(R.id.imgBase));
    }

    @Test
    public void drawerLinksOpenStorePreferencesHelpAndPrivacy() throws Exception {
        start(null);
        // With activity checks off every start succeeds, so the first rate starts the market link.
        navigate(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=com.quavirex.asymmetrylite"), shadowOf(app).getNextStartedActivity().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.quavirex.asymmetrylite");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web store link is given a resolver; with checkActivities on, an intent that
        // nothing resolves cannot start, so the second rate must fall back to the web link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        navigate(R.id.nav_rate);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
        // Checks are turned off again so the later in-app starts need no resolvers.
        shadowOf(app).checkActivities(false);

        navigate(R.id.nav_prefs);
        assertEquals(new ComponentName(app, MMLPreferencesActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        navigate(R.id.nav_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, HelpActivity.class), help.getComponent());
        // Help and privacy both open HelpActivity; the WebsitePage extra picks the page and
        // LocalLanguage carries the language.
        assertEquals("en", help.getStringExtra("LocalLanguage"));
        assertEquals("help", help.getStringExtra("WebsitePage"));
        navigate(R.id.nav_privacy);
        assertEquals("privacy", shadowOf(app).getNextStartedActivity().getStringExtra("WebsitePage"));
    }

    @Test
    public void customMenuListsUserAppsSelectsStoredOnesAndSendsTheChoice() throws Exception {
        // One user app and one app flagged as system are installed; the list must include Maps and
        // never System.
        installApp("com.example.maps", "Maps", 0);
        installApp("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        DataMap stored = new DataMap();
        // AR_APPS holds five name and package pairs, one per menu slot; the first slot is Maps and
        // the rest are No application with an empty package.
        stored.putStringArray("AR_APPS", new String[]{"Maps", "com.example.maps", "No application", "",
                "No application", "", "No application", "", "No application", ""});
        Wear.store(stored);
        Wear.startListener();
        start("local");
        navigate(R.id.nav_menucstm);

        Spinner first = activity.findViewById(R.id.menu1app);
        // Position 0 is the No application entry, ahead of the installed apps.
        assertEquals("No application", first.getAdapter().getItem(0).toString());
        int maps = -1;
        for (int i = 0; i < first.getAdapter().getCount(); i++) {
            String label = first.getAdapter().getItem(i).toString();
            assertFalse(label.equals("System"));
            if (label.equals("Maps")) {
                maps = i;
            }
        }
        // The stored Maps in the first slot must select Maps' position; if Maps were missing from
        // the list, maps stays -1 and this fails.
        assertEquals(maps, first.getSelectedItemPosition());
        // Picking Maps in the third slot must write its pair at indices 4 and 5, which is slot
        // index 2 times two.
        select(R.id.menu3app, maps);

        String[] apps = Wear.item().getStringArray("AR_APPS");
        assertEquals("Maps", apps[4]);
        assertEquals("com.example.maps", apps[5]);
    }

    private void installApp(String packageName, String label, int flags) {
        // A minimal PackageInfo with a non-localized label is enough for the app to appear under
        // that label; the flags decide whether it counts as a system app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void warningPanelShowsUntilSmsPermissionIsGranted() throws Exception {
        start(null);
        // Without READ_SMS the warning panel shows and its reopen button is hidden; closing and
        // reopening swap the two.
        assertEquals(View.VISIBLE, visibility(R.id.pnlInfoWarning));
        assertEquals(View.GONE, visibility(R.id.btnOpenWarnPermis));

        activity.findViewById(R.id.btnWarningClose).performClick();
        assertEquals(View.GONE, visibility(R.id.pnlInfoWarning));
        assertEquals(View.VISIBLE, visibility(R.id.btnOpenWarnPermis));
        activity.findViewById(R.id.btnOpenWarnPermis).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.pnlInfoWarning));

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // Granting the permission and then stopping and starting the screen must hide both views.
        controller.stop().start();
        assertEquals(View.GONE, visibility(R.id.pnlInfoWarning));
        assertEquals(View.GONE, visibility(R.id.btnOpenWarnPermis));
    }

    @Test
    public void onlineListFallsBackOfflineLoadsOnlineAndOpensMarketLinks() throws Exception {
        start(null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: the online page shows a dialog, and the info
        // panel stays in view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        navigate(R.id.all_our_wf);
        assertEquals("Check on-line connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, visibility(R.id.pnlInfo));
        assertEquals(View.GONE, visibility(R.id.pnlOnline));

        // A connected Wi-Fi network lets the online page show and load its list into the WebView.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        navigate(R.id.all_our_wf);
        assertEquals(View.VISIBLE, visibility(R.id.pnlOnline));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://vendor.example/wserv/compactlist/", shadowOf(web).getLastLoadedUrl());

        // The WebView's client takes market links itself, returning true, and starts them as a
        // view intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.face"));
        assertEquals(Uri.parse("market://details?id=com.example.face"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void preferencesScreenTurnsTheTourBackOn() throws Exception {
        // The tour starts turned off; clicking the first preference row must turn it back on, so
        // the next launch starts the tour again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mml_tour_startup", false).commit();
        start(null);
        navigate(R.id.nav_prefs);
        MMLPreferencesActivity preferences = Robolectric.buildActivity(MMLPreferencesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ListView list = preferences.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The title is searched at any depth in the row, and the row's toString is the failure
        // message.
        assertTrue(row.toString(), findText((ViewGroup) row, "Show the tour at start"));
        shadowOf(list).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mml_tour_startup", false));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A fresh screen built from the launch intent, without a peer id, reads the preference
        // again.
        Robolectric.buildActivity(AsymmetryLiteConfigActivity.class, launch).setup();
        joinTourCheck();
        assertEquals(new ComponentName(app, TourActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    private static boolean findText(ViewGroup group, String text) {
        // Depth-first search that returns true at the first TextView whose text equals the string
        // exactly, and false when no descendant matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)
                    || child instanceof ViewGroup && findText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
