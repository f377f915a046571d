/*
 * Shows a full-screen house ad picked at random from the application's shared ad list, fetching
 * that list first if it is empty. Without mobile or Wi-Fi connectivity, it closes immediately.
 * Tapping the image opens the advertised package's store page and closes the screen; the cross
 * closes it without that step. Both taps reach onClick through the view-binding class.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.ReverseCameraReverseVideo.ItemCallback;
import com.LorlaRel.ReverseCameraReverseVideo.Model.AdItem;
import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class InterstitialActivity extends AppCompatActivity {
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.imageView)
    ImageView imageView;

    /**
     * Stays null until an ad has been picked, either right away or after the fetch succeeds.
     */
    AdItem ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide animation for entering; onPause applies the same pair when the activity finishes.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim
                .slide_out_right);
        setContentView(R.layout.ad_activity);
        ButterKnife.bind(this);
        progressBar.setVisibility(View.VISIBLE);
        loadAd();
    }

    private void loadAd() {
        if (isNetworkAvailable()) {
            if ((ReverseVideoApp.homeAds != null) && (ReverseVideoApp.homeAds.size() > 0)) {
                ReverseVideoApp app = (ReverseVideoApp)getApplication();
                // pickRandomAd must run before getRandomIndex is read, so that the index matches
                // the freshly picked ad.
                app.pickRandomAd();
                ad = ReverseVideoApp.homeAds.get(app.getRandomIndex());
                // The image is cached on disk with Glide's ALL strategy, so a repeat showing of
                // the same ad can skip the network.
                Glide.with(this).load(Uri.parse(ad.getImageUrl())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
            } else {
                ReverseVideoApp app = (ReverseVideoApp)getApplication();
                // If the fetch reports false, no ad is chosen, ad stays null, and taps on the
                // image are ignored.
                app.fetchHomeAds(new ItemCallback() {
                    @Override
                    public void onResult(Object result) {
                        boolean isSuccessful = (boolean) result;
                        if (isSuccessful) {
                            ReverseVideoApp app = (ReverseVideoApp) getApplication();
                            app.pickRandomAd();
                            ad = ReverseVideoApp.homeAds.get(app.getRandomIndex());
                            Glide.with(InterstitialActivity.this).load(Uri.parse(ad.getImageUrl())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
                        }
                    }
                });
            }
        } else {
            // With no connection, there is nothing to load, so the screen closes straight away.
            onBackPressed();
        }
    }

    @OnClick({R.id.imageView, R.id.cross})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.cross:
                onBackPressed();
                break;
            case R.id.imageView:
                // Guards against a tap before an ad has loaded or after a failed fetch.
                if (ad == null) return;
                openStore(this, ad.getPackageName().trim());
                onBackPressed();
                break;
        }
    }

    public void openStore(Context context, String id) {
        try {
            // The market: scheme opens the installed store app; if no activity can handle it, the
            // catch falls back to the store's web page for the same id.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id));
            context.startActivity(storeIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs the slide animation only when the activity is really closing, not when it is merely
        // paused.
        if (isFinishing()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim
                    .slide_out_right);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Since && binds tighter than ||, this reads (mobile present and connected) or (Wi-Fi
        // present and connected); for example, mobile absent with Wi-Fi connected gives true.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State
                .CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State
                .CONNECTED;
    }
}
