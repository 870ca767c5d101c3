/*
 * Checks TourActivity's three-page intro and HelpActivity's page loading under Robolectric.
 * startTour resets the static pageIndex before building a tour, because a tour built without the
 * reset opens on the page last reached, as the first test shows. indicatorResource reads which
 * drawable backs an indicator dot. helpUrl starts the help screen with a page name and an optional
 * language and returns the URL its WebView loaded.
 */
package com.quavirex.asymmetrylite;

import static com.quavirex.asymmetrylite.Wear.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TourAndHelpTest {

    private static TourActivity startTour() {
        // Without this reset, a tour left on the last page by an earlier test would reopen there.
        TourActivity.pageIndex = 0;
        return Robolectric.buildActivity(TourActivity.class).setup().get();
    }

    private static int indicatorResource(TourActivity tour, int id) {
        return shadowOf(((BitmapDrawable) tour.findViewById(id).getBackground()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void tourMovesThroughThreePagesAndFinishStoresTheSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        TourActivity tour = startTour();
        ViewPager pager = tour.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.indicator_selected, indicatorResource(tour, R.id.intro_indicator_0));
        assertEquals(R.drawable.indicator_unselected, indicatorResource(tour, R.id.intro_indicator_1));

        // Each click on next moves one page, and settle lets the pager finish moving before the
        // current item and the indicators are read.
        tour.findViewById(R.id.intro_btn_next).performClick();
        settle(tour);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.indicator_selected, indicatorResource(tour, R.id.intro_indicator_1));
        assertEquals(R.drawable.indicator_unselected, indicatorResource(tour, R.id.intro_indicator_0));
        assertEquals(View.GONE, tour.findViewById(R.id.intro_btn_finish).getVisibility());

        tour.findViewById(R.id.intro_btn_next).performClick();
        settle(tour);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.intro_btn_finish).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.intro_btn_next).getVisibility());

        // A second tour built without resetting pageIndex opens on page 2, with finish shown and
        // next hidden.
        TourActivity reopened = Robolectric.buildActivity(TourActivity.class).setup().get();
        assertEquals(View.GONE, reopened.findViewById(R.id.intro_btn_next).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.intro_btn_finish).getVisibility());
        assertEquals(R.drawable.indicator_selected, indicatorResource(reopened, R.id.intro_indicator_2));

        // Finish stores false for mml_tour_startup and closes the tour.
        tour.findViewById(R.id.intro_btn_finish).performClick();
        assertFalse(prefs.getBoolean("mml_tour_startup", true));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void skipClosesWithoutStoringAndScrollingBlendsColours() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        TourActivity tour = startTour();
        ViewPager pager = tour.findViewById(R.id.container);

        pager.beginFakeDrag();
        // Dragging left by half the pager's width leaves it halfway between pages 0 and 1, so the
        // background must be the ARGB blend of the first two page colours at fraction 0.5.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int color1 = ContextCompat.getColor(tour, R.color.color1);
        int color2 = ContextCompat.getColor(tour, R.color.color2);
        assertEquals(new ArgbEvaluator().evaluate(0.5f, color1, color2), ((ColorDrawable) pager.getBackground()).getColor());
        pager.endFakeDrag();

        tour.findViewById(R.id.intro_btn_skip).performClick();
        assertTrue(tour.isFinishing());
        // The default true still comes back, so skip closed the tour without writing the
        // preference.
        assertTrue(prefs.getBoolean("mml_tour_startup", true));
    }

    private static String helpUrl(String language, String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("WebsitePage", page);
        if (language != null) {
            intent.putExtra("LocalLanguage", language);
        }
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.wvPage)).getLastLoadedUrl();
    }

    @Test
    public void helpPagesLoadTheUrlForLanguageAndPage() {
        // A known language picks its own folder, with ja mapped to jp. An unknown language or none
        // falls back to en, and any page other than privacy loads the support page.
        assertEquals("https://vendor.example/de/mobilesupport/", helpUrl("de", "help"));
        assertEquals("https://vendor.example/jp/privacy_policy/", helpUrl("ja", "privacy"));
        assertEquals("https://vendor.example/en/privacy_policy/", helpUrl("xx", "privacy"));
        assertEquals("https://vendor.example/en/mobilesupport/", helpUrl(null, "help"));
        assertEquals("https://vendor.example/en/mobilesupport/", helpUrl("fr", "other"));
    }
}
