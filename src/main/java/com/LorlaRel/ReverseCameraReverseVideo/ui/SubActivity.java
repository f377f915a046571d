package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hosts the task screens: VideoTrimFrag first, with the arguments this activity was started
 * with, then whatever replaceFragment puts in. The action bar's done item runs the shown
 * fragment's step; back and up go to the shown fragment.
 */
public class SubActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;

    /**
     * Whether the action bar shows the done item; the shown fragment sets it.
     */
    private boolean doneVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadInterstitial();

        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            Fragment fragment = new VideoTrimFrag();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private void loadInterstitial() {
        if (((ReverseVideoApp) getApplicationContext()).isAdsFree())
            return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Replaces the fragment in containerId with a new className fragment holding args; back
     * brings the previous one again.
     */
    public void replaceFragment(String className, int containerId, Bundle args) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows or hides the done item. A fragment sets it true when its view is made and false when
     * the view goes; a replace destroys the old view before it makes the new one.
     */
    public void setDoneVisible(boolean visible) {
        doneVisible = visible;
        invalidateOptionsMenu();
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.findItem(R.id.actionDone);
        if (doneItem != null) {
            doneItem.setVisible(doneVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDone) {
            Fragment fragment = getShownFragment();
            if (fragment instanceof VideoTrimFrag) {
                ((VideoTrimFrag) fragment).startProcessing();
            } else if (fragment instanceof MainFrag) {
                ((MainFrag) fragment).saveVideo();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getShownFragment();
        if (fragment instanceof VideoTrimFrag) {
            ((VideoTrimFrag) fragment).cancelTrimming();
        } else if (fragment instanceof MainFrag) {
            ((MainFrag) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the interstitial when it has loaded; never when ads-free. Returns whether it showed.
     */
    public boolean showInterstitialIfLoaded() {
        if (((ReverseVideoApp) getApplicationContext()).isAdsFree())
            return false;

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Opens the house ad screen when there is a network; never when ads-free. Returns whether it
     * was started.
     */
    public boolean launchInterstitial() {
        if (((ReverseVideoApp) getApplicationContext()).isAdsFree())
            return false;

        if (NetworkChecker.getInstance().isNetworkAvailable(this)) {
            startActivity(new Intent(this, InterstitialActivity.class));
            return true;
        }
        return false;
    }
}
