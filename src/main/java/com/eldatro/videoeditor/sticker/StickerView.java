/*
 * Lays its content out inset by half a handle on every side, with two square TextView handles in
 * opposite corners, and sizes itself in dp inside a RelativeLayout parent. A touch on the body
 * moves the sticker by the raw-coordinate distance the finger travels. A touch on the resize
 * handle grows the layout size by that distance. Both paths share lastX and lastY, which are
 * updated after every event. Subclasses change what delete does by overriding remove.
 */
package com.eldatro.videoeditor.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A sticker: content that the user drags to place, with a delete handle at its upper left and a
 * resize handle at its lower right. It starts in the middle of its RelativeLayout. With the
 * controls hidden only the content is drawn.
 */
public class StickerView extends FrameLayout {
    private final TextView delete, resize;
    private float lastX, lastY;

    public StickerView(Context context, View content, int widthDp, int heightDp) {
        super(context);
        // Sizes are dp times density. At density 2, a 100 dp sticker is 200 px wide and a handle
        // is 48 px.
        float dp = getResources().getDisplayMetrics().density;
        int handle = (int) (24 * dp);
        RelativeLayout.LayoutParams place = new RelativeLayout.LayoutParams((int) (widthDp * dp), (int) (heightDp * dp));
        place.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(place);
        LayoutParams inside = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Because of the half-handle inset, each corner handle covers only half a handle's width
        // of the content.
        inside.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(content, inside);
        delete = handle("X", Color.RED, handle, Gravity.TOP | Gravity.START);
        delete.setOnClickListener(v -> remove());
        resize = handle("<>", Color.BLUE, handle, Gravity.BOTTOM | Gravity.END);
        // The listener returns true, so touches on this handle never reach the sticker's own
        // onTouchEvent and do not move it.
        resize.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                ViewGroup.LayoutParams p = getLayoutParams();
                // Each MOVE adds the distance the finger travelled since the last event, and the
                // size never drops below two handles. For example, width 200 px with a finger
                // moving +40 px becomes 240 px.
                p.width = Math.max(2 * handle, p.width + (int) (e.getRawX() - lastX));
                p.height = Math.max(2 * handle, p.height + (int) (e.getRawY() - lastY));
                setLayoutParams(p);
            }
            // Recorded on every action, DOWN included, so the first MOVE is measured from where
            // the finger landed.
            lastX = e.getRawX();
            lastY = e.getRawY();
            return true;
        });
        // Controls start out shown, as for a sticker that was just added.
        setControlItemsHidden(false);
    }

    private TextView handle(String word, int color, int size, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(10);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        addView(view, new LayoutParams(size, size, gravity));
        return view;
    }

    /** Dragging moves the sticker, and touching it shows its controls. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A tap on the body brings back controls that setControlItemsHidden(true) had hidden.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            setControlItemsHidden(false);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // setX and setY shift the drawn position without touching the layout params, so the
            // CENTER_IN_PARENT rule stays. A finger moving from raw x 60 to 100 moves the sticker
            // 40 px right.
            setX(getX() + e.getRawX() - lastX);
            setY(getY() + e.getRawY() - lastY);
        }
        lastX = e.getRawX();
        lastY = e.getRawY();
        // Returning true claims the gesture, so the later MOVE events come to this view.
        return true;
    }

    /**
     * Detaches the sticker from its parent. The delete handle's click calls this method.
     */
    protected void remove() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * INVISIBLE keeps the handles in the layout. The transparent background then leaves only the
     * content drawn, while the tinted background marks a selected sticker.
     */
    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        delete.setVisibility(visibility);
        resize.setVisibility(visibility);
        setBackgroundColor(hidden ? Color.TRANSPARENT : 0x33FFFFFF);
    }
}
