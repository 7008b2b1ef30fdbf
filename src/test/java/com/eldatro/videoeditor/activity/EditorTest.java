/*
 * Each test opens the editor the way the app does: a freshly generated one-second clip is picked
 * in the chooser, and the editor is started from the intent that the pick produces. Media players
 * are set to report a four-second length. Tests act only through views, strip adapters and the
 * editor's methods, always on the main thread through Host.main. They then check view state, the
 * editor's fields and the shared Const values. The helpers bind strip items as a RecyclerView
 * would, tap them, fire the preview's prepared listener and fill in the text dialog.
 */
package com.eldatro.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldatro.videoeditor.R;
import com.eldatro.videoeditor.sticker.StickerImageView;
import com.eldatro.videoeditor.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The editor's tools, on a clip picked in the chooser as a user picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    MainActivity editor;

    @Before
    public void open() throws Exception {
        // Every MediaPlayer created under Robolectric reports a 4000 ms duration and no
        // preparation delay, so the preview and music players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // -rf succeeds even when the folder is missing. Clearing it ensures that the copied music
        // checked later was made by this editor.
        Host.run("rm", "-rf", "/sdcard/test/v_a/sound");
        // A one-second clip is made under target/ and picked through the chooser, so Const.v_path
        // and the content Uri go through the same steps as in the app.
        editor = Host.editor(Host.clip("editor", 1));
    }

    <T extends View> T view(int id) {
        // The result is cast to whatever view type the caller expects.
        return editor.findViewById(id);
    }

    /** Binds item n of a strip as the strip shows it. */
    static MainActivity.ViewHolder item(RecyclerView strip, int n) {
        return Host.main(() -> {
            // The raw cast assumes every strip of the editor uses MainActivity.ViewHolder. Binding
            // by hand yields item views without waiting for the strip's layout.
            RecyclerView.Adapter<MainActivity.ViewHolder> adapter = (RecyclerView.Adapter<MainActivity.ViewHolder>) strip.getAdapter();
            MainActivity.ViewHolder holder = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(holder, n);
            return holder;
        });
    }

    /**
     * Tapping item n means clicking its bound holder's iv view.
     */
    static void tap(RecyclerView strip, int n) {
        MainActivity.ViewHolder holder = item(strip, n);
        Host.main(() -> holder.iv.performClick());
    }

    void click(int id) {
        Host.main(() -> view(id).performClick());
    }

    /**
     * Wraps a job with no result so that it can run through Host.main, which also moves the clock
     * 16 ms.
     */
    static void on(Runnable job) {
        Host.main(() -> {
            job.run();
            return null;
        });
    }

    /** The clip is ready to play in the editor's preview, as the device reports it. */
    static void prepared(MainActivity editor, MediaPlayer player) {
        // Calls the prepared listener that the editor set on its VideoView, with a player the test
        // chooses, so the test can see what the editor sets on that player.
        on(() -> shadowOf((android.widget.VideoView) editor.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player));
    }

    /** The text dialog: types the text and taps the submit button. */
    Dialog submit(String text) {
        // Takes the dialog shown most recently, so the text dialog must be the last one opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.main(() -> {
            ((EditText) dialog.findViewById(R.id.etCounterText)).setText(text);
            return dialog.findViewById(R.id.bt_submit).performClick();
        });
        // Returned so that callers can check whether the submit closed the dialog.
        return dialog;
    }

    TextView stickerText() {
        // Child 0 of rl_textEmoji is the first text sticker. Its child 0 is the TextView content,
        // and children 1 and 2 are its delete and resize handles.
        return (TextView) ((ViewGroup) ((RelativeLayout) view(R.id.rl_textEmoji)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void previewPlaysTheClipUnderAnimationOne() throws Exception {
        // The preview is given the picked path as its URI.
        assertEquals(Const.v_path, shadowOf((android.widget.VideoView) view(R.id.video_view)).getVideoURIString());
        // The overlay's drawable changes within 100 ms of real time, which shows that the frame
        // loop is running.
        Object frame = Host.main(() -> ((ImageView) view(R.id.iv)).getDrawable());
        Host.pause(100);
        assertNotSame(frame, Host.main(() -> ((ImageView) view(R.id.iv)).getDrawable()));
        // Returning to the screen restarts the loop in place of the one before; leaving it ends it.
        Handler loop = editor.handler;
        // The handler and runnable are read before the restart, because the restart replaces both
        // fields.
        Runnable frames = editor.runnable;
        on(() -> Host.ins.callActivityOnRestart(editor));
        // The old runnable has nothing pending on the old handler, so only one loop keeps posting
        // frames.
        assertFalse(Host.main(() -> loop.hasCallbacks(frames)));
        Handler restarted = editor.handler;
        Runnable next = editor.runnable;
        // After destroy, the new loop has nothing queued either.
        on(() -> Host.ins.callActivityOnDestroy(editor));
        assertFalse(Host.main(() -> restarted.hasCallbacks(next)));
        // Opening the editor copied seven music assets into this folder. The names are sorted
        // because list() returns them in no fixed order.
        String[] copied = new File("/sdcard/test/v_a/sound/").list();
        Arrays.sort(copied);
        assertEquals("[music1.mp3, music2.mp3, music3.mp3, music4.mp3, music5.mp3, music6.mp3, music7.mp3]", Arrays.toString(copied));
        // An equal length shows that music7.mp3 was copied in full.
        assertEquals(new File("src/main/assets/sound/music7.mp3").length(), new File("/sdcard/test/v_a/sound/music7.mp3").length());
    }

    @Test
    public void animationStripStopsOrSwitchesTheOverlay() {
        RecyclerView rv = view(R.id.rv);
        // Thirteen items in the animation strip. Item 0 hides the overlay and sets anim_merge_pos
        // to 0, the value that getBitmapWithMergeImage skips.
        assertEquals(13, rv.getAdapter().getItemCount());
        tap(rv, 0);
        assertEquals(View.INVISIBLE, view(R.id.iv).getVisibility());
        assertEquals(0, editor.anim_merge_pos);
        tap(rv, 7);
        assertEquals(View.VISIBLE, view(R.id.iv).getVisibility());
        assertEquals(7, editor.anim_merge_pos);
        // The chosen position is also kept as a string, here "7".
        assertEquals("7", editor.selected_pattern);
    }

    @Test
    public void textStickerIsAddedEditedAndDeleted() {
        // Click handlers are called directly with a null view.
        on(() -> editor.textClick(null));
        // An empty submit shows the Required Text toast and keeps the dialog open. A non-empty
        // submit closes it and adds the sticker.
        Dialog dialog = submit("");
        assertEquals("Required Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(submit("Hello").isShowing());
        assertEquals("Hello", stickerText().getText().toString());
        assertEquals(View.VISIBLE, view(R.id.rl_text_lay).getVisibility());

        // The edit dialog opens with the current text filled in, and submitting replaces that
        // text.
        on(() -> editor.showDialogForTextEditing(null));
        assertEquals("Hello", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCounterText)).getText().toString());
        submit("World");
        assertEquals("World", stickerText().getText().toString());

        // Calling showDialogDelete alone leaves rl_textEmoji empty.
        on(() -> editor.showDialogDelete(null));
        assertEquals(0, ((ViewGroup) view(R.id.rl_textEmoji)).getChildCount());
        on(() -> editor.textClick(null));
        submit("Again");
        // Child 1 of the sticker is its delete handle. Tapping it also empties the layer, through
        // StickerTextView.remove.
        Host.main(() -> ((ViewGroup) ((ViewGroup) view(R.id.rl_textEmoji)).getChildAt(0)).getChildAt(1).performClick());
        assertEquals(0, ((ViewGroup) view(R.id.rl_textEmoji)).getChildCount());
    }

    @Test
    public void textToolsFormatFontColourAndShadow() {
        on(() -> editor.textClick(null));
        submit("Hello");
        RecyclerView tools = view(R.id.rv_text_option);
        TextView text = stickerText();
        // The format tools by position are: 0 left, 2 right, 3 bold, 4 underline.
        tap(tools, 2);
        // Only the horizontal bits are compared, because setGravity always adds CENTER_VERTICAL.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        tap(tools, 0);
        assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        tap(tools, 3);
        assertTrue(text.getTypeface().isBold());
        tap(tools, 4);
        assertTrue((text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // The font panel lists three fonts. Item 2 shows the sample "Aa", and clicking its tv_font
        // changes the typeface.
        on(() -> editor.font(null));
        assertEquals(3, tools.getAdapter().getItemCount());
        MainActivity.ViewHolder font = item(tools, 2);
        assertEquals("Aa", font.tv_font.getText().toString());
        Typeface before = text.getTypeface();
        Host.main(() -> font.tv_font.performClick());
        assertNotEquals(before, text.getTypeface());

        // Colour items show and apply color_list entries by index, so item 6 shows and sets
        // colours[6].
        int[] colours = editor.getResources().getIntArray(R.array.color_list);
        on(() -> editor.color(null));
        assertEquals(colours.length, tools.getAdapter().getItemCount());
        assertEquals(colours[6], ((ColorDrawable) item(tools, 6).iv.getBackground()).getColor());
        tap(tools, 6);
        assertEquals(colours[6], text.getCurrentTextColor());

        // The shadow panel shows the seek bar. Tapping colour 2 sets the shadow colour, and
        // progress 9 sets the radius to 9 while the colour stays.
        on(() -> editor.shadow(null));
        assertEquals(View.VISIBLE, view(R.id.sb_shadow).getVisibility());
        tap(tools, 2);
        assertEquals(colours[2], text.getShadowColor());
        on(() -> ((SeekBar) view(R.id.sb_shadow)).setProgress(9));
        assertEquals(9f, text.getShadowRadius(), 0f);
        assertEquals(colours[2], text.getShadowColor());
    }

    @Test
    public void emojiStickersAreAddedDraggedAndResized() {
        on(() -> editor.emojiClick(null));
        RecyclerView rv = view(R.id.rv);
        // The emoji strip has one item per file in the emoji assets folder.
        assertEquals(new File("src/main/assets/emoji").list().length, rv.getAdapter().getItemCount());
        MainActivity.ViewHolder emoji = item(rv, 3);
        Host.main(() -> emoji.iv.performClick());
        ViewGroup layer = view(R.id.rl_emojiText);
        StickerImageView sticker = (StickerImageView) layer.getChildAt(0);
        // The sticker shows the very bitmap that the strip item shows, not a copy of it.
        assertSame(((BitmapDrawable) emoji.iv.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) sticker.getChildAt(0)).getDrawable()).getBitmap());

        // Waits for layout, so that the sticker has a width to compare against.
        Host.await(() -> sticker.getWidth() > 0, 5);
        float x = Host.main(sticker::getX), y = Host.main(sticker::getY);
        int width = sticker.getWidth();
        // DOWN at (60, 50), MOVE to (40, 30), MOVE to (80, 70): the steps of -20 and +40 give a
        // net move of +20 on each axis.
        Host.main(() -> drag(sticker, 50, 40));
        assertEquals(x + 20, sticker.getX(), 0.5f);
        assertEquals(y + 20, sticker.getY(), 0.5f);
        // Child 2 is the resize handle. The same -20 and +40 steps grow the width by 20 px.
        Host.main(() -> drag(sticker.getChildAt(2), 0, 0));
        assertEquals(width + 20, sticker.getLayoutParams().width);
        // A second tap on the same emoji adds a second sticker instead of replacing the first.
        Host.main(() -> emoji.iv.performClick());
        assertEquals(2, layer.getChildCount());
    }

    /** A finger down at (x, y) that moves by (-20, -20) and then by (+40, +40). */
    static boolean drag(View view, float x, float y) {
        // Raw coordinates equal these x and y values here. Only the differences between events
        // move or resize the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 10, y + 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 10, y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 30, y + 30, 0));
        // The result is returned so that the call fits Host.main's Callable.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 30, y + 30, 0));
    }

    @Test
    public void speedSetsTheFrameRateAndThePreviewSpeed() {
        on(() -> editor.videoSpeed(null));
        RecyclerView rv = view(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Items 0, 1 and 2 give fps 12, 24 and 48, and preview speeds 0.1, 1 and 4.
        float[] speeds = {0.1f, 1f, 4f};
        String[] fps = {"12", "24", "48"};
        for (int n = 0; n < 3; n++) {
            tap(rv, n);
            assertEquals(fps[n], editor.fps);
            PlaybackParams[] set = {null};
            // A player that records the PlaybackParams set on it, because the editor applies the
            // speed when the preview is prepared.
            MediaPlayer player = new MediaPlayer() {
                @Override
                public void setPlaybackParams(PlaybackParams params) {
                    set[0] = params;
                }
            };
            prepared(editor, player);
            assertEquals(speeds[n], set[0].getSpeed(), 0f);
        }
    }

    @Test
    public void musicPlaysATrackInsteadOfTheClipsSound() {
        // The preview's own player, which the music track mutes.
        MediaPlayer clip = new MediaPlayer();
        prepared(editor, clip);
        on(() -> editor.musicClick(null));
        RecyclerView rv = view(R.id.rv);
        // Eight items: 0 turns music off and the others play tracks. sound_file holds the tapped
        // position.
        assertEquals(8, rv.getAdapter().getItemCount());
        tap(rv, 3);
        assertEquals(3, editor.sound_file);
        assertTrue(editor.mediaSound.isPlaying());
        assertTrue(editor.mediaSound.isLooping());
        // While a track plays, the clip's left volume is 0.
        assertEquals(0f, shadowOf(clip).getLeftVolume(), 0f);
        MediaPlayer first = editor.mediaSound;
        tap(rv, 5);
        // Switching tracks releases the earlier player, which Robolectric reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(editor.mediaSound.isPlaying());
        // Item 0 drops the track and sets the clip's volume back to 1.
        tap(rv, 0);
        assertNull(editor.mediaSound);
        assertEquals(1f, shadowOf(clip).getLeftVolume(), 0f);
    }

    @Test
    public void panelHidesAndOuterClickHidesHandles() {
        // rl_hide toggles the whole panel and changes its label to "Show" while the panel is
        // hidden.
        click(R.id.rl_hide);
        assertEquals(View.INVISIBLE, view(R.id.rl_allContent).getVisibility());
        assertEquals("Show", ((TextView) view(R.id.tv_hide)).getText().toString());
        click(R.id.rl_hide);
        assertEquals(View.VISIBLE, view(R.id.rl_allContent).getVisibility());

        on(() -> editor.emojiClick(null));
        tap(view(R.id.rv), 0);
        on(() -> editor.textClick(null));
        submit("Hello");
        ViewGroup emoji = (ViewGroup) ((ViewGroup) view(R.id.rl_emojiText)).getChildAt(0);
        ViewGroup text = (ViewGroup) ((ViewGroup) view(R.id.rl_textEmoji)).getChildAt(0);
        // A tap on rl_main hides the handles of both kinds of sticker: child 1 (delete) of the
        // emoji sticker and child 2 (resize) of the text sticker.
        click(R.id.rl_main);
        assertEquals(View.INVISIBLE, emoji.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, text.getChildAt(2).getVisibility());
    }

    @Test
    public void backReturnsToTheChooser() throws Exception {
        // Reset because Const is static and shared between tests.
        Const.isBackPress = false;
        // The first back press only shows the pressback toast. The second finishes the editor,
        // sets isBackPress and starts the chooser.
        on(editor::onBackPressed);
        assertEquals(editor.getString(R.string.pressback), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        on(editor::onBackPressed);
        assertTrue(editor.isFinishing());
        assertTrue(Const.isBackPress);
        assertEquals(VideoView.class.getName(), Host.next(1).getComponent().getClassName());

        // A fresh editor shows that the back button does the same on its first press.
        MainActivity second = Host.editor(Host.clip("editor", 1));
        Const.isBackPress = false;
        on(() -> second.back(null));
        assertTrue(second.isFinishing());
        assertTrue(Const.isBackPress);
        assertEquals(VideoView.class.getName(), Host.next(1).getComponent().getClassName());
    }
}
