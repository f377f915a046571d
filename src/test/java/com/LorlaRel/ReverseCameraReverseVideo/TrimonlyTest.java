/*
 * Robolectric tests for the trim-only screen, run against real media. Each test makes a clip with
 * the ffmpeg command line and opens it the way a user would: the home screen's button, then the
 * picker's result. It then drags the timeline handles with synthetic touches, confirms, and checks
 * the output file with ffprobe. The helpers must run in order: open idles the main looper so the
 * timeline has a width, drag converts fractions of that width into pixels, and confirm and
 * assertTrimmed read the activities that the trim screen starts. Every output is expected in
 * videoDir.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Trim only, opened by the home screen's button on a picked video. */
@RunWith(RobolectricTestRunner.class)
public class TrimonlyTest {
    /**
     * Folder where a trim's result must appear; sources from video() go into a sibling "src"
     * folder under the same storage root instead.
     */
    private final File videoDir = new File(Environment.getExternalStorageDirectory(), "ReverseVideo");

    /** A test pattern with a tone and a key frame each second, as phone cameras record. */
    private File video(String name, int w, int h, int seconds) throws Exception {
        // For example, "wide.mp4" becomes <storage>/src/wide.mp4.
        File out = new File(videoDir.getParentFile(), "src/" + name);
        out.getParentFile().mkdirs();
        // With -g 25 at 25 frames per second there is a key frame at 0, 1, 2, … s, which gives the
        // whole-second cut points that the expected lengths below subtract.
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=25:duration="
                + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-g", "25", "-pix_fmt",
                "yuv420p", "-c:a", "aac", out.getPath());
        TestMedia.register(out.getPath());
        return out;
    }

    /**
     * Grants storage and wake-lock permissions before building MainActivity, so setup() can run
     * its full lifecycle with both held.
     */
    static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Trimonly open(File video) {
        MainActivity home = home();
        // The click starts a picker; its intent is answered with RESULT_OK and the video's file
        // Uri, and whatever MainActivity starts in reply is built as the trim screen.
        home.findViewById(R.id.btnTrimOnly).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Trimonly trim = Robolectric.buildActivity(Trimonly.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Robolectric never makes a real texture, so the callback is called by hand with the
        // screen size; the asserts after open expect the player to be playing by then.
        trim.onSurfaceTextureAvailable(new SurfaceTexture(0), MainActivity.screenWidth, MainActivity.screenHeight);
        // the window's layout pass gives the timeline its size
        shadowOf(Looper.getMainLooper()).idle();
        // Fails early if layout has not run, because a zero width would send every drag to x = 0.
        assertTrue(trim.timelineView.getWidth() > 0);
        return trim;
    }

    /** Drags the handle at {@code from} (fraction of the timeline's width) to {@code to}. */
    private static void drag(View timeline, float from, float to) {
        // A press at from, then a move and a release at to, all at y = 10. For example, on a 1000
        // px timeline, drag(0, 0.25) presses at 0 and releases at 250.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], (i == 0 ? from : to) * timeline.getWidth(), 10, 0);
            timeline.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs work posted by the touch handling, such as label text and seeks, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Confirms; a refusal shows its snackbar and opens nothing. */
    private static void confirm(Trimonly trim, String refusal) {
        // Advances the looper's clock by 300 ms so delayed work, such as a snackbar, has appeared;
        // with a null refusal the caller checks the outcome itself.
        trim.findViewById(R.id.correct).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        if (refusal != null) {
            assertNotNull(ConvertScreensTest.find(trim.getWindow().getDecorView(), refusal));
            assertNull(shadowOf(trim).getNextStartedActivity());
        }
    }

    /**
     * Waits via TestMedia, then expects VideoPlayer to open on "filenew". That path must be "Trim"
     * plus four two-digit groups in videoDir, with H.264 video and AAC audio, and be within 0.2 s
     * of the expected length in seconds.
     */
    private String assertTrimmed(final Trimonly trim, double seconds) throws Exception {
        TestMedia.await(TestMedia.started(trim), videoDir);
        Intent player = shadowOf(trim).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        String out = player.getStringExtra("filenew");
        assertTrue(out, out.matches(videoDir + "/Trim\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertEquals("h264", TestMedia.probe(out, "v:0", "codec_name"));
        assertEquals("aac", TestMedia.probe(out, "a:0", "codec_name"));
        assertEquals(seconds, TestMedia.duration(out), 0.2);
        return out;
    }

    @Test
    public void landscapeVideoPreviewsAndTrimsTheDraggedRange() throws Exception {
        Trimonly trim = open(video("wide.mp4", 320, 240, 6));
        // 4/5 of the screen's width, in the video's shape
        int width = MainActivity.screenWidth - MainActivity.screenWidth / 5;
        assertEquals(width, trim.textureView.getLayoutParams().width);
        assertEquals(width * 3 / 4, trim.textureView.getLayoutParams().height);
        assertTrue(trim.mediaPlayer.isPlaying());
        assertEquals("00:00:00", text(trim, R.id.lefttext));
        assertEquals("00:00:06", text(trim, R.id.righttext));
        // The untouched handles cover the whole clip, which the screen refuses.
        confirm(trim, "Size of original video is selected, no need to trim!");

        int duration = trim.mediaPlayer.getDuration();
        // The left handle moves to a quarter of 6 s, which is 1.5 s; the label shows 00:00:01, so
        // it drops the fraction. The preview seeks there and pauses, which is why the play button
        // shows.
        drag(trim.timelineView, 0, 0.25f);
        assertEquals("00:00:01", text(trim, R.id.lefttext));
        assertEquals(duration / 4, trim.mediaPlayer.getCurrentPosition());
        assertEquals(View.VISIBLE, trim.playButton.getVisibility());
        // The right handle moves to 0.75 of 6 s, which is 4.5 s, and the preview seeks to that
        // end.
        drag(trim.timelineView, 1, 0.75f);
        assertEquals("00:00:04", text(trim, R.id.righttext));
        assertEquals(duration * 3 / 4, trim.mediaPlayer.getCurrentPosition());
        VideoPlayerTest.click(trim.playButton);
        assertTrue(trim.mediaPlayer.isPlaying());
        assertEquals(View.GONE, trim.playButton.getVisibility());

        // With a 6000 ms clip, the expected length is 6000 * 3 / 4000 - 1 = 4.5 - 1 = 3.5 s.
        confirm(trim, null);
        // the cut starts on the key frame at 1 s, before the 1.5 s handle
        assertTrimmed(trim, duration * 3 / 4000.0 - 1);
    }

    @Test
    public void portraitVideoRefusesASmallRangeThenTrims() throws Exception {
        Trimonly trim = open(video("tall.mp4", 240, 320, 5));
        // 2/3 of the screen's height, in the video's shape
        int height = MainActivity.screenHeight - MainActivity.screenHeight / 3;
        assertEquals(height, trim.textureView.getLayoutParams().height);
        assertEquals(height * 3 / 4, trim.textureView.getLayoutParams().width);
        // The range is 0.3 to 0.6 of 5 s, which is 1.5 s to 3 s; this 1.5 s span is refused.
        drag(trim.timelineView, 0, 0.3f);
        drag(trim.timelineView, 1, 0.6f);
        confirm(trim, "Length of range selected is too small!");

        // The right handle, now at 0.6, goes back to the end; the range 1.5 s to 5 s is accepted,
        // and the cut runs from the 1 s key frame to the clip's end.
        drag(trim.timelineView, 0.6f, 1);
        assertEquals("00:00:05", text(trim, R.id.righttext));
        confirm(trim, null);
        assertTrimmed(trim, trim.mediaPlayer.getDuration() / 1000.0 - 1);
    }

    @Test
    public void opensWithoutAMobileRadioAndANewTextureLetsTheOldPlayerGo() throws Exception {
        // Clearing the mobile network's info checks that opening does not need a mobile radio.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Trimonly trim = open(video("tablet.mp4", 320, 240, 3));
        MediaPlayer first = trim.mediaPlayer;
        trim.onSurfaceTextureAvailable(new SurfaceTexture(0), MainActivity.screenWidth, MainActivity.screenHeight);
        // A second texture must release the first player (END is the state release() leaves in
        // ShadowMediaPlayer) and start a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(trim.mediaPlayer.isPlaying());
    }

    @Test
    public void aFailedWriteShowsTheErrorAndOpensNothing() throws Exception {
        final Trimonly trim = open(video("full.mp4", 320, 240, 6));
        // Selects 0 s to 3 s, so the range is not refused and a write is tried.
        drag(trim.timelineView, 0, 0.5f);
        // storage is full: each name the next minute gives is /dev/full
        long now = new Date().getTime();
        // Links the names for two seconds back to a minute ahead, since the output name depends on
        // the clock. Names use the day and a 12-hour hh-mm-ss, so the 3rd at 14:05:09 gives
        // Trim03-02-05-09.mp4. On Linux, writing to /dev/full fails with "no space left".
        for (int s = -2; s < 60; s++) {
            Date at = new Date(now + s * 1000L);
            Files.createSymbolicLink(new File(videoDir, "Trim" + new SimpleDateFormat("dd").format(at) + "-"
                    + new SimpleDateFormat("hh-mm-ss").format(at) + ".mp4").toPath(), Paths.get("/dev/full"));
        }
        confirm(trim, null);
        // The test waits for the progress dialog to close rather than for an activity, because
        // none may start.
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !trim.progressDialog.isShowing();
            }
        });
        assertNotNull(ConvertScreensTest.find(trim.getWindow().getDecorView(), "Error in trimming Video!"));
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void startBetweenKeyFramesCutsWholeFromTheKeyFrameBefore() throws Exception {
        File src = video("phone.mp4", 320, 240, 8);
        Trimonly trim = open(src);
        int duration = trim.mediaPlayer.getDuration();
        // The handles go to 0.3125 of 8 s (2.5 s, between the key frames at 2 s and 3 s) and
        // 0.8125 (6.5 s). The expected length is 6.5 - 2 = 4.5 s.
        drag(trim.timelineView, 0, 0.3125f);
        drag(trim.timelineView, 1, 0.8125f);
        confirm(trim, null);
        String out = assertTrimmed(trim, duration * 0.8125 / 1000 - 2);

        // its boxes end at the file's end
        DataInputStream in = new DataInputStream(new FileInputStream(out));
        // Walks the top-level MP4 boxes. Each starts with a 32-bit big-endian size (read unsigned
        // by the mask) and a 4-byte type. A size of 1 means a 64-bit size follows, with a 16-byte
        // header. The sizes must add up to exactly the file's length.
        long end = 0;
        while (in.available() > 0) {
            long size = in.readInt() & 0xffffffffL;
            int header = 8;
            in.readInt();
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            in.skip(size - header);
            end += size;
        }
        in.close();
        assertEquals(new File(out).length(), end);
        // every listed frame decodes, the first is the source's key frame at 2 s
        String counted = TestMedia.run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_frames,nb_read_frames", "-of", "csv=p=0", out).trim();
        assertEquals(counted.split(",")[0], counted.split(",")[1]);
        String first = TestMedia.run("ffmpeg", "-v", "error", "-i", out, "-frames:v", "1", "-an", "-f", "framemd5", "-");
        // Hashes the source's first 51 frames. The hash after the last comma is frame 51, which is
        // index 50, that is 2 s at 25 fps; it must match the output's first frame.
        String key = TestMedia.run("ffmpeg", "-v", "error", "-i", src.getPath(), "-frames:v", "51", "-an", "-f", "framemd5", "-");
        assertEquals(key.substring(key.lastIndexOf(',')), first.substring(first.lastIndexOf(',')));
        // Video and audio must end within 0.05 s of each other.
        assertEquals(Double.parseDouble(TestMedia.probe(out, "v:0", "duration")),
                Double.parseDouble(TestMedia.probe(out, "a:0", "duration")), 0.05);
    }
}
