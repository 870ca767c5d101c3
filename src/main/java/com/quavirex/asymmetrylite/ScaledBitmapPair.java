/*
 * Holds an interactive and an ambient bitmap scaled to a target size, and hands back the one
 * matching the current render mode. updateBitmaps reloads and rescales both bitmaps only when the
 * size or either tap flag changes, and it picks the ambient resource from the tap flags. setMode
 * only switches which cached bitmap getBitmap returns. The mode starts as interactive, and
 * getBitmap returns null until updateBitmaps has run once.
 */
package com.quavirex.asymmetrylite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class ScaledBitmapPair {
    public Bitmap getBitmap() {
        return mode == RenderMode.INTERACTIVE ? interactiveBitmap : ambientBitmap;
    }

    public enum RenderMode {
        INTERACTIVE,
        AMBIENT
    }

    private Context context;

    private int interactiveResId;
    private Bitmap interactiveBitmap;

    private int ambientResId;
    private Bitmap ambientBitmap;

    private int firstOnlyResId;
    private int secondOnlyResId;
    private int bothResId;

    private RenderMode mode;

    private int lastWidth;
    private int lastHeight;
    private boolean lastTappedFirst;
    private boolean lastTappedSecond;

    private int referenceWidth;
    private int referenceHeight;

    public ScaledBitmapPair(Context context, int interactiveResId, int ambientResId,
                            int firstOnly, int secondOnly, int both) {
        this.context = context;
        this.interactiveResId = interactiveResId;
        this.ambientResId = ambientResId;
        this.firstOnlyResId = firstOnly;
        this.secondOnlyResId = secondOnly;
        this.bothResId = both;

        this.mode = RenderMode.INTERACTIVE;
        // With -1 as the starting size, the first updateBitmaps call with a real size fails the
        // unchanged check and loads both bitmaps.
        this.lastWidth = -1;
        this.lastHeight = -1;
        // Resource sizes are scaled against this 500 by 500 reference.
        this.referenceWidth = 500;
        this.referenceHeight = 500;
    }

    public void updateBitmaps(int width, int height, boolean tappedFirst, boolean tappedSecond) {
        // Only a change in size or in the tap flags triggers a reload.
        if (lastWidth == width && lastHeight == height
                && lastTappedFirst == tappedFirst && lastTappedSecond == tappedSecond) {
            return;
        }

        lastWidth = width;
        lastHeight = height;
        lastTappedFirst = tappedFirst;
        lastTappedSecond = tappedSecond;

        // With no tap, the plain ambient resource is used; otherwise one of the first-only,
        // second-only or both resources replaces it.
        int ambientResIdToUse = ambientResId;
        if (tappedFirst && tappedSecond) {
            ambientResIdToUse = this.bothResId;
        } else if (tappedFirst && !tappedSecond) {
            ambientResIdToUse = this.firstOnlyResId;
        } else if (!tappedFirst && tappedSecond) {
            ambientResIdToUse = this.secondOnlyResId;
        }

        Resources res = context.getResources();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the interactive resource's bounds are read, so the ambient bitmap is stretched to
        // the same target size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, interactiveResId, options);
        int resourceWidth = options.outWidth;
        int resourceHeight = options.outHeight;

        Bitmap interactive = ((BitmapDrawable) res.getDrawable(interactiveResId)).getBitmap();
        Bitmap ambient = ((BitmapDrawable) res.getDrawable(ambientResIdToUse)).getBitmap();

        // Scale the resource size by the ratio of the target size to the reference size
        int targetWidth = (resourceWidth * width) / referenceWidth;
        // For example, a 400 pixel resource on a 250 pixel target gives (400 * 250) / 500 = 200,
        // and integer division drops any fraction.
        int targetHeight = (resourceHeight * height) / referenceHeight;

        // If a target dimension rounds down to zero, createScaledBitmap throws.
        interactiveBitmap = Bitmap.createScaledBitmap(interactive, targetWidth, targetHeight, true);
        ambientBitmap = Bitmap.createScaledBitmap(ambient, targetWidth, targetHeight, true);
    }

    /**
     * No reload happens here; the next getBitmap call returns the other cached bitmap.
     */
    public void setMode(RenderMode mode) {
        this.mode = mode;
    }
}
