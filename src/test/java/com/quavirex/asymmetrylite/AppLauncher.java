/*
 * Runs as a JUnit test under Robolectric on a 360 by 800 dp screen only to start one activity,
 * print its visible texts and save a picture of it. start picks the activity from the package's
 * launch intent, or the watch option list when the system property app is watch, and adds the peer
 * property as the peer id extra. It builds the activity through its full lifecycle and drains the
 * main looper. It then walks the window's view tree with printTexts, does the same for the latest
 * dialog if it is showing, and draws the decor view into a bitmap that is written as a PNG.
 */
package com.quavirex.asymmetrylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the activity that the manifest's launcher intent
 * resolves to (with -Dpeer=ID as its peer id), or with -Dapp=watch the watch's option list, prints
 * the texts on its screen and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Any other value of app, or no value, takes the phone path.
        boolean watch = "watch".equals(System.getProperty("app"));
        Intent intent = watch ? new Intent(app, MMLInterWearableConfigActivityMain.class)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("peer") != null) {
            intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", System.getProperty("peer"));
        }
        // The class named by the intent's component is loaded by reflection, so whatever activity
        // the launcher resolves to is built without naming it here; a component that is not an
        // Activity fails with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Draining the main looper runs work posted during setup, such as a dialog shown after
        // start, so it exists before the texts are printed.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/" + (watch ? "watch" : "phone") + ".png";
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }

    private static void printTexts(View view) {
        // A hidden view stops the walk for its whole subtree, so only text that is on screen is
        // printed, depth first.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
