package com.LorlaRel.ReverseCameraReverseVideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: real media made by Debian's ffmpeg, and what ffprobe reads of a file registered with
 * Robolectric's media shadows, so that what the app computes still comes from the file.
 */
public final class TestMedia {
    private static final Map<String, Long> registered = new HashMap<>();

    private TestMedia() {
    }

    /** Runs a command, returns its standard output; fails the test on a non-zero exit. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
        p.getOutputStream().close();
        String out = read(p.getInputStream());
        String err = read(p.getErrorStream());
        if (p.waitFor() != 0) throw new AssertionError(Arrays.toString(cmd) + " failed: " + err);
        return out;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
        return bytes.toString("UTF-8");
    }

    /** A test pattern video of the given size and length, with a sine tone when asked. */
    public static File video(File dir, String name, int w, int h, int seconds, boolean withAudio) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + w + "x" + h + ":rate=25:duration=" + seconds));
        if (withAudio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", out.getPath()));
        run(cmd.toArray(new String[0]));
        register(out.getPath());
        return out;
    }

    /** Reads a stream property with ffprobe, e.g. ("v:0", "width"); empty when there is none. */
    public static String probe(String path, String stream, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + entry,
                "-of", "default=nw=1:nk=1", path).trim();
    }

    public static double duration(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).trim());
    }

    /** Frame at {@code seconds} as a bitmap, decoded from ffmpeg's PNG. */
    public static Bitmap frame(String path, double seconds) throws Exception {
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(seconds), "-i", path, "-frames:v", "1", png.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return bitmap;
    }

    /** Registers what ffprobe reads of the file with the retriever and player shadows. */
    public static void register(String path) throws Exception {
        DataSource source = DataSource.toDataSource(path);
        long ms = Math.round(duration(path) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        String width = probe(path, "v:0", "width");
        if (!width.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe(path, "v:0", "height"));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addFrame(source, 1, frame(path, 0));
        }
        if (!probe(path, "a:0", "codec_type").isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        registered.put(path, new File(path).length());
    }

    /** Done once the activity has started another screen. */
    public static Callable<Boolean> started(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        };
    }

    /**
     * Waits for work on other threads (ffmpeg, the ads server) while running what they post to the
     * main looper; before each run, new finished files in {@code dirs} are registered.
     */
    public static void await(Callable<Boolean> done, File... dirs) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                for (File dir : dirs) registerNew(dir);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void registerNew(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            Long size = registered.get(f.getPath());
            if (size != null && size == f.length()) continue;
            try {
                register(f.getPath());
            } catch (Exception e) {
                // not finished yet: tried again on the next turn
            }
        }
    }
}
