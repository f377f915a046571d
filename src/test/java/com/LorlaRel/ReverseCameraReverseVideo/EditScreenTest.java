/*
 * Robolectric tests of the edit screen with native graphics: playback toggling, picking frames and
 * filters by list row, the premium and watermark dialogs, and export. TaskFlowTest's helpers open
 * SubActivity, press done and report whether work is running. export() waits for the started
 * VideoPlayer and checks the output folder and the media scan. The first frame of the output is
 * then sampled at its left edge to prove the chosen frame was drawn into the video: red for the
 * Red frame and blue for the Blue one.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static com.LorlaRel.ReverseCameraReverseVideo.TaskFlowTest.dir;
import static com.LorlaRel.ReverseCameraReverseVideo.TaskFlowTest.done;
import static com.LorlaRel.ReverseCameraReverseVideo.TaskFlowTest.working;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorlaRel.ReverseCameraReverseVideo.ui.SubActivity;
import com.LorlaRel.ReverseCameraReverseVideo.util.OverlayPresets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The edit screen (MainFrag), opened from the home screen's Edit with the whole video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    /**
     * Set by edit(); every helper below reads the screen through it.
     */
    private SubActivity sub;

    /**
     * One done press moves the opened task on to the edit screen, which must then report this
     * video's path.
     */
    private void edit(File video) throws Exception {
        sub = TaskFlowTest.open(R.id.btnEdit, video);
        done(sub);
        assertEquals(video.getPath(), TaskFlowTest.awaitEditScreen(sub));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls first because a RecyclerView binds only rows near the visible ones; for an unbound
     * row findViewHolderForAdapterPosition would return null.
     */
    private View row(int id, int position) {
        RecyclerView list = (RecyclerView) sub.findViewById(id);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Uses the shadow drawable to tell which resource id the ImageView's drawable was created
     * from, for comparison with OverlayPresets entries.
     */
    private int overlayRes(int id) {
        return shadowOf(((ImageView) sub.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Done, then waits for the player; returns the exported file after checking how it was told. */
    private String export() throws Exception {
        // Callers have already pressed done once to pause, so this press starts the export.
        done(sub);
        assertTrue(working(sub));
        TestMedia.await(TestMedia.started(sub));
        Intent player = shadowOf(sub).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        String out = player.getStringExtra("filenew");
        assertEquals(dir("ReverseVideo"), new File(out).getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
        assertFalse(working(sub));
        return out;
    }

    /** The pixel at the left edge, half way down, of the export's first frame. */
    private static int edge(String out) throws Exception {
        Bitmap frame = TestMedia.frame(out, 0);
        return frame.getPixel(2, frame.getHeight() / 2);
    }

    /**
     * Counts entries in the JVM temp folder, so the test can check that the export step writes
     * exactly one new file there.
     */
    private static int tempImages() {
        return new File(System.getProperty("java.io.tmpdir")).list().length;
    }

    @Test
    public void landscapeVideoPlaysTakesAFrameAndAFilterAndExportsThem() throws Exception {
        edit(TestMedia.video(dir("src"), "wide.mp4", 320, 180, 2, true));
        VideoView video = (VideoView) sub.findViewById(R.id.videoView);
        // the platform's player reports it is ready
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        // A touch-up on the video pauses it, and the play/pause button resumes it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(video.isPlaying());
        sub.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(video.isPlaying());

        row(R.id.rvFrames, 1).performClick();
        assertEquals(OverlayPresets.frames[1].landscapeResId, overlayRes(R.id.ivOverlay));
        // The selected row gets a foreground highlight. A declined premium pick must leave frame 1
        // applied and row 4 without a highlight.
        assertNotNull(row(R.id.rvFrames, 1).getForeground());
        assertEquals(View.GONE, row(R.id.rvFrames, 3).findViewById(R.id.ivPro).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.rvFrames, 4).findViewById(R.id.ivPro).getVisibility());
        row(R.id.rvFrames, 4).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        purchase.dismiss();
        assertEquals(OverlayPresets.frames[1].landscapeResId, overlayRes(R.id.ivOverlay));
        assertNull(row(R.id.rvFrames, 4).getForeground());

        // Switching to filters hides the frame list and shows the filter list in its place.
        sub.findViewById(R.id.actionFilters).performClick();
        assertEquals(View.GONE, sub.findViewById(R.id.rvFrames).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.rvFilters).getVisibility());
        row(R.id.rvFilters, 1).performClick();
        assertEquals(OverlayPresets.filters[1].landscapeResId, overlayRes(R.id.ivFilters));

        View watermark = sub.findViewById(R.id.watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        watermark.performClick();
        // The watermark opens a new dialog, not the purchase dialog dismissed above.
        assertNotSame(purchase, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The first done only pauses playback. The second adds one temp file and starts the
        // export, and during it back only shows the please-wait toast.
        int images = tempImages();
        done(sub);
        assertFalse(video.isPlaying());
        done(sub);
        assertEquals(images + 1, tempImages());
        sub.onBackPressed();
        assertEquals(sub.getString(R.string.pleaseWait), ShadowToast.getTextOfLatestToast());
        String out = export();
        assertTrue(new File(out).getName().matches("Video" + TaskFlowTest.STAMP + "\\.mp4"));
        assertEquals("320", TestMedia.probe(out, "v:0", "width"));
        int edge = edge(out);
        // Left edge of the Red frame: red above 180, green and blue below 90. The hex value is the
        // failure message.
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 180 && Color.green(edge) < 90 && Color.blue(edge) < 90);
    }

    @Test
    public void portraitVideoGetsThePortraitOverlaysAndNoWatermarkOnceRemoved() throws Exception {
        ((ReverseVideoApp) RuntimeEnvironment.getApplication()).setWatermarkFree(true);
        edit(TestMedia.video(dir("src"), "tall.mp4", 180, 320, 2, false));
        assertEquals(View.GONE, sub.findViewById(R.id.watermark).getVisibility());
        row(R.id.rvFrames, 3).performClick();
        assertEquals(OverlayPresets.frames[3].portraitResId, overlayRes(R.id.ivOverlay));
        sub.findViewById(R.id.actionFilters).performClick();
        row(R.id.rvFilters, 2).performClick();
        assertEquals(OverlayPresets.filters[2].portraitResId, overlayRes(R.id.ivFilters));

        String out = export();
        // Portrait output keeps 320 as its height, the input's long side.
        assertEquals("320", TestMedia.probe(out, "v:0", "height"));
        int edge = edge(out);
        // Blue frame: blue above 180 and red below 90 at the left edge.
        assertTrue(Integer.toHexString(edge), Color.blue(edge) > 180 && Color.red(edge) < 90);
    }

    @Test
    public void failedExportRemovesThePartialFileAndSaysSo() throws Exception {
        // x264 can't write an odd width: ffmpeg opens the output, then fails
        File odd = new File(dir("src"), "odd.mp4");
        // Built directly with ffmpeg rather than TestMedia.video, because the odd size and pixel
        // format are what make the export fail.
        odd.getParentFile().mkdirs();
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=161x91:duration=1",
                "-c:v", "libx264", "-pix_fmt", "yuv444p", odd.getPath());
        TestMedia.register(odd.getPath());
        edit(odd);
        done(sub);
        TestMedia.await(TaskFlowTest.toastShown());
        assertEquals(sub.getString(R.string.failedToCreateVideo), ShadowToast.getTextOfLatestToast());
        // The ReverseVideo folder must be empty afterwards: the partial output the encoder opened
        // was deleted.
        assertEquals(0, dir("ReverseVideo").list().length);
        assertFalse(working(sub));
        assertNull(shadowOf(sub).getNextStartedActivity());
    }
}
