/*
 * Shows one configuration option on a watch, chosen by the caller through the OPTION_CODE and
 * OPTION_NAME extras. The screen is an info panel, an about panel, or a scrolling list of variants
 * whose names and images come from paired resource arrays. VariantAdapter binds each name and
 * position into a VariantItemView, which shrinks and fades when it is away from the list's center
 * and grows back at the center. Tapping a row sends its position back as the VARIANT_CODE extra
 * and finishes. A GoogleApiClient for the Wearable API is built in onCreate, connected in onStart
 * and disconnected in onStop.
 */
package com.quavirex.asymmetrylite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * The activity is its own click and scroll listener for the variant list, so onClick and
 * onAbsoluteScrollChange below receive the list's events directly.
 */
public class MMLInterWearableConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {
    /**
     * This field is static so the static item view class can read the drawable for its index.
     * onCreate replaces it for option codes 0 to 3, and it keeps its last value across instances.
     */
    static TypedArray variantImages;
    /**
     * Records the position most recently bound by VariantAdapter.
     */
    int boundPosition;
    private WearableListView variantsPicker;
    private BoxInsetLayout contentVariants;
    private ScrollView contentInfoPanel;
    private ScrollView contentAboutPanel;
    private TextView headerVariants;
    private TextView headerInfo;
    private TextView headerAbout;
    private TextView textInfoContent;
    private TextView textAboutContent;
    private TextView textCopyrights;
    private TextView textGCopyrights;
    /**
     * Labels for the list, set only for option codes 0 to 3. Their count becomes the list's item
     * count.
     */
    private String[] variantNames;
    private GoogleApiClient apiClient;

    private static class VariantViewHolder extends WearableListView.ViewHolder {
        private final VariantItemView variantView;

        public VariantViewHolder(VariantItemView variantView) {
            super(variantView);
            this.variantView = variantView;
        }
    }

    /**
     * A list row made of a circular image and a label. Rows away from the center are drawn at
     * three quarters of the image radius with the label at half alpha; the center row is drawn at
     * full size and full alpha.
     */
    private static class VariantItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {
        private final TextView label;
        private int index;
        private final ObjectAnimator shrinkRadiusAnimator;
        private final ObjectAnimator expandRadiusAnimator;
        private final AnimatorSet shrinkAnimator;
        private final float expandedRadius;
        private final ObjectAnimator shrinkAlphaAnimator;
        private final ObjectAnimator expandAlphaAnimator;
        private final CircledImageView image;
        private final AnimatorSet expandAnimator;
        private final float shrunkRadius;

        public VariantItemView(Context context) {
            super(context);
            // The index is -1 until setItem runs, and getIndex returns it as it stands.
            this.index = -1;
            View.inflate(context, R.layout.variant_picker_item, this);
            this.label = (TextView) findViewById(R.id.variantLabel);
            this.image = (CircledImageView) findViewById(R.id.variantImage);
            // The radius set by the layout counts as the full size. For example, 40 px gives a
            // shrunk radius of 30 px.
            this.expandedRadius = this.image.getCircleRadius();
            this.shrunkRadius = this.expandedRadius * 0.75f;
            // Each animator set runs its radius change and alpha change together over 150 ms. The
            // start values given here are replaced before each animated start.
            this.shrinkRadiusAnimator = ObjectAnimator.ofFloat(this.image, "circleRadius", this.expandedRadius, this.shrunkRadius);
            this.shrinkAlphaAnimator = ObjectAnimator.ofFloat(this.label, "alpha", 1.0f, 0.5f);
            this.shrinkAnimator = new AnimatorSet().setDuration(150);
            this.shrinkAnimator.playTogether(this.shrinkRadiusAnimator, this.shrinkAlphaAnimator);
            this.expandRadiusAnimator = ObjectAnimator.ofFloat(this.image, "circleRadius", this.shrunkRadius, this.expandedRadius);
            this.expandAlphaAnimator = ObjectAnimator.ofFloat(this.label, "alpha", 0.5f, 1.0f);
            this.expandAnimator = new AnimatorSet().setDuration(150);
            this.expandAnimator.playTogether(this.expandRadiusAnimator, this.expandAlphaAnimator);
        }

        private int getIndex() {
            return this.index;
        }

