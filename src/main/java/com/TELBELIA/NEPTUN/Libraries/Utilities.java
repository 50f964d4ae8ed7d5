/*
 * Static sizing helpers for views and bitmaps.
 */
package com.TELBELIA.NEPTUN.Libraries;

import android.content.Context;
import android.graphics.Bitmap;

public class Utilities {

    public static int DpToPx(int dp, Context context) {
        // For example, 60 dp at density 1.5 gives 90 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A height of 0 keeps the bitmap's aspect ratio.
     */
    public static Bitmap ResizeBitmap(int width, int height, Bitmap Bitmap_) {
        if (height == 0) {
            // For example, 200x100 at width 50 gives 25; the floor of 1 covers wide bitmaps whose
            // scaled height would round down to 0.
            height = Math.max(1, Bitmap_.getHeight() * width / Bitmap_.getWidth());
        }
        return Bitmap.createScaledBitmap(Bitmap_, width, height, true);
    }
}
