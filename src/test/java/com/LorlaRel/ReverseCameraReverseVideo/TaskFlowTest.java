/*
 * Runs each task from its home button to its output. A helper opens the task: it taps the button
 * and answers the picker with a file, then builds the SubActivity that was started. Each test sets
 * the trim range through the seek bars and presses done. It waits while the app's background work
 * runs, then checks the output with ffprobe and by sampling frame colours. Waiting registers new
 * files in ReverseVideo with the media shadows, so the app reads real duration and size for its
 * own output. The static helpers hold no state between calls, apart from clearing the home
 * screen's started-activity queue.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.LorlaRel.ReverseCameraReverseVideo.ui.MainFrag;
import com.LorlaRel.ReverseCameraReverseVideo.ui.SubActivity;
import com.LorlaRel.ReverseCameraReverseVideo.ui.VideoTrimFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Reverse, Compress, Video to audio and Edit, each from its home button through VideoTrimFrag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskFlowTest {
    /**
     * Matches the time stamp in output names: four two-digit groups and AM or PM, as in
     * "05-03-07-09-PM".
     */
    static final String STAMP = "\\d\\d-\\d\\d-\\d\\d-\\d\\d-[AP]M";

    static File dir(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Taps a home button, answers the picker with the video, builds the SubActivity it started. */
    static SubActivity open(int button, File video) {
        // Each call opens a fresh home screen, so intents from earlier calls cannot mix in.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return next(home);
    }

    /** Builds the SubActivity the home screen started last; forgets what it started before. */
    static SubActivity next(MainActivity home) {
        Intent sub = shadowOf(home).getNextStartedActivity();
        // Clearing the queue leaves no stale intent for a later lookup on the same home screen, as
        // in the camera test.
        shadowOf(home).clearNextStartedActivities();
        return Robolectric.buildActivity(SubActivity.class, sub).setup().get();
    }

    /**
     * Acts as the toolbar's done item, which starts the selected task.
     */
    static void done(SubActivity sub) {
        sub.onOptionsItemSelected(new RoboMenuItem(R.id.actionDone));
    }

    static Fragment shown(SubActivity sub) {
        return sub.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for MainFrag in the container, checks its title and done item; returns its video. */
    static String awaitEditScreen(final SubActivity sub) throws Exception {
        // ReverseVideo is passed in so that the output gets registered before MainFrag reads its
        // metadata.
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(sub) instanceof MainFrag;
            }
        }, dir("ReverseVideo"));
        assertEquals(sub.getString(R.string.editVideos), sub.getSupportActionBar().getTitle());
        // The menu is created and prepared the way the framework does it, so the visibility
        // checked is the one the edit screen sets.
        RoboMenu menu = new RoboMenu(sub);
        sub.onCreateOptionsMenu(menu);
        sub.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.actionDone).isVisible());
        return shown(sub).getArguments().getString("pathVid");
    }

    static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    static boolean working(Activity activity) {
        // isShown is true only when the view and all its ancestors are visible.
        return activity.findViewById(R.id.progressBarView).isShown();
    }

    /** Moves the trimmer's start and end bars. */
    private static void range(SubActivity sub, int startMs, int endMs) {
        // Positional lookup: the trimmer's first child is a column whose third and fourth children
        // are the start and end bars, set in milliseconds. Reordering that layout breaks this
        // helper.
        ViewGroup column = (ViewGroup) ((ViewGroup) sub.findViewById(R.id.videoTrimView)).getChildAt(0);
        ((SeekBar) column.getChildAt(2)).setProgress(startMs);
        ((SeekBar) column.getChildAt(3)).setProgress(endMs);
    }

    /** 3 s, 64x48: red the first second, green the second, blue the third. */
    private static File colours(File out, boolean withAudio) throws Exception {
        // The geq filter sets each channel to 255 only inside its own second, giving 75 frames at
        // 25 fps. The file is registered so the app reads its real duration and size.
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "nullsrc=s=64x48:r=25:d=3,format=rgb24,geq=r='255*lt(T,1)':g='255*gte(T,1)*lt(T,2)':b='255*gte(T,2)'"));
        if (withAudio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=3", "-c:a", "aac"));
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath()));
        TestMedia.run(cmd.toArray(new String[0]));
        TestMedia.register(out.getPath());
        return out;
    }

    /**
     * Samples the centre pixel. Anything not clearly one colour comes back as hex, so a failing
     * assertion shows the actual value.
     */
    private static String colour(String path, double seconds) throws Exception {
        Bitmap frame = TestMedia.frame(path, seconds);
        int p = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
        if (r > 180 && g < 80 && b < 80) return "red";
        if (g > 180 && r < 80 && b < 80) return "green";
        if (b > 180 && r < 80 && g < 80) return "blue";
        return Integer.toHexString(p);
    }

    @Test
    public void reverseOfTheWholeVideoStartsAtItsEndWithTheSoundReversedToo() throws Exception {
        SubActivity sub = open(R.id.btnReverse, colours(new File(dir("src"), "rgb.mp4"), true));
        assertEquals(sub.getString(R.string.reverse), sub.getSupportActionBar().getTitle());
        done(sub);
        String out = awaitEditScreen(sub);
        assertEquals(dir("ReverseVideo"), new File(out).getParentFile());
        assertTrue(new File(out).getName().matches("Reverse" + STAMP + "\\.mp4"));
        // Reversed, the last (blue) second comes first and the first (red) second ends the output.
        assertEquals("blue", colour(out, 0));
        assertEquals("red", colour(out, 2.9));
        assertEquals("audio", TestMedia.probe(out, "a:0", "codec_type"));
        assertEquals(3, TestMedia.duration(out), 0.2);
    }

    @Test
    public void cameraReverseOfARangeTrimsItFirstAndDeletesTheRecording() throws Exception {
        // The permission is granted so that the camera button starts the capture intent instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the recording itself, at the file name the app asked for, and returns
        // null data because the output location was given in EXTRA_OUTPUT.
        File recorded = colours(new File(dir("ReverseVideo"), target.getLastPathSegment()), false);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        SubActivity sub = next(home);

        // an empty cut keeps the recording
        range(sub, 2999, 3000);
        done(sub);
        TestMedia.await(toastShown(), dir("ReverseVideo"));
        assertTrue(recorded.exists());
        // 0 to 2000 ms keeps the red and green seconds. Reversed, the output starts green and ends
        // red, lasts 2 s, and has no audio stream because the recording had none.
        range(sub, 0, 2000);
        done(sub);
        String out = awaitEditScreen(sub);
        assertFalse(recorded.exists());
        assertEquals("green", colour(out, 0));
        assertEquals("red", colour(out, 1.9));
        assertEquals(2, TestMedia.duration(out), 0.2);
        assertEquals("", TestMedia.probe(out, "a", "codec_type"));
    }

    @Test
    public void compressAsksTheLevelAndIgnoresDoneAndBackWhileWorking() throws Exception {
        SubActivity sub = open(R.id.btnCompress, TestMedia.video(dir("src"), "clip.mp4", 160, 120, 2, true));
        done(sub);
        AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = levels.getListView();
        // Picks position 4 of the level list, which starts the work.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertTrue(working(sub));
        done(sub);
        // A second done while working opens no new dialog, so the latest dialog is still the level
        // list.
        assertSame(levels, ShadowDialog.getLatestDialog());
        sub.onBackPressed();
        assertEquals(sub.getString(R.string.pleaseWait), ShadowToast.getTextOfLatestToast());
        assertFalse(sub.isFinishing());

        String out = awaitEditScreen(sub);
        assertTrue(new File(out).getName().matches("Compress" + STAMP + "\\.mp4"));
        // x264 writes its settings into the stream: level 5 is CRF 24
        assertTrue(new String(Files.readAllBytes(new File(out).toPath()), "ISO-8859-1").contains(" crf=24.0 "));
    }

    @Test
    public void videoToAudioWritesAnMp3AndOpensThePlayer() throws Exception {
        final SubActivity sub = open(R.id.btnVideoToAudio, TestMedia.video(dir("src"), "tone.mp4", 160, 120, 2, true));
        done(sub);
        // No folder is passed, because the mp3 is checked with ffprobe and is not read through the
        // shadows.
        TestMedia.await(TestMedia.started(sub));
        Intent player = shadowOf(sub).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("filenew"));
        assertEquals(dir("ReverseVideo_Music"), out.getParentFile());
        assertTrue(out.getName().matches("Audio" + STAMP + "\\.mp3"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertEquals("mp3", TestMedia.probe(out.getPath(), "a:0", "codec_name"));
    }

    @Test
    public void editHandsOnTheTrimmedPartAndDropsAnEmptyOne() throws Exception {
        // left whole, the source goes on: EditScreenTest starts that way
        File video = TestMedia.video(dir("src"), "edit.mp4", 160, 120, 2, false);
        SubActivity empty = open(R.id.btnEdit, video);
        // A 1 ms range is too short. The app toasts, writes nothing to ReverseVideo and never
        // shows progress.
        range(empty, 1999, 2000);
        done(empty);
        TestMedia.await(toastShown(), dir("ReverseVideo"));
        assertEquals(empty.getString(R.string.videoLengthCannotBeSmaller), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir("ReverseVideo").list().length);
        assertFalse(working(empty));

        SubActivity part = open(R.id.btnEdit, video);
        // 500 to 1500 ms should give a 1 s output, within 0.2 s.
        range(part, 500, 1500);
        done(part);
        assertEquals(1, TestMedia.duration(awaitEditScreen(part)), 0.2);
    }

    @Test
    public void backBeforeStartingCancelsAndFailuresSayWhatFailed() throws Exception {
        File broken = new File(dir("src"), "broken.mp4");
        broken.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(broken);
        writer.write("not a video");
        writer.close();

        SubActivity idle = open(R.id.btnReverse, broken);
        // Back before done finishes the screen with RESULT_CANCELED.
        idle.onBackPressed();
        assertTrue(idle.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(idle).getResultCode());

        int[] buttons = {R.id.btnReverse, R.id.btnVideoToAudio};
        String[] messages = {"Something went wrong! It seems your device configuration is low to reverse the video.",
                idle.getString(R.string.failedToExtractMusic)};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing earlier toasts makes toastShown wait for this task's failure message
            // instead of returning at once.
            ShadowToast.reset();
            SubActivity sub = open(buttons[i], broken);
            done(sub);
            assertTrue(working(sub));
            TestMedia.await(toastShown());
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertFalse(working(sub));
            // After a failure, progress is hidden and the trimmer stays on screen.
            assertTrue(shown(sub) instanceof VideoTrimFrag);
        }
    }
}
