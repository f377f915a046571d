/*
 * Robolectric tests for VideoPlayer, the screen opened with a "filenew" path extra. Before each
 * test, FileProvider's static root cache is cleared and a fresh 160x120 clip is written to the
 * ReverseVideo folder, so shared URIs resolve against the current storage. The tests cover
 * tap-to-pause and looping, the audio-only layout, share buttons that check for installed
 * packages, the rating panel that writes "RateCheck", the more-apps list, and banner visibility.
 * The static helpers click, layout and sent are package-visible, and TrimonlyTest uses click.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.LorlaRel.ReverseCameraReverseVideo.Model.RateModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The player every task ends in, opened with "filenew" on files in the app's folders. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Prefix of the content URIs expected from the file provider. A URI is this prefix, then the
     * provider's path name, then the file name, for example PROVIDER +
     * "reverse_video/Reverse05-03-07-09-PM.mp4".
     */
    static final String PROVIDER = "content://com.LorlaRel.ReverseCameraReverseVideo.myfileprovider/";
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Cast so the banner test can call setAdsFree.
     */
    private final ReverseVideoApp app = (ReverseVideoApp) RuntimeEnvironment.getApplication();
    /**
     * Lets tests install packages and register resolvable activities, which the share, store and
     * launcher paths query.
     */
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    /**
     * Default preferences, where the player stores "RateCheck".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private File video;

    /** FileProvider keeps its roots in a static map that outlives each test's storage folder. */
    static void forgetProviderRoots() throws Exception {
        // Reads a private static field by reflection, so get(null) needs no instance; a missing
        // field throws NoSuchFieldException here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void makeVideo() throws Exception {
        forgetProviderRoots();
        video = TestMedia.video(new File(root, "ReverseVideo"), "Reverse05-03-07-09-PM.mp4", 160, 120, 2, true);
    }

    private VideoPlayer open(File file) {
        // Each call builds a new activity through its full lifecycle, with only the path extra.
        return Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtra("filenew", file.getPath())).setup().get();
    }

    static void click(View view) {
        // Idles the main looper so work posted by the click has run before asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * EXACTLY measure specs and a layout at the origin give the view exactly w by h pixels without
     * a window, so a RecyclerView can bind its rows.
     */
    static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * Unwraps a chooser and requires its inner intent to grant read access to the shared URI.
     */
    static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    private static int resId(ImageView view) {
        // The resource id the drawable was loaded from, which tells which icon is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * An activity entry naming a package and class; once registered with addResolveInfoForIntent,
     * intent queries resolve to it.
     */
    private static ResolveInfo answer(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    /**
     * 360 by 640 dp at xhdpi (2 px per dp) is 720 by 1280 px, so a 50 dp banner is 100 px and 192
     * px is 96 dp.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mp4PlaysLoopsAndPausesOnTapMp3ShowsMusic() throws Exception {
        VideoPlayer player = open(video);
        // on a phone-sized screen the video area keeps the free height above a 50 dp banner
        assertEquals(100, player.adView.getHeight());
        assertTrue(player.mSetVideo.getHeight() > 1280 / 3);
        assertEquals(View.GONE, player.mShowMusic.getVisibility());
        assertEquals(video.getPath(), shadowOf(player.mVideoView).getVideoPath());
        assertTrue(player.mVideoView.isPlaying());
        click(player.mSetVideo);
        assertFalse(player.mVideoView.isPlaying());
        click(player.mSetVideo);
        assertTrue(player.mVideoView.isPlaying());
        // the clip ended: completion starts it again
        player.mVideoView.pause();
        // Calls the completion listener directly, with a null player, as if the clip had ended.
        shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.mVideoView.isPlaying());
        click(player.findViewById(R.id.back));
        assertTrue(player.isFinishing());

        // Audio files sit in ReverseVideo_Music; their URI uses the reverse_video_music path name.
        File music = new File(root, "ReverseVideo_Music/Audio21-09-30-15.mp3");
        music.getParentFile().mkdirs();
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", music.getPath());
        player = open(music);
        assertEquals(View.VISIBLE, player.mShowMusic.getVisibility());
        assertEquals(View.GONE, player.mVideoView.getVisibility());
        assertEquals(192, player.mShowMusic.getHeight());
        assertFalse(player.mVideoView.isPlaying());
        click(player.findViewById(R.id.more));
        Intent send = sent(shadowOf(player).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PROVIDER + "reverse_video_music/" + music.getName(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareButtonsSendToTheirAppOnlyWhenInstalled() throws Exception {
        VideoPlayer player = open(video);
        int[] ids = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.emial, R.id.line, R.id.youtube, R.id.messenger};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.google.android.gm",
                "jp.naver.line.android", "com.google.android.youtube", "com.facebook.orca"};
        // With none of the packages installed, every button starts nothing, and the "Please
        // Install Application" message is expected.
        for (int id : ids) {
            click(player.findViewById(id));
            assertNull(shadowOf(player).getNextStartedActivity());
        }
        assertNotNull(ConvertScreensTest.find(player.getWindow().getDecorView(), "Please Install Application"));
        // Packages are installed one at a time in step with ids, so each click is checked against
        // the package just added.
        for (int i = 0; i < ids.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i];
            packages.installPackage(info);
            click(player.findViewById(ids[i]));
            Intent send = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(PROVIDER + "reverse_video/" + video.getName(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void ratingChoicesHighlightAndExcellentOpensTheStorePage() throws Exception {
        VideoPlayer player = open(video);
        assertEquals(View.GONE, player.rateclick.getVisibility());
        int[] choices = {R.id.bad, R.id.good, R.id.excellent};
        ImageView[] icons = {player.badImage, player.goodImage, player.excellentImage};
        TextView[] texts = {player.badText, player.goodText, player.excellentText};
        int[] plain = {R.drawable.badsmile, R.drawable.good, R.drawable.excellent};
        int[] chosen = {R.drawable.badsmile1, R.drawable.good1, R.drawable.excellent1};
        int[] colours = {R.color.box1, R.color.box2, R.color.box3};
        // After each choice, only that choice's icon uses its "1" drawable and its own colour,
        // while the other two revert to plain icons and white text. The panel's texts come from
        // the RateModel arrays at the same index.
        for (int c = 0; c < 3; c++) {
            click(player.findViewById(choices[c]));
            for (int i = 0; i < 3; i++) {
                assertEquals(i == c ? chosen[i] : plain[i], resId(icons[i]));
                assertEquals(app.getColor(i == c ? colours[i] : R.color.white), texts[i].getCurrentTextColor());
            }
            assertEquals(RateModel.infoTitles[c], player.information1.getText().toString());
            assertEquals(RateModel.infoDescriptions[c], player.information2.getText().toString());
            assertEquals(RateModel.rateButtonTexts[c], player.rateText.getText().toString());
            assertEquals(View.VISIBLE, player.rateclick.getVisibility());
        }
        // no store app answers market:, only a browser
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        packages.addResolveInfoForIntent(web, answer("browser", "Browser"));
        click(player.rateclick);
        assertEquals(web.getData(), shadowOf(player).getNextStartedActivity().getData());
        // Rating marks RateCheck, and the panel switches from feedback to the more-apps row.
        assertTrue(prefs.getBoolean("RateCheck", false));
        assertEquals(View.GONE, player.feedbackLayout.getVisibility());
        assertEquals(View.VISIBLE, player.moreAppsLayout.getVisibility());
    }

    @Test
    public void badOrGoodMailsSupportThenMoreAppsOpenAppOrStore() throws Exception {
        for (int choice : new int[]{R.id.bad, R.id.good}) {
            // Clearing preferences removes RateCheck, so each run shows the feedback panel again.
            prefs.edit().clear().commit();
            VideoPlayer player = open(video);
            click(player.findViewById(choice));
            click(player.rateclick);
            // The rate button starts a chooser whose inner intent is a mailto to the support
            // address.
            Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:" + app.getString(R.string.emailSupport), mail.getDataString());
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.app_name)));
            assertTrue(prefs.getBoolean("RateCheck", false));
        }
        // the next opening shows the more-apps row at once
        VideoPlayer player = open(video);
        assertEquals(View.GONE, player.feedbackLayout.getVisibility());
        assertEquals(View.VISIBLE, player.moreAppsLayout.getVisibility());
        String installed = RateModel.appPackages[0];
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(installed), answer(installed, installed + ".Main"));
        // The 1000x300 px layout must bind a row for every app, which the child count checks.
        layout(player.appList, 1000, 300);
        assertEquals(RateModel.appNames.length, player.appList.getChildCount());
        for (int i = 0; i < RateModel.appNames.length; i++) {
            View item = player.appList.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(RateModel.appNames[i], ((TextView) item.findViewById(R.id.text)).getText().toString());
            assertEquals(RateModel.appIcons[i], resId((ImageView) item.findViewById(R.id.iv_water_fame_item)));
            click(item);
            Intent started = shadowOf(player).getNextStartedActivity();
            if (i == 0) {
                assertEquals(installed + ".Main", started.getComponent().getClassName());
            } else {
                assertEquals("market://details?id=" + RateModel.appPackages[i], started.getDataString());
            }
        }
    }

    @Test
    public void bannerShowsOnlyWithNetworkAndWithoutAdsFree() throws Exception {
        assertEquals(View.VISIBLE, open(video).adView.getVisibility());
        // Ads-free hides the banner even with a network present.
        app.setAdsFree(true);
        assertEquals(View.GONE, open(video).adView.getVisibility());
        // Ads-free is reset first, so the last case depends only on there being no active network.
        app.setAdsFree(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open(video).adView.getVisibility());
    }
}
