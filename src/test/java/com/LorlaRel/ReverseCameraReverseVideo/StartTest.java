/*
 * Boots the app the way the launcher does. SplashPage runs, 3 s of main-looper time pass, and the
 * MainActivity it started is built from the same intent and screenshotted. Then each home task
 * button is checked: the file returned by the video picker must reach the right screen with the
 * right extras. A local ads server on port 8089 answers the app's ad requests for the whole test
 * and is stopped in the finally block, even when an assertion fails.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.LorlaRel.ReverseCameraReverseVideo.ui.SubActivity;
import com.LorlaRel.ReverseCameraReverseVideo.ui.VideoTrimFrag;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import adsserver.AdsServer;

/**
 * The start, as Android starts the app: ReverseVideoApp, the launcher SplashPage, after its 3 s
 * MainActivity. Leaves a screenshot of the home screen in target/home.png (the README's start
 * command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void bootsToTheHomeScreenWhoseButtonsOpenTheirTasks() throws Exception {
        HttpServer server = AdsServer.start(8089);
        try {
            Activity splash = Robolectric.buildActivity(SplashPage.class).setup().get();
            // Advances the main looper clock by 3 s so that the splash's delayed switch runs.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(splash.isFinishing());
            // the most recent first: a house ad may open on top of the home screen
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The loop drains the queue and keeps the last intent it polls, which is the earliest
            // one started. For example, if the splash started MainActivity and then an ad, the
            // polls return the ad, then MainActivity, then null, so first ends as MainActivity.
            Intent first = next;
            while (next != null) {
                first = next;
                next = shadowOf(splash).getNextStartedActivity();
            }
            next = first;
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            // Built from the splash's own intent, so any extras it carried reach the home screen.
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // These static sizes are filled in while MainActivity sets up.
            assertTrue(MainActivity.screenWidth > 0 && MainActivity.screenHeight > 0);
            View root = home.getWindow().getDecorView();
            // The NATIVE graphics mode set on the class makes this draw real pixels into the
            // bitmap.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder is missing.
            FileOutputStream out = new FileOutputStream("target/home.png");
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            File video = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "src"), "home.mp4", 160, 120, 1, false);
            // subTasks and types are parallel arrays, and each type is passed as its ordinal in
            // the "taskType" extra.
            int[] subTasks = {R.id.btnReverse, R.id.btnCompress, R.id.btnVideoToAudio, R.id.btnEdit};
            VideoTrimFrag.TaskType[] types = {VideoTrimFrag.TaskType.REVERSE, VideoTrimFrag.TaskType.COMPRESS,
                    VideoTrimFrag.TaskType.AUDIO, VideoTrimFrag.TaskType.TRIM};
            for (int i = 0; i < subTasks.length; i++) {
                Intent opened = pick(home, subTasks[i], video);
                assertEquals(SubActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(video.getPath(), opened.getStringExtra("url"));
                assertEquals(types[i].ordinal(), opened.getIntExtra("taskType", -1));
                // The default is true, so this passes only if the extra is present and false.
                assertFalse(opened.getBooleanExtra("deleteVideo", true));
            }
            // These three buttons open their own screens directly, passing the path in a "path"
            // extra instead of going through SubActivity.
            Class<?>[] screens = {Trimonly.class, CompressVideo.class, Extractmusic.class};
            int[] screenTasks = {R.id.btnTrimOnly, R.id.btnCompressOnly, R.id.btnExtractMusic};
            for (int i = 0; i < screens.length; i++) {
                Intent opened = pick(home, screenTasks[i], video);
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
                assertEquals(video.getPath(), opened.getStringExtra("path"));
            }
        } finally {
            server.stop(0);
        }
    }

    /** Taps a home button, answers the video picker with the file, returns the screen it opened. */
    private static Intent pick(MainActivity home, int button, File video) {
        // The click must start the picker for a result. The shadow then feeds back the file URI,
        // and the next started activity is the task screen.
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }
}
