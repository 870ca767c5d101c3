/*
 * Runs a three-page swipeable intro tour with page indicators, a background colour that blends as
 * pages scroll, and Next, Skip and Finish buttons. A FragmentPagerAdapter creates one fragment per
 * page. The page-change listener keeps the static page index, the indicators, the background and
 * the button visibility in step with the pager. Next moves the pager to the stored index plus one,
 * Skip just closes the tour, and Finish also stores "mml_tour_startup" as false in the default
 * shared preferences before closing.
 */
package com.quavirex.asymmetrylite;

import android.animation.ArgbEvaluator;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

public class TourActivity extends AppCompatActivity {
    /**
     * Static, so the last page shown outlives this activity instance and is restored in onCreate;
     * it is updated by onPageSelected and by the Next button.
     */
    static int pageIndex;
    private static int selectedIndicator = 0;
    Button finishButton;
    Button skipButton;
    int startPage = 0;
    ImageButton nextButton;

    ImageView indicator0;
    ImageView indicator1;
    ImageView indicator2;
    ImageView[] indicators;

    CoordinatorLayout contentLayout;

    private TourPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    public class TourPagerAdapter extends FragmentPagerAdapter {

        public TourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Pager positions 0 to 2 become section numbers 1 to 3; the fragment subtracts one
            // again to pick its layout.
            return TourPageFragment.newInstance(i+1);
        }

        @Override
        public int getCount() {
            // Fixed page count; the indicator array, the colour list and the position == 2 checks
            // all assume exactly three pages.
            return 3;
        }
    }

    public static class TourPageFragment extends Fragment {

        public static TourPageFragment newInstance(int i) {
            TourPageFragment fragment = new TourPageFragment();

            Bundle args = new Bundle();
            args.putInt("section_number", i);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            int layoutId = 0;

            // Section 1 shows fragment_tour1, 2 shows fragment_tour2 and 3 shows fragment_tour4;
            // any other number leaves layoutId at 0 and the fragment has no view.
            switch (getArguments().getInt("section_number") - 1) {
                case 0:
                    layoutId = R.layout.fragment_tour1;
                    break;
                case 1:
                    layoutId = R.layout.fragment_tour2;
                    break;
                case 2:
                    layoutId = R.layout.fragment_tour4;
                    break;
                default:
                    break;
            }

            if (layoutId != 0) {
                return inflater.inflate(layoutId, container, false);
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_tour);

        // On Lollipop and later the layout may extend behind the status bar, whose colour is set
        // from R.color.black_transp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_transp));
        }

        this.pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.container);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        this.skipButton = (Button) findViewById(R.id.intro_btn_skip);
        this.finishButton = (Button) findViewById(R.id.intro_btn_finish);

        this.indicator0 = (ImageView) findViewById(R.id.intro_indicator_0);
        this.indicator1 = (ImageView) findViewById(R.id.intro_indicator_1);
        this.indicator2 = (ImageView) findViewById(R.id.intro_indicator_2);

        this.contentLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        this.indicators = new ImageView[]{this.indicator0, indicator1, indicator2};

        // The listener is attached later, so it does not see this restored page and the indicators
        // and buttons are set directly.
        this.viewPager.setCurrentItem(pageIndex);
        updateIndicators(pageIndex);
        nextButton.setVisibility(pageIndex == 2 ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(pageIndex == 2 ? View.VISIBLE : View.GONE);

        final int color1 = ContextCompat.getColor(this, R.color.color1);
        final int color2 = ContextCompat.getColor(this, R.color.color2);
        // The third page reuses the first colour, so scrolling from page 2 to page 3 blends back
        // toward color1.
        final int color3 = color1;

        final int[] colorList = new int[]{color1, color2, color3};
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                /* color update */
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colorList[position], colorList[position == 2 ? position : position + 1]);
                viewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageSelected(int position) {
                /* to update the current indicator */
                pageIndex = position;
                updateIndicators(position);
                viewPager.setBackgroundColor(colorList[position]);

                /* to toggle visibility of the next and done buttons */
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the shared index first and then asks the pager to scroll there with
                // animation; onPageSelected then sets the same value and updates the indicators
                // and buttons.
                pageIndex++;
                viewPager.setCurrentItem(pageIndex, true);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the tour without writing the preference, unlike Finish.
                finish();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor LocalPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                LocalPref.putBoolean("mml_tour_startup", false);
                // commit() writes synchronously before finish(), so the flag is stored by the time
                // the activity closes.
                LocalPref.commit();

                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page-change listener, which holds references to this activity's views and
        // colour values.
        if (viewPager != null)
            viewPager.clearOnPageChangeListeners();
    }

    /**
     * Marks only the indicator at position as selected and the rest as unselected, e.g. position 1
     * selects intro_indicator_1.
     */
    private void updateIndicators(int position) {
        selectedIndicator = position;
        for (int i = 0; i < this.indicators.length; i++) {
            this.indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }
}
