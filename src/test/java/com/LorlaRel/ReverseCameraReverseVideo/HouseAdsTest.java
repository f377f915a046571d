/*
 * Tests the house-ad flow against a local HTTP server. ReverseVideoApp.onCreate fetches an ad
 * check and a home-ad list into static fields. SplashPage waits three seconds and then starts
 * MainActivity, followed by either InterstitialActivity or a platform interstitial ad.
 * InterstitialActivity shows one ad image and opens that ad's store page on tap. Static state
 * outlives each test, so tearDown stops the server, resets owned products, restores
 * ApiClientFactory.baseUrl and clears homeAds. Fetches answer off the test thread, so cases poll
 * with TestMedia.await until requests or fields change.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.LorlaRel.ReverseCameraReverseVideo.Model.AdItem;
import com.LorlaRel.ReverseCameraReverseVideo.api.ApiClientFactory;
import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingHelper;
import com.LorlaRel.ReverseCameraReverseVideo.ui.InterstitialActivity;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adsserver.AdsServer;

/** House ads: the app's fetches from the ads server stand-in, SplashPage's routing, InterstitialActivity. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    /**
     * Tests call onCreate on this instance again to rerun the start-up fetches against the local
     * server.
     */
    private final ReverseVideoApp app = (ReverseVideoApp) RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler thread adds paths while the test thread reads
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final String defaultUrl = ApiClientFactory.baseUrl;
    /**
     * Volatile so the handler thread sees the value the test sets between splash runs.
     */
    private volatile boolean enabled;
    private HttpServer server;

    /** Serves this test's own ad check and two ads (images from the stand-in's data), recording each path. */
    private void serveOwnAds() throws Exception {
        // Every path other than the two JSON endpoints answers with this one PNG, so both ad
        // images decode to the same picture.
        InputStream in = AdsServer.class.getResourceAsStream("images/ad2.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies the resource into memory; the loop ends when read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) png.write(buf, 0, n);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port. It is read back into baseUrl before the handler
        // is set up, because the ad list's image URLs are built from baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ApiClientFactory.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                // /adcheck returns the enabled field as JSON. /homeads returns two ads whose image
                // URLs point back to this server under /p/.
                byte[] body = path.equals("/adcheck") ? ("{\"enabled\": " + enabled + "}").getBytes()
                        : path.equals("/homeads") ? ("[{\"imageUrl\": \"" + ApiClientFactory.baseUrl + "p/red.png\", "
                        + "\"packageName\": \"org.test.red\"}, {\"imageUrl\": \"" + ApiClientFactory.baseUrl
                        + "p/blue.png\", \"packageName\": \"org.test.blue\"}]").getBytes() : image;
                // Each body is built whole first, so its exact length is sent as the content
                // length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Called with no products, so the next test starts with nothing owned.
        BillingHelper.setOwnedForTest();
        ApiClientFactory.baseUrl = defaultUrl;
        ReverseVideoApp.homeAds = null;
    }

    private static void tap(View view) {
        view.performClick();
        // Butter Knife's debouncing click listener enables clicks again from the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SplashPage after its 3 s: the class names of what it started, oldest first. */
    private static List<String> splashOpens(Activity splash) {
        // Advances the main looper by three seconds so SplashPage's delayed routing runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        List<String> opened = new ArrayList<>();
        // Each call takes the most recently started intent, so inserting at index 0 rebuilds start
        // order.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            opened.add(0, i.getComponent().getClassName());
        }
        return opened;
    }

    private static Callable<Boolean> adCheckEnabled(final boolean expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The splash fetches the ad check itself; polling this static field shows when
                // that answer has arrived.
                return ReverseVideoApp.adCheckResponse.isEnabled() == expected;
            }
        };
    }

    @Test
    public void startFetchesOwnAdsAndSplashOpensTheHouseAdWhenEnabledElseTheInterstitial() throws Exception {
        serveOwnAds();
        app.onCreate();
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both image paths being requested proves the list was parsed and each ad's image
                // fetched.
                return requests.containsAll(Arrays.asList("/p/red.png", "/p/blue.png"));
            }
        });
        assertEquals(2, ReverseVideoApp.homeAds.size());
        assertEquals("org.test.blue", ReverseVideoApp.homeAds.get(1).getPackageName());
        assertEquals(1, app.adCount);
        // The random index must fall within the two fetched ads, 0 or 1.
        assertTrue(app.getRandomIndex() >= 0 && app.getRandomIndex() <= 1);

        enabled = true;
        Activity splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        TestMedia.await(adCheckEnabled(true));
        assertEquals(Arrays.asList(MainActivity.class.getName(), InterstitialActivity.class.getName()),
                splashOpens(splash));

        enabled = false;
        SplashPage second = Robolectric.buildActivity(SplashPage.class).setup().get();
        TestMedia.await(adCheckEnabled(false));
        final boolean[] shown = {false};
        // Set after setup but before the splash routes. onAdClosed firing shows that the splash
        // showed the platform ad when the check said disabled.
        second.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0] = true;
            }
        });
        assertEquals(Collections.singletonList(MainActivity.class.getName()), splashOpens(second));
        assertTrue(shown[0]);
    }

    @Test
    public void storedAdsFreeFlagStopsFetchesAndEveryAd() throws Exception {
        serveOwnAds();
        enabled = true;
        // the start's inventory query stores the flag from what the store owns
        BillingHelper.setOwnedForTest(ReverseVideoApp.adsFreeSku);
        app.onCreate();
        // With the flag stored, the splash builds no interstitial, homeAds stays null and no
        // request reaches the server.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("adsfree", false));
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertEquals(Collections.singletonList(MainActivity.class.getName()), splashOpens(splash));
        assertNull(splash.interstitialAd);
        assertNull(ReverseVideoApp.homeAds);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void withTheServerStoppedFetchesReportFalseAndNoHouseAdOpens() throws Exception {
        serveOwnAds();
        // Stopped before the start fetches, so baseUrl points at a closed port and every fetch
        // fails.
        server.stop(0);
        app.onCreate();
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        ItemCallback record = new ItemCallback() {
            @Override
            public void onResult(Object result) {
                results.add(result);
            }
        };
        // Each fetch reports false through its callback on failure, so two results are awaited.
        app.fetchHomeAds(record);
        app.fetchAdCheck(record);
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals(Arrays.asList((Object) false, false), results);
        // the ad screen fetched first, got nothing: it keeps its progress bar, the image does nothing
        assertEquals(View.VISIBLE, ad.findViewById(R.id.progressBar).getVisibility());
        tap(ad.findViewById(R.id.imageView));
        assertNull(((ImageView) ad.findViewById(R.id.imageView)).getDrawable());
        assertNull(shadowOf(ad).getNextStartedActivity());
        assertFalse(ad.isFinishing());

        Activity splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertEquals(Collections.singletonList(MainActivity.class.getName()), splashOpens(splash));
    }

    @Test
    public void interstitialFetchesShowsARandomAdAndItsTapOpensTheStorePage() throws Exception {
        // The packaged AdsServer serves its own list of three ads.
        server = AdsServer.start(0);
        ApiClientFactory.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app.onCreate();
        // Cleared so that the interstitial must fetch the list itself.
        ReverseVideoApp.homeAds = null;
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        final ImageView image = activity.findViewById(R.id.imageView);
        TestMedia.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals(3, ReverseVideoApp.homeAds.size());
        // The ad shown is the one at getRandomIndex(). Its tap must open that package's market
        // page and finish.
        AdItem chosen = ReverseVideoApp.homeAds.get(app.getRandomIndex());
        tap(image);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + chosen.getPackageName()), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialFallsBackToTheWebPageClosesOnTheCrossAndWithoutNetwork() {
        // A preset list skips fetching. The package name carries spaces while the expected web
        // address has none, so the screen must trim it.
        ReverseVideoApp.homeAds = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"imageUrl\": \"http://127.0.0.1:9/none.png\", \"packageName\": \" org.test.web \"}]", AdItem[].class)));
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=org.test.web");
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market intent therefore fails and only the registered web
        // intent can start.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        tap(activity.findViewById(R.id.imageView));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        // The cross finishes the screen without starting anything.
        tap(activity.findViewById(R.id.cross));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types cleared, the screen finishes during setup.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class).setup().get().isFinishing());
    }
}
