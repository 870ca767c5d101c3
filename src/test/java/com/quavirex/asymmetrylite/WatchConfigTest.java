/*
 * Drives the watch-face configuration screens under Robolectric and checks what they leave in the
 * watch's Data Layer config item, read back through the Wear helper. Config reaches that item in
 * two ways: a message on WearConfig.PATH that the listener service merges, or
 * WearConfig.pushConfig. The option list activity shows each option's current variant and starts
 * the picker activity for a result, and the picked VARIANT_CODE is pushed back into the item. Each
 * send, push or delivered result is followed by idle(), because delivery and callbacks run as work
 * queued on the main looper.
 */
package com.quavirex.asymmetrylite;

import static com.quavirex.asymmetrylite.Wear.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchConfigTest {

    /**
     * Finds which drawable resource a background was decoded from, using the record kept by
     * Robolectric's bitmap shadow. It throws ClassCastException if the drawable is not a
     * BitmapDrawable.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    /**
     * RecyclerView creates and binds rows only in a layout pass, so the list is scrolled to the
     * row and then given an exact 320 by 470 pixel measure and layout. If the row is still not
     * bound, findViewHolderForAdapterPosition gives null and this throws NullPointerException.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static DataMap map(String key, int value) {
        DataMap map = new DataMap();
        map.putInt(key, value);
        return map;
    }

    @Test
    public void listenerMergesMessagesOnItsPathOnly() {
        // BASE is stored first, so after the message it shows a merge: BASE stays 1 while SWEEP is
        // added.
        Wear.store(map("BASE", 1));
        Wear.startListener();

        Wearable.MessageApi.sendMessage(Wear.client(), "local", WearConfig.PATH, map("SWEEP", 1).toByteArray());
        idle();
        assertEquals(1, Wear.item().getInt("BASE"));
        assertEquals(1, Wear.item().getInt("SWEEP"));

        // A message on any other path is ignored: SWEEP sent as 0 here leaves the stored 1.
        Wearable.MessageApi.sendMessage(Wear.client(), "local", "/other", map("SWEEP", 0).toByteArray());
        idle();
        assertEquals(1, Wear.item().getInt("SWEEP"));
    }

    @Test
    public void pushConfigMergesIntoTheStoredItem() {
        // The item starts empty. The second push carries only NIGHTMODE, yet BASE is still 2
        // afterwards, so pushConfig merges into the item rather than replacing it.
        assertTrue(Wear.item().keySet().isEmpty());
        WearConfig.pushConfig(Wear.client(), map("BASE", 2));
        idle();
        WearConfig.pushConfig(Wear.client(), map("NIGHTMODE", 1));
        idle();

        assertEquals(2, Wear.item().getInt("BASE"));
        assertEquals(1, Wear.item().getInt("NIGHTMODE"));
    }

    @Test
    public void optionListShowsCurrentVariantsAndOpensThePicker() {
        // The list reads this static field for its Background row; 2 gives the cnf_bg_light image,
        // as a picked variant "2" does further down.
        WearConfig.baseVariant = 2;
        Activity main = Robolectric.buildActivity(MMLInterWearableConfigActivityMain.class).setup().get();

        assertEquals(6, ((RecyclerView) main.findViewById(R.id.options_picker)).getAdapter().getItemCount());
        assertEquals("Background", ((TextView) row(main, R.id.options_picker, 0).findViewById(R.id.option_label)).getText().toString());
        assertEquals(R.drawable.cnf_bg_light, resourceOf(row(main, R.id.options_picker, 0).findViewById(R.id.option_image).getBackground()));
        // These are the OPTION_CODE values that rows 0 to 5 send: 0 to 3 open variant lists, -2
        // the info panel and -3 the about panel.
        int[] codes = {0, 1, 2, 3, -2, -3};
        for (int position = 0; position < codes.length; position++) {
            row(main, R.id.options_picker, position).performClick();
            // getNextStartedActivityForResult takes the request off the shadow's queue, so each
            // loop round sees only the request from its own click.
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(new ComponentName(main, MMLInterWearableConfigActivity.class), picker.getComponent());
            assertEquals(main.getResources().getStringArray(R.array.ar_cnf_wf)[position], picker.getStringExtra("OPTION_NAME"));
            // 99 is not a code any row sends, so a missing extra fails this check.
            assertEquals(codes[position], picker.getIntExtra("OPTION_CODE", 99));
        }
        // Restores the default so the static value set above does not reach later tests.
        WearConfig.baseVariant = 0;
    }

    @Test
    public void optionListOpensOnTheVariantsStoredByTheListenerAndByAPick() {
        Wear.startListener();
        // BASE_TXTCLR 3 arrives through the listener before the list is built, so row 1, the
        // accent option, must open on cnf_accent_white.
        Wearable.MessageApi.sendMessage(Wear.client(), "local", WearConfig.PATH, map("BASE_TXTCLR", 3).toByteArray());
        idle();
        Activity main = Robolectric.buildActivity(MMLInterWearableConfigActivityMain.class).setup().get();
        assertEquals(R.drawable.cnf_accent_white, resourceOf(row(main, R.id.options_picker, 1).findViewById(R.id.option_image).getBackground()));

        row(main, R.id.options_picker, 0).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result is delivered by hand with code 1, the value of Activity.RESULT_FIRST_USER,
        // and the variant as the String "1".
        shadowOf(main).receiveResult(request, 1, new Intent().putExtra("VARIANT_CODE", "1"));
        idle();
        // A fresh activity reads its rows from the stored item. Background now shows variant 1
        // (cnf_bg_grey) and the accent row keeps its earlier value, so the pick wrote only its own
        // key.
        Activity reopened = Robolectric.buildActivity(MMLInterWearableConfigActivityMain.class).setup().get();
        assertEquals(R.drawable.cnf_bg_grey, resourceOf(row(reopened, R.id.options_picker, 0).findViewById(R.id.option_image).getBackground()));
        assertEquals(R.drawable.cnf_accent_white, resourceOf(row(reopened, R.id.options_picker, 1).findViewById(R.id.option_image).getBackground()));
    }

    private static Activity picker(String name, int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMLInterWearableConfigActivity.class)
                .putExtra("OPTION_NAME", name).putExtra("OPTION_CODE", code);
        return Robolectric.buildActivity(MMLInterWearableConfigActivity.class, intent).setup().get();
    }

    @Test
    public void pickerListsTheVariantsOfEachCode() {
        // Each pair is an OPTION_CODE and the string array the picker must list; codes 2 and 3
        // share the boolean list. Row 1 is compared, so each array needs at least two entries.
        int[][] lists = {{0, R.array.ar_cnf_bg}, {1, R.array.ar_cnf_accent_colors}, {2, R.array.ar_cnf_boolean}, {3, R.array.ar_cnf_boolean}};
        for (int[] list : lists) {
            Activity picker = picker("Option", list[0]);
            String[] names = picker.getResources().getStringArray(list[1]);
            assertEquals(names.length, ((RecyclerView) picker.findViewById(R.id.variants_picker)).getAdapter().getItemCount());
            assertEquals(names[1], ((TextView) row(picker, R.id.variants_picker, 1).findViewById(R.id.variantLabel)).getText().toString());
        }

        assertEquals("Option", ((TextView) picker("Option", 0).findViewById(R.id.headerVariants)).getText().toString());
    }

    @Test
    public void pickerShowsInfoAndAboutPanelsAndClosesOnOtherCodes() {
        Activity info = picker("Info", -2);
        assertEquals(View.VISIBLE, info.findViewById(R.id.contentInfoPanel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.variants_picker).getVisibility());
        assertEquals("Info", ((TextView) info.findViewById(R.id.headerInfo)).getText().toString());
        assertEquals(info.getString(R.string.txt_more_custom), ((TextView) info.findViewById(R.id.textInfoContent)).getText().toString());
        assertNotNull(((ImageView) info.findViewById(R.id.awear_logo)).getDrawable());
        // With no OPTION_NAME the info panel still opens, and the activity keeps running.
        Intent unnamed = new Intent(RuntimeEnvironment.getApplication(), MMLInterWearableConfigActivity.class).putExtra("OPTION_CODE", -2);
        Activity unnamedInfo = Robolectric.buildActivity(MMLInterWearableConfigActivity.class, unnamed).setup().get();
        assertEquals(View.VISIBLE, unnamedInfo.findViewById(R.id.contentInfoPanel).getVisibility());

        Activity about = picker("About", -3);
        assertEquals(View.VISIBLE, about.findViewById(R.id.contentAboutPanel).getVisibility());
        assertEquals("About", ((TextView) about.findViewById(R.id.headerAbout)).getText().toString());
        for (int logo : new int[]{R.id.ampm_icon, R.id.wf_logo, R.id.htl_logo}) {
            assertNotNull(((ImageView) about.findViewById(logo)).getDrawable());
        }

        Intent other = new Intent(RuntimeEnvironment.getApplication(), MMLInterWearableConfigActivity.class)
                .putExtra("OPTION_NAME", "Other").putExtra("OPTION_CODE", 7);
        // Only create() is run: an unknown code such as 7 makes the picker finish during onCreate.
        assertTrue(Robolectric.buildActivity(MMLInterWearableConfigActivity.class, other).create().get().isFinishing());
    }

    @Test
    public void pickedVariantUpdatesTheRowAndThePushedItem() {
        Wear.store(map("SWEEP", 1));
        Activity main = Robolectric.buildActivity(MMLInterWearableConfigActivityMain.class).setup().get();
        View row = row(main, R.id.options_picker, 0);

        row.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker is built from the exact intent the list sent, so the extras both activities
        // rely on are used end to end.
        Activity picker = Robolectric.buildActivity(MMLInterWearableConfigActivity.class, request).setup().get();
        // Tapping row 2 of the Background list finishes the picker with VARIANT_CODE as the String
        // "2".
        row(picker, R.id.variants_picker, 2).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("VARIANT_CODE"));
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The row view captured before the pick is checked, so the new image must reach that same
        // view.
        assertEquals(R.drawable.cnf_bg_light, resourceOf(row.findViewById(R.id.option_image).getBackground()));
        assertEquals(2, Wear.item().getInt("BASE"));
        assertEquals(1, Wear.item().getInt("SWEEP"));

        row.performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // An empty VARIANT_CODE is rejected with a toast and nothing is pushed: BASE stays 2 and
        // no NIGHTMODE key appears.
        shadowOf(main).receiveResult(request, 1, new Intent().putExtra("VARIANT_CODE", ""));
        idle();
        assertEquals("Undefined Variant. Error(#154)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Wear.item().getInt("BASE"));
        assertFalse(Wear.item().containsKey("NIGHTMODE"));
    }
}
