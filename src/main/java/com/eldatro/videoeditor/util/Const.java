package com.eldatro.videoeditor.util;

/**
 * State shared by the screens, and the ffmpeg commands. The entries that the screens fill in
 * are marked by their index.
 */
public class Const {
    /** The frames of the clip are in /sdcard/test/v_i/ and it may be saved. */
    public static boolean isSaved = false;
    /** Set when the editor returns to the chooser. */
    public static boolean isBackPress = false;
    /** The clip being edited. */
    public static String v_path = "";

    /** [2] the clip. Its frames at 24 fps. */
    public static String[] cmd_get_images = {"-y", "-i", "", "-vf", "fps=24", "-q:v", "2",
            "/sdcard/test/v_i/img%03d.jpg"};
    /** [2] the frame rate, [13] the video made of the merged frames. */
    public static String[] cmd_cre_vid = {"-y", "-framerate", "24", "-i", "/sdcard/test/v_m/nm%03d.jpg", "-c:v", "libx264",
            "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-preset", "ultrafast", ""};
    /** [2] the clip; writes its own sound. */
    public static String[] audio_from_video = {"-y", "-i", "", "-vn", "-c:a", "libmp3lame", "/sdcard/test/v_a/audio_video.mp3"};
    /** [2] the video, [4] the sound, padded or cut to the video's length, [14] the result. */
    public static String[] audio_merge_video = {"-y", "-i", "", "-i", "", "-map", "0:v", "-map", "1:a", "-c:v", "copy",
            "-af", "apad", "-shortest", ""};
}
