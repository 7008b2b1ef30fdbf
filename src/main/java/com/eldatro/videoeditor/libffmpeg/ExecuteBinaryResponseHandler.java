/*
 * Subclasses override only the callbacks they need. FFmpeg posts every call through one Handler on
 * the main looper, so they arrive in order.
 */
package com.eldatro.videoeditor.libffmpeg;

/**
 * What FFmpeg.execute reports, on the main thread: onStart, onProgress for each line that ffmpeg
 * prints, onSuccess or onFailure with all it printed, then onFinish. Each does nothing unless
 * overridden.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
