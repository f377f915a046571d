/*
 * Robolectric tests drive the compress and extract-music screens against video files generated by
 * TestMedia, then read stream fields of the outputs with TestMedia.probe. Each case builds the
 * activity with a path extra and taps the music button that starts the work. It waits with
 * TestMedia.await until the next screen starts, or until the progress dialog or a toast shows the
 * end of a failed run. The started VideoPlayer intent's "filenew" extra gives the output path.
 * Unreadable inputs are text files given a fake duration in the shadow metadata retriever, so the
 * screens pass setup and fail only while converting.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/** The Compress video and Extract music screens, each opened with the "path" extra of a real video. */
@RunWith(RobolectricTestRunner.class)
public class ConvertScreensTest {
    /**
     * Outputs go to these folders, while inputs are generated in a src folder beside them under
     * the same external-storage parent, so inputs never count as outputs.
     */
    private final File videoDir = new File(Environment.getExternalStorageDirectory(), "ReverseVideo");
    private final File musicDir = new File(Environment.getExternalStorageDirectory(), "ReverseVideo_Music");

    private static Intent withPath(File file) {
        return new Intent().putExtra("path", file.getPath());
    }

    /**
     * Failure-path poll condition: no activity starts, so the progress dialog closing is the only
     * sign that the work ended.
     */
    private static Callable<Boolean> dialogClosed(final CompressVideo activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.progressDialog.isShowing();
            }
        };
    }

    /**
     * Runs one compression on an open screen. The tap pauses playback and shows a choice list
     * whose items are zero based, so level 1 is item 0 and level 5 is item 4. The test then waits,
     * checks the player intent and the media-scanner record, and returns the renamed output.
     */
    private File compress(CompressVideo activity, int level) throws Exception {
        activity.findViewById(R.id.music).performClick();
        assertFalse(activity.videoView.isPlaying());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(level - 1);
        TestMedia.await(TestMedia.started(activity), videoDir);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("filenew"));
        assertEquals(videoDir, out.getParentFile());
        // The name is "Compress" and four dash-separated two-digit groups, e.g.
        // Compress12-05-09-33.mp4.
        assertTrue(out.getName().matches("Compress\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // The screen must hand the output to the media scanner; the shadow keeps every scanned
        // path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        // renamed, so that a second run in the same second writes a new file
        File kept = new File(out.getParentFile(), "level" + level + ".mp4");
        assertTrue(out.renameTo(kept));
        return kept;
    }

    @Test
    public void compressReencodesAtTheChosenLevel() throws Exception {
        File video = TestMedia.video(new File(videoDir.getParentFile(), "src"), "clip.mp4", 320, 240, 2, true);
        CompressVideo activity = Robolectric.buildActivity(CompressVideo.class, withPath(video)).setup().get();
        // setup() runs the activity through resume, so playback is already on before any tap.
        assertTrue(activity.videoView.isPlaying());

        // The same activity compresses twice in a row, so the screen must accept a second run
        // after the first finished.
        File level1 = compress(activity, 1);
        File level5 = compress(activity, 5);
        assertEquals("h264", TestMedia.probe(level1.getPath(), "v:0", "codec_name"));
        assertEquals("aac", TestMedia.probe(level1.getPath(), "a:0", "codec_name"));
        // The higher level must give the smaller file for the same input.
        assertTrue(level5.length() < level1.length());
    }

    @Test
    public void compressOfAnUnreadableFileClosesTheProgressAndStays() throws Exception {
        File bogus = unreadable();
        CompressVideo activity = Robolectric.buildActivity(CompressVideo.class, withPath(bogus)).setup().get();
        activity.findViewById(R.id.music).performClick();
        // Item 0 is level 1. The progress dialog must be up at once and close on failure without
        // starting the player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(activity.progressDialog.isShowing());
        TestMedia.await(dialogClosed(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void extractWritesTheSoundAsMp3() throws Exception {
        File video = TestMedia.video(new File(videoDir.getParentFile(), "src"), "tone.mp4", 160, 120, 2, true);
        Extractmusic activity = Robolectric.buildActivity(Extractmusic.class, withPath(video)).setup().get();
        activity.findViewById(R.id.music).performClick();
        TestMedia.await(TestMedia.started(activity), musicDir);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        String path = player.getStringExtra("filenew");
        assertEquals(musicDir, new File(path).getParentFile());
        assertTrue(new File(path).getName().matches("Audio\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp3"));
        assertEquals("mp3", TestMedia.probe(path, "a:0", "codec_name"));
        assertEquals("44100", TestMedia.probe(path, "a:0", "sample_rate"));
        assertEquals("2", TestMedia.probe(path, "a:0", "channels"));
        // An empty answer for the video stream type means the mp3 carries no video stream.
        assertEquals("", TestMedia.probe(path, "v", "codec_type"));
    }

    @Test
    public void extractOfAnUnreadableFileSaysItFailed() throws Exception {
        File bogus = unreadable();
        final Extractmusic activity = Robolectric.buildActivity(Extractmusic.class, withPath(bogus)).setup().get();
        activity.findViewById(R.id.music).performClick();
        // The failure shows up only as a toast, so the test polls until one exists before reading
        // its text.
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.failedToExtractMusic), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksFirstThroughTheSnackbar() throws Exception {
        File video = TestMedia.video(new File(videoDir.getParentFile(), "src"), "back.mp4", 160, 120, 1, false);
        Extractmusic activity = Robolectric.buildActivity(Extractmusic.class, withPath(video)).setup().get();
        // Back doesn't finish at once. After the looper runs, a snackbar with an OK action is
        // shown, and only tapping OK finishes the activity.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        View ok = find(activity.getWindow().getDecorView(), "OK");
        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsTheProgressLoopAndComingBackStartsIt() throws Exception {
        File video = TestMedia.video(new File(videoDir.getParentFile(), "src"), "loop.mp4", 160, 120, 1, false);
        // Both screens post progressUpdater on their handler. Pausing must remove it and resuming
        // must post it again, which hasCallbacks checks on each screen.
        ActivityController<CompressVideo> compress = Robolectric.buildActivity(CompressVideo.class, withPath(video)).setup();
        ActivityController<Extractmusic> extract = Robolectric.buildActivity(Extractmusic.class, withPath(video)).setup();
        compress.pause();
        extract.pause();
        assertFalse(compress.get().handler.hasCallbacks(compress.get().progressUpdater));
        assertFalse(extract.get().handler.hasCallbacks(extract.get().progressUpdater));
        compress.resume();
        extract.resume();
        assertTrue(compress.get().handler.hasCallbacks(compress.get().progressUpdater));
        assertTrue(extract.get().handler.hasCallbacks(extract.get().progressUpdater));
    }

    /**
     * Writes plain text into a temp .mp4 and registers a 1000 ms duration for its path with the
     * shadow retriever. Reading the duration at setup succeeds, while real decoding of the file
     * fails.
     */
    private static File unreadable() throws Exception {
        File bogus = File.createTempFile("broken", ".mp4");
        FileWriter writer = new FileWriter(bogus);
        writer.write("not a video");
        writer.close();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(bogus.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return bogus;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly.
     * It returns null when none matches, so a caller's click then fails with a
     * NullPointerException.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