        private void setItem(String name, int index) {
            this.label.setText(name);
            // The row's position is also its index into variantImages and into the names array, so
            // both resource arrays must be in the same order.
            this.image.setBackground(variantImages.getDrawable(index));
            this.index = index;
        }

        // Item moved to the center: grow back to full size
        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                this.shrinkAnimator.cancel();
                if (!this.expandAnimator.isRunning()) {
                    // Starting from the current radius and alpha lets an interrupted shrink turn
                    // into an expansion without a jump. An expansion that is already running is
                    // left to finish.
                    this.expandRadiusAnimator.setFloatValues(this.image.getCircleRadius(), this.expandedRadius);
                    this.expandAlphaAnimator.setFloatValues(this.label.getAlpha(), 1.0f);
                    this.expandAnimator.start();
                }
            } else {
                // Without animation the row snaps to full size at once. The running expansion is
                // cancelled first so it cannot write its own values over these.
                this.expandAnimator.cancel();
                this.image.setCircleRadius(this.expandedRadius);
                this.label.setAlpha(1.0f);
            }
        }

        // Item moved away from the center: shrink and fade
        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                // Mirrors onCenterPosition: cancel the expansion, then shrink from the current
                // values unless a shrink is already running.
                this.expandAnimator.cancel();
                if (!this.shrinkAnimator.isRunning()) {
                    this.shrinkRadiusAnimator.setFloatValues(this.image.getCircleRadius(), this.shrunkRadius);
                    this.shrinkAlphaAnimator.setFloatValues(this.label.getAlpha(), 0.5f);
                    this.shrinkAnimator.start();
                }
            } else {
                // Cancelling first stops a running shrink from writing its values after these
                // fixed ones are set.
                this.shrinkAnimator.cancel();
                this.image.setCircleRadius(this.shrunkRadius);
                this.label.setAlpha(0.5f);
            }
        }
    }

    /**
     * Both panels call hideVariantsPicker, which turns the screen white and hides the list. Each
     * panel then shows its own scroll view and loads its images from resources.
     */
    private void showAbout(String title) {
        hideVariantsPicker();
        this.contentAboutPanel.setVisibility(View.VISIBLE);
        this.headerAbout.setTextColor(Color.parseColor("#232323"));
        this.headerAbout.setText(title);
        ImageView imageView = (ImageView) findViewById(R.id.ampm_icon);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mml_ampm_logo));
        imageView = (ImageView) findViewById(R.id.wf_logo);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        imageView = (ImageView) findViewById(R.id.htl_logo);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mml_htl_logo));
    }

    private void hideVariantsPicker() {
        this.contentVariants.setBackgroundColor(Color.WHITE);
        this.variantsPicker.setVisibility(View.GONE);
        this.headerVariants.setVisibility(View.GONE);
        // With the background now white, the content text of both panels is set to grey and the
        // info header to a darker grey.
        int contentTextColor = Color.parseColor("#808080");
        this.textInfoContent.setTextColor(contentTextColor);
        this.textAboutContent.setTextColor(contentTextColor);
        this.headerInfo.setTextColor(Color.parseColor("#232323"));
    }

    private void showInfo(String title) {
        hideVariantsPicker();
        this.contentInfoPanel.setVisibility(View.VISIBLE);
        this.headerInfo.setText(title);
        this.textInfoContent.setText(getResources().getString(R.string.txt_more_custom));
        ((ImageView) findViewById(R.id.awear_logo)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.awear_logo));
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onScroll(int scroll) {
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The index comes from the row view, where setItem stored it, and not from the holder's
        // adapter position.
        int index = ((VariantViewHolder) viewHolder).variantView.getIndex();
        Intent intent = new Intent();
        // The index is sent back as a string, so position 2 becomes "2". Result code 1 and
        // finish() then return control to the caller.
        intent.putExtra("VARIANT_CODE", "" + index);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wear_config);
        this.headerVariants = (TextView) findViewById(R.id.headerVariants);
        this.headerInfo = (TextView) findViewById(R.id.headerInfo);
        this.headerAbout = (TextView) findViewById(R.id.headerAbout);
        this.variantsPicker = (WearableListView) findViewById(R.id.variants_picker);
        this.contentVariants = (BoxInsetLayout) findViewById(R.id.contentVariants);
        this.contentInfoPanel = (ScrollView) findViewById(R.id.contentInfoPanel);
        this.contentAboutPanel = (ScrollView) findViewById(R.id.contentAboutPanel);
        this.textInfoContent = (TextView) findViewById(R.id.textInfoContent);
        this.textAboutContent = (TextView) findViewById(R.id.textAboutContent);
        this.textCopyrights = (TextView) findViewById(R.id.textCopyrights);
        this.textGCopyrights = (TextView) findViewById(R.id.textGCopyrights);
        Intent intent = getIntent();
        if (intent != null) {
            String optionName = "";
            // An empty or missing name leaves optionName empty and the header with its layout
            // text; optionName still goes to the info or about panel.
            if (!TextUtils.isEmpty(intent.getStringExtra("OPTION_NAME"))) {
                optionName = intent.getStringExtra("OPTION_NAME");
                this.headerVariants.setText(optionName);
            }
            // A missing OPTION_CODE reads as -2 and so opens the info panel, while -3 opens the
            // about panel. Codes 0 to 3 pick the name and image arrays for the list, with 2 and 3
            // sharing one pair, and any other value finishes the activity.
            switch (intent.getIntExtra("OPTION_CODE", -2)) {
                case -3:
                    showAbout(optionName);
                    break;
                case -2:
                    showInfo(optionName);
                    break;
                case 0:
                    this.variantNames = getResources().getStringArray(R.array.ar_cnf_bg);
                    variantImages = getResources().obtainTypedArray(R.array.cnf_imgs_bg_images);
                    break;
                case 1:
                    this.variantNames = getResources().getStringArray(R.array.ar_cnf_accent_colors);
                    variantImages = getResources().obtainTypedArray(R.array.cnf_imgs_accent_colors);
                    break;
                case 2:
                case 3:
                    this.variantNames = getResources().getStringArray(R.array.ar_cnf_boolean);
                    variantImages = getResources().obtainTypedArray(R.array.cnf_imgs_boolean);
                    break;
                default:
                    finish();
                    break;
            }
        }
        // Square screens get an extra start padding
        this.contentVariants.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                if (!windowInsets.isRound()) {
                    // Only the start padding changes; the existing top, end and bottom padding are
                    // kept. The insets are still passed on to the view's default handling.
                    view.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.content_padding_start), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
                }
                return view.onApplyWindowInsets(windowInsets);
            }
        });
        // The list uses this activity as its click and scroll listener and takes the names chosen
        // above. Fixed size tells the list that changes to its items do not change its own size.
        this.variantsPicker.setHasFixedSize(true);
        this.variantsPicker.setClickListener(this);
        this.variantsPicker.addOnScrollListener(this);
        this.variantsPicker.setAdapter(new VariantAdapter(this.variantNames));
        // The client registers the Wearable API with callbacks that do nothing. It is connected
        // only between onStart and onStop.
        this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int i) {
            }

            @Override
            public void onConnected(Bundle bundle) {
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
            }
        }).addApi(Wearable.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.apiClient.connect();
    }

    @Override
    protected void onStop() {
        // The isConnected check means disconnect is called only on a client that reached a
        // connected state.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
        // Scrolling down moves the header up by the same amount, and the header never moves below
        // its place. A scroll of 40 gives -40, and a scroll of -10 gives 0.
        float moveUpBy = Math.min(-scroll, 0);
        this.headerVariants.setTranslationY(moveUpBy);
    }

    private class VariantAdapter extends WearableListView.Adapter {
        private final String[] names;

        public VariantAdapter(String[] names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            return this.names.length;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a new VariantItemView built with the parent's context.
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
            VariantViewHolder holder = (VariantViewHolder) viewHolder;
            String name = this.names[position];
            // This is overwritten on every bind, so it holds whichever position the list bound
            // last, not the centered or clicked one.
            boundPosition = position;
            holder.variantView.setItem(name, position);
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = (int) getResources()
                    .getDimension(R.dimen.digital_config_color_picker_item_margin);
            // First and last items get an outer margin
            if (position == 0) {
                layoutParams.setMargins(0, margin, 0, 0);
            } else if (position == this.names.length - 1) {
                layoutParams.setMargins(0, 0, 0, margin);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // New layout parameters are set on every bind because a recycled row may still carry
            // the margins of its earlier position.
            holder.itemView.setLayoutParams(layoutParams);
        }

        public VariantViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new VariantViewHolder(new VariantItemView(parent.getContext()));
        }
    }
}
