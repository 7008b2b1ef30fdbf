/*
 * Puts a TextView inside a 200 x 80 dp StickerView and forwards the styling calls to it, so each
 * setter changes only that TextView. Deleting the sticker first removes it from its parent, then
 * passes it to setDeletedTextView on the MainActivity given to the constructor.
 */
package com.eldatro.videoeditor.stickerText;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.eldatro.videoeditor.activity.MainActivity;
import com.eldatro.videoeditor.sticker.StickerView;

/**
 * A text sticker. Its text fills the sticker, within the size range given, so resizing the
 * sticker resizes the text. Its delete handle tells the editor.
 */
public class StickerTextView extends StickerView {
    private final TextView text;
    private final MainActivity activity;

    public StickerTextView(Context context, MainActivity activity) {
        this(context, activity, new TextView(context));
    }

    private StickerTextView(Context context, MainActivity activity, TextView text) {
        super(context, text, 200, 80);
        this.text = text;
        this.activity = activity;
    }

    @Override
    protected void remove() {
        // The sticker is detached before the editor is told, so the editor receives a sticker that
        // is already out of the layout.
        super.remove();
        activity.setDeletedTextView(this);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public String getText() {
        return text.getText().toString();
    }

    /** The smallest and the largest text size, in sp. */
    public void setTextSize(int min, int max) {
        // Uniform auto-size tries sizes in 1 sp steps between min and max and uses the largest
        // that fits.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, min, max, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public void setGravity(int gravity) {
        // CENTER_VERTICAL is always added, so callers pass only the horizontal part, such as LEFT
        // or RIGHT.
        text.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setShadow(int radius, int color) {
        // The shadow is offset 2 px right and 2 px down. The caller chooses its radius and colour.
        text.setShadowLayer(radius, 2, 2, color);
    }

    public void setBold() {
        // Keeps the current face and makes it bold. A later setTypeface replaces it with the new
        // face's own style.
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
    }

    public void setUnderline() {
        // The flag is ORed in, so repeated calls change nothing and the other paint flags stay.
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setTypeface(Typeface typeface) {
        text.setTypeface(typeface);
    }
}
