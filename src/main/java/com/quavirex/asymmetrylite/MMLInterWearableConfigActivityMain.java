/*
 * Shows a scrolling wearable list of watch-face option rows, each with a label and a picture of
 * its chosen variant, and opens a picker activity for the tapped row. onClick records the row
 * index in selectedOption and its holder in currentHolder, then openOptionConfig starts the picker
 * for a result. onActivityResult stores the returned variant in variantCodes, redraws that row
 * and, through saveOption, pushes the matching key with WearConfig.pushConfig. variantCodes and
 * imageArrays are static and indexed by row, so loadImageArrays must run before the adapter binds,
 * and optionNames can hold at most six entries. The API client is built in onCreate, connected in
 * onStart and disconnected in onStop.
 */
package com.quavirex.asymmetrylite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

public class MMLInterWearableConfigActivityMain extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    // Variants selected by the user (default is position by display appearance)

    private static int[] variantCodes = {0,0,0,0,0,0};

    // Images are displayed on screen according with each option selected value

    private static TypedArray[] imageArrays = new TypedArray[variantCodes.length];
    static TypedArray wearOptionImages;

    // Position of the last bound element

    private int currentPosition;

    // Holder is updated according with user selection

    private OptionHolder currentHolder;

    // Header label, moved up while the list scrolls

    private TextView header;

    // Options populated from resources

    private String[] optionNames;

    /**
     * Passed to startActivityForResult; onActivityResult does not check it and reacts only to the
     * result code.
     */
    private static int requestCode = 1;

    /**
     * Row of the last tapped option, -1 until the first click; showImage and onActivityResult
     * index the static arrays with it, so both rely on onClick having run first.
     */
    private static int selectedOption = -1;

    // Holder implementation

    private static class OptionHolder extends WearableListView.ViewHolder {
        private final OptionItemView optionView;

        public OptionHolder(OptionItemView optionView) {
            super(optionView);
            this.optionView = optionView;
        }

        /**
         * Picks the image array by selectedOption rather than by this holder's own row; it is only
         * reached through updateImage on currentHolder, which onClick pairs with that same index.
         */
        private void showImage(int index) {
            optionView.imageView.setBackground(imageArrays[selectedOption].getDrawable(index));
        }
    }

    private class OptionAdapter extends WearableListView.Adapter {

        private final String[] names;

        public OptionAdapter(String[] optionNames){
            this.names = optionNames;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createHolder(container, viewType);
        }

        public OptionHolder createHolder(ViewGroup container, int viewType) {
            return new OptionHolder(new OptionItemView(container.getContext()));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            // Labels come from the activity's optionNames while the item count comes from names;
            // onCreate passes the same array to both.
            OptionHolder optionHolder = (OptionHolder) holder;
            String label = optionNames[position];
            currentPosition = position;
            optionHolder.optionView.bindOption(label, position);
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            int colorPickerItemMargin = (int) getResources().getDimension(
                    R.dimen.digital_config_color_picker_item_margin);
            // Only the first row gets a top margin and only the last a bottom margin, spacing the
            // list from both ends; with a single row, position 0 takes the first branch and gets
            // only the top margin.
            if (position == 0) {
                layoutParams.setMargins(0, colorPickerItemMargin, 0, 0);
            } else if (position == names.length - 1) {
                layoutParams.setMargins(0, 0, 0, colorPickerItemMargin);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            optionHolder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return names.length;
        }
    }

    private static class OptionItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {

        private final TextView labelView;
        private final CircledImageView imageView;
        /**
         * Stays -1 until bindOption runs; onClick reads it to learn which row was tapped.
         */
        private int selectedIndex = -1;

        private final float baseRadius;
        private final float expandedRadius;

        private final ObjectAnimator growRadiusAnimator;
        private final ObjectAnimator growAlphaAnimator;
        private final AnimatorSet growAnimatorSet;
        private final ObjectAnimator shrinkRadiusAnimator;
        private final ObjectAnimator shrinkAlphaAnimator;
        private final AnimatorSet shrinkAnimatorSet;

        public OptionItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.option_picker_item, this);
            labelView = (TextView) findViewById(R.id.option_label);
            imageView = (CircledImageView) findViewById(R.id.option_image);

            baseRadius = imageView.getCircleRadius();
            // expandedRadius is 72% of the base, the smaller size used off centre: a base radius
            // of 40 gives 28.8.
            expandedRadius = baseRadius * 0.72f;

            // The animators are built once with fixed endpoints. onCenterPosition and
            // onNonCenterPosition reset their start values from the current state before each
            // start.
            growRadiusAnimator = ObjectAnimator.ofFloat(imageView, "circleRadius",
                    baseRadius, expandedRadius);
            growAlphaAnimator = ObjectAnimator.ofFloat(labelView, "alpha", 1.0f, 0.4f);
            // Each set runs its radius and alpha animators together over 150 ms; the grow set
            // takes the image from baseRadius to expandedRadius and the label from alpha 1 to 0.4,
            // and the shrink set goes back.
            growAnimatorSet = new AnimatorSet().setDuration(150);
            growAnimatorSet.playTogether(growRadiusAnimator, growAlphaAnimator);

            shrinkRadiusAnimator = ObjectAnimator.ofFloat(imageView, "circleRadius",
                    expandedRadius, baseRadius);
            shrinkAlphaAnimator = ObjectAnimator.ofFloat(labelView, "alpha", 0.4f, 1.0f);
            shrinkAnimatorSet = new AnimatorSet().setDuration(150);
            shrinkAnimatorSet.playTogether(shrinkRadiusAnimator, shrinkAlphaAnimator);
        }

        private int getSelectedIndex() { return selectedIndex; }

        private void bindOption(String label, int index) {

            labelView.setText(label);
            // Shows drawable variantCodes[index] from imageArrays[index], so both arrays need an
            // entry for every row index; a recycled holder is rebound with its new row's index.
            imageView.setBackground(imageArrays[index].getDrawable(variantCodes[index]));
            selectedIndex = index;

        }

        /**
         * For the centred row: when animated, it cancels any move toward the off-centre look and,
         * unless the return set is already running, restarts that set from the current radius and
         * alpha so a half-finished transition carries on from where it is; otherwise it jumps
         * straight to full size and opacity.
         */
        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                growAnimatorSet.cancel();
                if (!shrinkAnimatorSet.isRunning()) {
                    shrinkRadiusAnimator.setFloatValues(imageView.getCircleRadius(), baseRadius);
                    shrinkAlphaAnimator.setFloatValues(labelView.getAlpha(), 1.0f);
                    shrinkAnimatorSet.start();
                }
            } else {
                shrinkAnimatorSet.cancel();
                imageView.setCircleRadius(baseRadius);
                labelView.setAlpha(1.0f);
            }
        }

        /**
         * Mirror of onCenterPosition: animates toward expandedRadius and 0.4 alpha from the current
         * values, or jumps there when false.
         */
        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                shrinkAnimatorSet.cancel();
                if (!growAnimatorSet.isRunning()) {
                    growRadiusAnimator.setFloatValues(imageView.getCircleRadius(), expandedRadius);
                    growAlphaAnimator.setFloatValues(labelView.getAlpha(), 0.4f);
                    growAnimatorSet.start();
                }
            } else {
                growAnimatorSet.cancel();
                imageView.setCircleRadius(expandedRadius);
                labelView.setAlpha(0.4f);
            }
        }

    }

    /**
     * Only onAbsoluteScrollChange and onClick act among the list callbacks; the rest are empty.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onScroll(int scroll) {

    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {

        // Move the header up as the list scrolls
        float moveUpBy = Math.min(-scroll, 0);

        // The offset is min(-scroll, 0): a scroll of 30 moves the header up 30 pixels, while a
        // negative scroll gives 0 and leaves the header in place.
        header.setTranslationY(moveUpBy);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {

    }

    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        // The holder is kept so updateImage can redraw this row once the picker returns.
        currentHolder = (OptionHolder)holder;
        selectedOption = currentHolder.optionView.getSelectedIndex();
        openOptionConfig(selectedOption);
    }

    private GoogleApiClient apiClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 1 from the picker is handled; any other code leaves the row and
        // the config unchanged.
        if (resultCode == 1) {

            // VARIANT_CODE arrives as a string; an empty one shows the error toast, otherwise it
            // is parsed as an int.
            if (!data.getStringExtra("VARIANT_CODE").equals("")) {
                int variant = Integer.parseInt(data.getStringExtra("VARIANT_CODE"));
                // Storing the variant in the static row array first means a later rebind of this
                // row shows it too; then the clicked holder is redrawn and the value is sent.
                variantCodes[selectedOption] = variant;
                updateImage(variant);
                saveOption(selectedOption, variant);
            } else {
                String errMsg = "Undefined Variant. Error(#154)" + data.getStringExtra("VARIANT_CODE");
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * OPTION_NAME is taken before the remap, so it uses the real row index; after it, the
     * second-to-last row is sent as code -2 and the last as -3. With six names, rows 0-3 keep
     * their index, row 4 becomes -2 and row 5 becomes -3.
     */
    private void openOptionConfig(int optionCode) {
            Intent myIntent = new Intent(this, MMLInterWearableConfigActivity.class);

            selectedOption = optionCode;

            myIntent.putExtra("OPTION_NAME", optionNames[optionCode]);

            if (optionCode == optionNames.length - 2) {
                optionCode = -2;
            }

            // Runs after the first remap, so a row already turned into -2 cannot match here.
            if (optionCode == optionNames.length - 1) {
                optionCode = -3;
            }

            myIntent.putExtra("OPTION_CODE", optionCode);

            this.startActivityForResult(myIntent, requestCode);
    }

    /**
     * Draws on currentHolder, so it needs onClick to have run in this activity instance.
     */
    private void updateImage(int imageId) {
        currentHolder.showImage(imageId);
    }

    /**
     * Only rows 0-3 map to a config key; any other row leaves the key empty and shows the error
     * toast without sending. The single key and value go to WearConfig.pushConfig, which merges
     * them into the stored config.
     */
    private void saveOption(int optCode, int optVariant) {

        String optionWatchKey = "";
        DataMap configData = new DataMap();

        updateImage(optVariant);

        switch (optCode) {
            case 0:
                optionWatchKey = "BASE";
                break;
            case 1:
                optionWatchKey = "BASE_TXTCLR";
                break;
            case 2:
                optionWatchKey = "NIGHTMODE";
                break;
            case 3:
                optionWatchKey = "BASE_HTL";
                break;
        }

        if (!optionWatchKey.equals("")) {
            configData.putInt(optionWatchKey, optVariant);
            WearConfig.pushConfig(apiClient, configData);
        } else {
            Toast.makeText(this, "Update Error (#171).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows 2 and 3 share the boolean image set; the last two slots are indexed from the array
     * length, which with six rows are 4 and 5.
     */
    private void loadImageArrays() {

        imageArrays[0] = getResources().obtainTypedArray(R.array.cnf_imgs_bg_images);
        imageArrays[1] = getResources().obtainTypedArray(R.array.cnf_imgs_accent_colors);
        imageArrays[2] = getResources().obtainTypedArray(R.array.cnf_imgs_boolean);
        imageArrays[3] = getResources().obtainTypedArray(R.array.cnf_imgs_boolean);
        imageArrays[variantCodes.length-2] = getResources().obtainTypedArray(R.array.cnf_imgs_setup);
        imageArrays[variantCodes.length-1] = getResources().obtainTypedArray(R.array.cnf_imgs_logos);

    }

    @Override
    protected void onCreate(Bundle savedState){
        super.onCreate(savedState);

        setContentView(R.layout.activity_mml_config);

        header = (TextView) findViewById(R.id.header);

        WearableListView listView = (WearableListView) findViewById(R.id.options_picker);

        BoxInsetLayout contentView = (BoxInsetLayout) findViewById(R.id.content);
        contentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // On non-round screens the start padding is replaced by the content_padding_start
                // dimension and the other three sides are kept; round screens keep their padding.
                if (!windowInsets.isRound()) {
                    view.setPaddingRelative(getResources().getDimensionPixelSize(
                            R.dimen.content_padding_start),
                            view.getPaddingTop(),
                            view.getPaddingEnd(),
                            view.getPaddingBottom());
                }
                return view.onApplyWindowInsets(windowInsets);
            }
        });

        // Rows 0-3 are seeded from the values sendConfig last wrote in this process; rows 4 and 5
        // keep whatever the static array already holds, 0 at first.
        variantCodes[0] = WearConfig.baseVariant;
        variantCodes[1] = WearConfig.baseTextColorVariant;
        variantCodes[2] = WearConfig.nightModeVariant;
        variantCodes[3] = WearConfig.baseHtlVariant;

        listView.setHasFixedSize(true);
        listView.setClickListener(this);
        listView.addOnScrollListener(this);

        // Must come before setAdapter, because binding a row reads imageArrays.
        loadImageArrays();

        wearOptionImages = getResources().obtainTypedArray(R.array.cnf_wf_options_images);
        optionNames = getResources().getStringArray(R.array.ar_cnf_wf);
        listView.setAdapter(new OptionAdapter(optionNames));

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects only a connected client, pairing with the connect in onStart.
        if ((apiClient != null) && (apiClient.isConnected())) {
            apiClient.disconnect();
        }
        super.onStop();
    }

}
