/*
 * Wraps a new ImageView as the content of a 100 x 100 dp StickerView and keeps a reference to it
 * for setImageBitmap. The private constructor lets the same ImageView be passed to super and also
 * stored in the field.
 */
package com.eldatro.videoeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image sticker: an emoji placed over the video.
 */
public class StickerImageView extends StickerView {
    private final ImageView image;

    public StickerImageView(Context context) {
        this(context, new ImageView(context));
    }

    private StickerImageView(Context context, ImageView image) {
        super(context, image, 100, 100);
        this.image = image;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
