/*
 * Keeps one shared FFmpeg object and runs each command as a separate ffmpeg process on a new
 * thread. The thread reads the process's merged output one character at a time and posts each
 * finished line, then the outcome, to the main looper. onStart, every onProgress and the final
 * callbacks all go through the same Handler, so the handler receives them in the order they were
 * posted.
 */
package com.eldatro.videoeditor.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the machine's ffmpeg program off the main thread. Each call runs on its own, so a new
 * command may be started from the callbacks of the one before.
 */
public class FFmpeg {
    private static FFmpeg instance;

    /**
     * The context is not used. The first call creates the object and later calls return it.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        // The command is copied into a new list, so the caller's shared Const array can change
        // after the call without affecting this run. "ffmpeg" goes in front as the program to
        // start.
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        args.add(0, "ffmpeg");
        Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok;
            try {
                // redirectErrorStream merges stderr, where ffmpeg writes its log, into the single
                // stream read below.
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                Reader in = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                // Progress lines end in '\r', the others in '\n'.
                for (int c; (c = in.read()) != -1; ) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                    } else if (line.length() > 0) {
                        String message = line.toString();
                        output.append(message).append('\n');
                        main.post(() -> handler.onProgress(message));
                        line.setLength(0);
                    }
                }
                // Exit code 0 means success. An exception, for example when the program cannot be
                // started, is appended to the output and counts as a failure.
                ok = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e);
                ok = false;
            }
            // Copied into an effectively final local so that the lambda can capture it.
            boolean success = ok;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
