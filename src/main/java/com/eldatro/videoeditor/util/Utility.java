/*
 * One static helper composites up to three bitmaps onto a new ARGB_8888 bitmap. Each layer is
 * drawn over the last, so a later layer covers an earlier one wherever it is opaque.
 */
package com.eldatro.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Utility {
    /**
     * One width x height frame: the video frame, then the animation frame unless anim_merge_pos is
     * 0 ("no animation"), then the sticker overlay, each stretched to the whole frame.
     */
    public static Bitmap getBitmapWithMergeImage(Bitmap frame, Bitmap anim, Bitmap overlay, int width, int height, int anim_merge_pos) {
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // A null source rect draws the whole source bitmap scaled into this rect, so a 320x240
        // frame merged at 640x480 is stretched to twice its size.
        Rect all = new Rect(0, 0, width, height);
        canvas.drawBitmap(frame, null, all, null);
        // anim is not read when the position is 0, so it may be null in that case.
        if (anim_merge_pos != 0) {
            canvas.drawBitmap(anim, null, all, null);
        }
        canvas.drawBitmap(overlay, null, all, null);
        return merged;
    }
}
