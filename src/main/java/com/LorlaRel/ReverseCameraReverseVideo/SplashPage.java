/*
 * Shows a full-screen splash image for three seconds, then opens MainActivity and finishes. While
 * the splash is up, it loads an interstitial and refreshes the app-wide ad check, and both steps
 * are skipped for ads-free users. When the delay ends, an enabled ad check launches
 * InterstitialActivity if the network is up; otherwise the preloaded interstitial is shown if it
 * is ready.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.LorlaRel.ReverseCameraReverseVideo.ui.InterstitialActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashPage extends Activity {

    private final int delayMillis=3000;

    InterstitialAd interstitialAd;

    /**
     * A successful fetch has already stored the body in adCheckResponse. On failure the stored
     * check is disabled, unless it is null, in which case the later null test also treats it as
     * disabled.
     */
    private void showSplashAd() {


        if (getApplicationContext() != null) {

            ReverseVideoApp rvApp = (ReverseVideoApp) (getApplication());

            if (rvApp.isAdsFree())
                return;

        }


        if (NetworkChecker.getInstance().isNetworkAvailable(this) && getApplicationContext() != null) {

            ReverseVideoApp rvApp = (ReverseVideoApp) (getApplication());

            rvApp.fetchAdCheck(new ItemCallback() {
                @Override
                public void onResult(Object added) {

                    if (!(Boolean) added && ReverseVideoApp.adCheckResponse != null) {
                        ReverseVideoApp.adCheckResponse.setEnabled(false);


                    }

                }

            });
        }


    }

    private void loadInterstitial() {

        if (getApplicationContext() != null) {

            ReverseVideoApp rvApp = (ReverseVideoApp) (getApplicationContext());

            if (rvApp.isAdsFree())
                return;

        }




        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getResources().getString( R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Reloading after close keeps an interstitial ready for the next show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Returns true only when an ad was actually shown; ads-free users and ads not yet loaded
     * return false.
     */
    public boolean showInterstitialIfLoaded() {
        // Show the ad if it's ready.

        if (getApplicationContext() != null) {

            ReverseVideoApp rvApp = (ReverseVideoApp) (getApplicationContext());

            if (rvApp.isAdsFree())
                return false;

        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

            return true;
        }


        return false;




    }

    public boolean startInterstitialActivity() {

        if (getApplicationContext() != null) {

            ReverseVideoApp rvApp = (ReverseVideoApp) (getApplicationContext());

            if (rvApp.isAdsFree())
                return false;

        }

        // Without a network the activity is not started and false is returned.
        if (NetworkChecker.getInstance().isNetworkAvailable(this)) {
            startActivity(new Intent(this, InterstitialActivity.class));
            return true;
        } else return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView v = new ImageView(this);
        v.setImageResource(R.drawable.splash_new);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(v);

        loadInterstitial();
         showSplashAd();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // isDestroyed exists only from API 17, so on older devices this guard is skipped
                // and navigation always proceeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {


                    return;
                }

                // MainActivity is started and the splash finished before either ad is shown, so
                // the ad appears over the main screen.
                Intent i = new Intent(SplashPage.this, MainActivity.class);
                startActivity(i);
                finish();


                // The ad check decides which ad path runs, and a null or disabled check falls back
                // to the loaded interstitial.
                if (ReverseVideoApp.adCheckResponse!=null&&ReverseVideoApp.adCheckResponse.isEnabled()){
                    startInterstitialActivity();

                }
                else showInterstitialIfLoaded();



            }
        }, delayMillis);


    }


}
