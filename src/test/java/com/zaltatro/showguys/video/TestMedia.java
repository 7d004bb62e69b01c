package com.zaltatro.showguys.video;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Media files for the tests, made with Debian's ffmpeg, and the native library loaded the way the
 * app loads it.
 */
public final class TestMedia {

    public static void loadNative() {
        NdkFrameworkController.get().onCreate();
    }

    /**
     * A test-pattern video: width x height, 25 fps, the given seconds, with a sine tone when audio.
     */
    public static File video(File dir, String name, int width, int height, double seconds, boolean audio) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (audio) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "5"));
        return ffmpeg(new File(dir, name), args.toArray(new String[0]));
    }

    public static File tone(File dir, String name, double seconds) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + cmd);
        }
        return out;
    }

    /**
     * Duration in ms of a media file's container.
     */
    public static long durationMs(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        try (Scanner s = new Scanner(p.getInputStream())) {
            return Math.round(Double.parseDouble(s.next().trim()) * 1000);
        }
    }

    /**
     * Number of video frames, counted by decoding.
     */
    public static int frames(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", file.getAbsolutePath()).start();
        try (Scanner s = new Scanner(p.getInputStream())) {
            return Integer.parseInt(s.next().trim().replace(",", ""));
        }
    }

    private TestMedia() {
    }
}
