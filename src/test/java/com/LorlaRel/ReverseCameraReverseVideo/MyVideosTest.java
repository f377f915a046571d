/*
 * Checks the home screen's "my videos" list against three real files: a reverse output, a compress
 * output and an extracted mp3, given descending modification times. Setup writes the files before
 * MainActivity opens, so the list is built from them. The row helpers lay the RecyclerView out
 * before each lookup. The first test covers names, thumbnails, opening, sharing and deleting one
 * row. The second covers selection mode: a long press starts it, taps toggle rows, and a delete
 * icon removes every selected file.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/** My videos on the home screen, with three files named as the app's tasks name them. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    /**
     * Robolectric's external storage directory; the app's output folders are created under it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File reverse;
    private File compress;
    private File audio;
    private MainActivity home;
    private RecyclerView list;

    @Before
    public void makeFilesAndOpenHome() throws Exception {
        VideoPlayerTest.forgetProviderRoots();
        // TestMedia.video takes (dir, name, width, height, seconds, withAudio): this is a 1 s
        // landscape clip with sound, while the compress clip is portrait and silent.
        reverse = TestMedia.video(new File(root, "ReverseVideo"), "Reverse05-03-07-09-PM.mp4", 160, 120, 1, true);
        compress = TestMedia.video(new File(root, "ReverseVideo"), "Compress03-02-05-09.mp4", 120, 160, 1, false);
        audio = new File(root, "ReverseVideo_Music/Audio21-09-30-15.mp3");
        audio.getParentFile().mkdirs();
        // Unlike the two clips, the mp3 is not registered with the media shadows, so the app's
        // retriever and player have no metadata for it.
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", audio.getPath());
        // newest first: reverse, compress, audio
        reverse.setLastModified(3000000);
        compress.setLastModified(2000000);
        audio.setLastModified(1000000);
        // Opened only after the files and their dates exist, because the assertions that follow
        // expect the list to hold all three right away.
        home = TrimonlyTest.home();
        list = home.findViewById(R.id.rvMyVideos);
    }

    private View row(int position) {
        // Rows have view holders only once the list is laid out, and a 1000-pixel height fits all
        // three rows; without this step findViewHolderForAdapterPosition could return null.
        VideoPlayerTest.layout(list, 400, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * A hidden counter reads as the empty string, so tests can compare with "" to mean that
     * nothing is selected.
     */
    private String selected() {
        TextView text = home.findViewById(R.id.tvSelected);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /**
     * A row counts as selected when its view_alpha overlay is visible.
     */
    private boolean marked(int position) {
        return row(position).findViewById(R.id.view_alpha).getVisibility() == View.VISIBLE;
    }

    @Test
    public void filesShowWithThumbnailAndNameThenOpenShareAndDelete() throws Exception {
        // Names are shown without their extension, in newest-first order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Reverse05-03-07-09-PM", name(0));
        assertEquals("Compress03-02-05-09", name(1));
        assertEquals("Audio21-09-30-15", name(2));
        // Thumbnails load asynchronously, so this polls while idling the main looper. Only the two
        // video rows are waited on, not the mp3 row.
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) row(0).findViewById(R.id.img)).getDrawable() != null
                        && ((ImageView) row(1).findViewById(R.id.img)).getDrawable() != null;
            }
        });

        // Outside selection mode, a tap opens VideoPlayer with the file path in the "filenew"
        // extra.
        VideoPlayerTest.click(row(1));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(compress.getPath(), open.getStringExtra("filenew"));

        VideoPlayerTest.click(row(2).findViewById(R.id.ivShare));
        Intent send = VideoPlayerTest.sent(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mp3 is shared as a content URI from the app's provider, under the
        // "reverse_video_music/" path followed by the file name.
        assertEquals(VideoPlayerTest.PROVIDER + "reverse_video_music/" + audio.getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Deleting row 0 removes its file, and the list shifts so that Compress moves up to
        // position 0.
        VideoPlayerTest.click(row(0).findViewById(R.id.ivDelete));
        assertFalse(reverse.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Compress03-02-05-09", name(0));
    }

    @Test
    public void longPressSelectsTapTogglesAndDeleteRemovesTheSelection() throws Exception {
        assertEquals("", selected());
        // performLongClick returns true only when the long press was handled; here it also enters
        // selection mode and marks the row.
        assertTrue(row(0).performLongClick());
        assertTrue(marked(0));
        assertEquals("1 selected", selected());
        // Once selection mode is on, a tap toggles the row instead of opening it.
        VideoPlayerTest.click(row(2));
        assertTrue(marked(2));
        assertEquals("2 selected", selected());
        VideoPlayerTest.click(row(0));
        assertFalse(marked(0));
        assertEquals("1 selected", selected());
        VideoPlayerTest.click(row(0));
        assertEquals("2 selected", selected());
        // None of the long presses or taps above started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The delete icon is on row 1, which is not selected, yet the selected rows 0 and 2 are
        // the ones removed and the compress file survives.
        VideoPlayerTest.click(row(1).findViewById(R.id.ivDelete));
        assertFalse(reverse.exists());
        assertFalse(audio.exists());
        assertTrue(compress.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // After the delete the selection is cleared, so the remaining row is unmarked and the
        // counter is hidden.
        assertFalse(marked(0));
        assertEquals("", selected());
    }
}
