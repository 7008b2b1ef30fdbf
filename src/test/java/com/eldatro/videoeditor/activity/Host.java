/*
 * Hosts the app's activities under Robolectric for the tests and the start command. The test
 * thread waits in real time while view work is posted to the main looper through the
 * Instrumentation. It fakes the media store with a ContentProvider whose rows hold file paths,
 * builds test clips with the machine's ffmpeg, and follows started activities by polling the
 * application's started-activity queue while it moves the app's clock. Order matters: pick
 * registers the provider before it taps the button, and next must return an intent before start
 * can use it.
 */
package com.eldatro.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldatro.videoeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * The app's host under Robolectric, for the start command and the tests: it starts the activities
 * that the app asks for, answers the video picker as a device's media store would, and takes
 * screenshots. The main looper runs on its own thread; whatever touches views runs on it.
 */
public class Host {
    /**
     * Used to run jobs on the main thread and, in tests, to drive activity lifecycle calls.
     */
    static final Instrumentation ins = InstrumentationRegistry.getInstrumentation();

    /** Runs the job on the main thread, a frame's time after the last one, as a user acts. */
    static <T> T main(Callable<T> job) {
        // Moving the clock 16 ms first lets due frames and delayed posts run, so repeated actions
        // see time pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // A one-element array carries the result out, because the lambda can capture only
        // effectively final locals.
        Object[] result = {null};
        ins.runOnMainSync(() -> {
            try {
                result[0] = job.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped because a Runnable cannot throw them.
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * Polls done on the main thread every 50 ms of real time, and each poll also moves the app
     * clock 16 ms. With seconds set to 5, it fails after about 5000 ms.
     */
    static void await(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!main(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(50);
        }
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates, starts and resumes the activity that the intent names. */
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name, so the intent must name its activity class explicitly.
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Robolectric's setup runs create, start, postCreate, resume and visible in that order.
        return main(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    /** The next activity that the app starts, waiting up to the given time on the app's clock. */
    static Intent next(int seconds) {
        // Makes up to seconds*10 tries, each moving the clock 100 ms, so next(5) covers 5 s of app
        // time, more than the splash screen's 2 s delay.
        for (int i = 0; i < seconds * 10; i++) {
            Intent intent = main(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            if (intent != null) {
                return intent;
            }
            // The app's clock moves on; the main looper runs what falls due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // Gives the main looper's thread real time to run what fell due.
            pause(20);
        }
        throw new AssertionError("no activity started");
    }

    /** The device's media store: a video's row holds its file's path. */
    public static class Media extends ContentProvider {
        /**
         * A row's id is the file's index in this list. The list is static and grows with each
         * media call, so ids keep rising across the tests of one run.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row carries a single value, the path, so the projection is expected to name one
            // column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The id is the last path segment: .../media/0 gives 0. An id with no file gives an
            // empty cursor.
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id < files.size()) {
                cursor.addRow(new Object[]{files.get(id)});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as an MP4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only queries are supported. Any write throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** The media store's Uri of a video file. */
    static Uri media(File video) {
        Robolectric.setupContentProvider(Media.class, "media");
        Media.files.add(video.getAbsolutePath());
        return Uri.parse("content://media/external/video/media/" + (Media.files.size() - 1));
    }

    /** A user taps "Choose a video" and picks the video in the device's picker. */
    static void pick(VideoView chooser, File video) {
        Uri uri = media(video);
        // The button starts the picker intent, which Robolectric records instead of running.
        main(() -> chooser.findViewById(R.id.bt_choose).performClick());
        main(() -> {
            // Takes that recorded intent and returns RESULT_OK with the media Uri for it, which
            // calls the chooser's onActivityResult.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
            return null;
        });
    }

    /** Runs a program of this machine; what it writes on its standard output. */
    static byte[] run(String... command) throws Exception {
        // stderr goes to this process's own stderr. stdout is read in full before waitFor, so the
        // program cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        // A non-zero exit fails with the full command line.
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + " failed");
        }
        return out;
    }

    /** A clip at 24 fps with a tone, each frame brighter than the one before. */
    static File clip(String name, int seconds) throws Exception {
        File file = new File("target/" + name + ".mp4").getAbsoluteFile();
        // N*4 raises brightness by 4 per frame, so frame 10 is 40 brighter than frame 0. The
        // escaped comma keeps p(X,Y) inside a single filter, and -shortest ends the file with the
        // shorter input.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=24:duration=" + seconds
                        + ",format=gray,geq=lum=N*4+p(X\\,Y)/8", "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** Waits until the editor's save button is active: the clip's frames are all extracted. */
    static void awaitSave(MainActivity editor, int seconds) {
        // Polls through await, so the main looper keeps running FFmpeg's posted callbacks while it
        // waits.
        await(() -> editor.findViewById(R.id.bt_down_act).getVisibility() == View.VISIBLE, seconds);
    }

    /** The editor as the app opens it: the chooser, and the clip picked in it. */
    static MainActivity editor(File clip) throws Exception {
        // Goes through the chooser and pick, so the editor starts with the Const values and path
        // lookup the app itself produces.
        VideoView chooser = start(new Intent(RuntimeEnvironment.getApplication(), VideoView.class));
        pick(chooser, clip);
        // The chooser started the editor from onActivityResult, so that intent is the next one in
        // the queue.
        return start(next(5));
    }

    static void screenshot(Activity activity, String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ on first use.
        file.getParentFile().mkdirs();
        // a few frames on the app's clock, so that the screen is laid out as it would be by now
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        // Real time for the main looper thread to run what fell due.
        pause(200);
        Bitmap bitmap = main(() -> {
            View root = activity.getWindow().getDecorView();
            // The window must already be laid out, because createBitmap rejects a zero width or
            // height.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            return b;
        });
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
