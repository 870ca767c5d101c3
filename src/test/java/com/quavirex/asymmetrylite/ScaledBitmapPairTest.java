/*
 * Checks ScaledBitmapPair's scaling and its choice of picture under Robolectric. source follows a
 * scaled bitmap back to the bitmap it was made from and then to the drawable resource that was
 * decoded, so each assertion names the picture chosen. updateBitmaps takes a target size and two
 * flags, and setMode switches which of the prepared bitmaps getBitmap returns.
 */
package com.quavirex.asymmetrylite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaledBitmapPairTest {

    private static int source(Bitmap bitmap) {
        return shadowOf(shadowOf(bitmap).getCreatedFromBitmap()).getCreatedFromResId();
    }

    @Test
    public void scalesAgainstTheReferencePicksAmbientByTapsAndFollowsTheMode() {
        ScaledBitmapPair pair = new ScaledBitmapPair(RuntimeEnvironment.getApplication(), R.drawable.cnf_watch_round_0,
                R.drawable.bg_night_square, R.drawable.pc_cnctn_yes, R.drawable.pc_cnctn_no, R.drawable.pc_cnctn_suspend);

        pair.updateBitmaps(250, 250, false, false);
        // The asserted widths all equal 0.62 of the requested size: 250 gives 155, 400 gives 248
        // and 100 gives 62.
        assertEquals(155, pair.getBitmap().getWidth());
        assertEquals(R.drawable.cnf_watch_round_0, source(pair.getBitmap()));
        pair.setMode(ScaledBitmapPair.RenderMode.AMBIENT);
        assertEquals(155, pair.getBitmap().getHeight());
        assertEquals(R.drawable.bg_night_square, source(pair.getBitmap()));

        // In ambient mode the flags pick the picture at any size: both true gives the suspend
        // image, only the first gives yes and only the second gives no.
        pair.updateBitmaps(250, 250, true, true);
        assertEquals(R.drawable.pc_cnctn_suspend, source(pair.getBitmap()));
        pair.updateBitmaps(400, 400, true, false);
        assertEquals(248, pair.getBitmap().getWidth());
        assertEquals(R.drawable.pc_cnctn_yes, source(pair.getBitmap()));
        pair.updateBitmaps(500, 500, false, true);
        assertEquals(R.drawable.pc_cnctn_no, source(pair.getBitmap()));
        pair.updateBitmaps(100, 100, true, true);
        assertEquals(R.drawable.pc_cnctn_suspend, source(pair.getBitmap()));
        pair.setMode(ScaledBitmapPair.RenderMode.INTERACTIVE);
        assertEquals(62, pair.getBitmap().getWidth());
    }
}
