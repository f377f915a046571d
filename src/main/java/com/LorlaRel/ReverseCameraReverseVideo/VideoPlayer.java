/*
 * Shows a finished video or audio file whose path arrives in the "filenew" intent extra, loops it
 * when it is an mp4, and offers sharing through installed apps or a system chooser. onCreate must
 * call setContentView before ButterKnife.bind, because the binding looks up the rating and player
 * views that every later handler touches. A three-option rating panel shares selectedIndex between
 * onClick and updateRatingViews. Confirming a choice stores the "RateCheck" preference, and
 * updateRateLayout reads it to swap the feedback panel for a horizontal list of other apps. Banner
 * and interstitial ads are loaded on creation, the banner only when refreshAd's checks pass.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.ReverseCameraReverseVideo.Model.RateModel;
import com.LorlaRel.ReverseCameraReverseVideo.adapter.AppListAdapter;
import com.LorlaRel.ReverseCameraReverseVideo.utils.AppItemListener;
import com.LorlaRel.ReverseCameraReverseVideo.utils.ImageAnimator;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class VideoPlayer extends Activity {
    AdView adView;
    /**
     * Holds the NetworkChecker singleton; besides its network check it is used here for the
     * feedback email, the rating action and opening listed apps.
     */
    private NetworkChecker rateHelper;
    @BindView(R.id.appList)
    RecyclerView appList;
    @BindView(R.id.badImage)
    ImageView badImage;
    @BindView(R.id.badText)
    TextView badText;
    @BindView(R.id.excellentImage)
    ImageView excellentImage;
    @BindView(R.id.excellentText)
    TextView excellentText;
    @BindView(R.id.feedbackLayout)
    LinearLayout feedbackLayout;
    @BindView(R.id.goodImage)
    ImageView goodImage;
    @BindView(R.id.goodText)
    TextView goodText;
    @BindView(R.id.information1)
    TextView information1;
    @BindView(R.id.information2)
    TextView information2;
    @BindView(R.id.mSetVideo)
    FrameLayout mSetVideo;
    @BindView(R.id.mShowMusic)
    ImageView mShowMusic;
    @BindView(R.id.mVideoView)
    VideoView mVideoView;
    @BindView(R.id.moreAppsLayout)
    LinearLayout moreAppsLayout;
    @BindView(R.id.rateimage)
    ImageView rateImage;
    @BindView(R.id.rateText)
    TextView rateText;
    @BindView(R.id.rateClick)
    LinearLayout rateclick;
    /**
     * One editor from the default preferences, reused for every "RateCheck" write in onClick.
     */
    SharedPreferences.Editor prefsEditor;
    private ImageAnimator imageAnimator;


    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };


    File videoFile;
    /**
     * Path from the "filenew" extra; every share handler rebuilds a File from it, so it must point
     * into a directory the file provider exposes.
     */
    String videoPath;

    ImageView facebookButton, instagramButton, whatsappButton, emailButton, lineButton, youtubeButton, messengerButton, moreButton;
    LinearLayout mainLayout;
    private AdRequest adRequest;
    InterstitialAd interstitialAd;
    boolean isAdShown = false;
    AppListAdapter appAdapter;
    TextView pathText;
    SharedPreferences prefs;
    boolean isRated = false;
    /**
     * Chosen rating: 0 bad, 1 good, 2 excellent. It indexes the RateModel arrays and picks the
     * rateClick action; it starts at 0, but the rate button stays hidden until a rating is tapped.
     */
    int selectedIndex = 0;
    /**
     * Becomes true on the first playback completion and stays true, so onPause and onResume act on
     * the player only after one full loop.
     */
    boolean videoCompleted = false;
    /**
     * Screen width in pixels from onCreate; a third of it sizes each app list item.
     */
    int screenWidth;

    /**
     * Shows and loads the banner only when the caller asks for it, a network is available and the
     * application object reports not ads-free; any other case hides it. The AdRequest is built on
     * the first load and reused after that, and getApplicationContext must be a ReverseVideoApp or
     * the cast throws.
     */
    public void refreshAd(boolean updateAd) {
        if (updateAd && NetworkChecker.getInstance().isNetworkAvailable(this) && !((ReverseVideoApp) getApplicationContext()).isAdsFree()) {
            adView.setVisibility(View.VISIBLE);
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives clicks from the binding class for the three rating options and the rate button. A
     * rating tap records its index, re-highlights the options, reveals the info rows and loads
     * that index's title, description, icon, label and background, so each RateModel array needs
     * at least three entries; tapping good, for example, sets 1 and reads element 1 of all five
     * arrays.
     */
    @OnClick({R.id.rateClick, R.id.bad, R.id.good, R.id.excellent})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.bad:
                selectedIndex = 0;
                updateRatingViews();
                setInfoVisible(true);
                information1.setText(RateModel.infoTitles[selectedIndex]);
                information2.setText(RateModel.infoDescriptions[selectedIndex]);
                rateImage.setImageResource(RateModel.rateImages[selectedIndex]);
                rateText.setText(RateModel.rateButtonTexts[selectedIndex]);
                rateclick.setBackgroundResource(RateModel.rateBackgrounds[selectedIndex]);
                return;
            case R.id.good:
                selectedIndex = 1;
                updateRatingViews();
                setInfoVisible(true);
                information1.setText(RateModel.infoTitles[selectedIndex]);
                information2.setText(RateModel.infoDescriptions[selectedIndex]);
                rateImage.setImageResource(RateModel.rateImages[selectedIndex]);
                rateText.setText(RateModel.rateButtonTexts[selectedIndex]);
                rateclick.setBackgroundResource(RateModel.rateBackgrounds[selectedIndex]);
                return;
            case R.id.excellent:
                selectedIndex = 2;
                updateRatingViews();
                setInfoVisible(true);
                information1.setText(RateModel.infoTitles[selectedIndex]);
                information2.setText(RateModel.infoDescriptions[selectedIndex]);
                rateImage.setImageResource(RateModel.rateImages[selectedIndex]);
                rateText.setText(RateModel.rateButtonTexts[selectedIndex]);
                rateclick.setBackgroundResource(RateModel.rateBackgrounds[selectedIndex]);
                return;
            // Confirms the current choice: indexes 0 and 1 open a feedback email with different
            // body and subject text, index 2 calls rateApp, and any other value does nothing.
            case R.id.rateClick:
                switch (selectedIndex) {
                    case 0:
                        // apply updates the in-memory preferences at once, so updateRateLayout
                        // below already reads true and swaps to the app list.
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        rateHelper.sendFeedbackEmail(VideoPlayer.this, getString(R.string.app_name) + " 2.4", "Please give your suggestions, how can we improve the app..", getString(R.string.emailSupport), "Help");
                        updateRateLayout();
                        return;
                    case 1:
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        rateHelper.sendFeedbackEmail(VideoPlayer.this, getString(R.string.app_name) + " 2.4", "Please give your feedback here..", getString(R.string.emailSupport), "Suggestion");
                        updateRateLayout();
                        return;
                    case 2:
                        prefsEditor.putBoolean("RateCheck", true);
                        prefsEditor.apply();
                        rateHelper.rateApp(VideoPlayer.this);
                        updateRateLayout();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * While "RateCheck" is true the app list shows and the feedback panel hides; a missing key
     * reads as false through the default and shows the reverse.
     */
    private void updateRateLayout() {
        if (prefs.getBoolean("RateCheck", false)) {
            moreAppsLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.GONE);
            return;
        }
        moreAppsLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Because the reset runs before the switch, an earlier highlight never survives, and an index
     * outside 0 to 2 leaves all three options plain.
     */
    private void updateRatingViews() {
        // Reset every rating option, then highlight the selected one
        badImage.setImageResource(R.drawable.badsmile);
        goodImage.setImageResource(R.drawable.good);
        excellentImage.setImageResource(R.drawable.excellent);
        badText.setTextColor(ContextCompat.getColor(this, R.color.white));
        goodText.setTextColor(ContextCompat.getColor(this, R.color.white));
        excellentText.setTextColor(ContextCompat.getColor(this, R.color.white));
        switch (selectedIndex) {
            case 0:
                badImage.setImageResource(R.drawable.badsmile1);
                badText.setTextColor(ContextCompat.getColor(this, R.color.box1));
                return;
            case 1:
                goodImage.setImageResource(R.drawable.good1);
                goodText.setTextColor(ContextCompat.getColor(this, R.color.box2));
                return;
            case 2:
                excellentImage.setImageResource(R.drawable.excellent1);
                excellentText.setTextColor(ContextCompat.getColor(this, R.color.box3));
                return;
            default:
                return;
        }
    }

    /**
     * Toggles the two info rows and the rate button together; onCreate hides them so nothing can
     * be confirmed before a rating is tapped.
     */
    private void setInfoVisible(boolean visible) {
        this.information1.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.information2.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.rateclick.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps run in a fixed order: layout, binding, preferences and screen size, banner, buttons,
     * ads, video, rating panel. updateRateLayout comes after prefs is assigned because it reads
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        ButterKnife.bind(this);
        this.rateHelper = NetworkChecker.getInstance();
        this.imageAnimator = ImageAnimator.getInstance();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // widthPixels is the current display width; on a 1080-pixel-wide screen it later gives
        // 360-pixel app items.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        mainLayout = findViewById(R.id.mainlayout);
        pathText = findViewById(R.id.pathtext);
        adView = findViewById(R.id.adView);
        refreshAd(true);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        moreButton = findViewById(R.id.more);
        emailButton = findViewById(R.id.emial);
        youtubeButton = findViewById(R.id.youtube);
        messengerButton = findViewById(R.id.messenger);
        lineButton = findViewById(R.id.line);
        whatsappButton = findViewById(R.id.whatsapp);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Creates the interstitial with the unit id from resources and loads a request that
        // registers the test device id from resources.
        interstitialAd = new InterstitialAd(VideoPlayer.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build());
        // The "filenew" extra must be present, since new File throws NullPointerException on a
        // null path.
        videoPath = getIntent().getStringExtra("filenew");
        videoFile = new File(videoPath);
        // Each app button checks its target package first, shows a Snackbar on mainLayout when the
        // package is absent, and otherwise hands the video to shareToApp for that package.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.facebook.katana")) {
                    shareToApp("com.facebook.katana");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        pathText.setText(videoPath);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.instagram.android")) {
                    shareToApp("com.instagram.android");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.whatsapp")) {
                    shareToApp("com.whatsapp");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.google.android.gm")) {
                    shareToApp("com.google.android.gm");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("jp.naver.line.android")) {
                    shareToApp("jp.naver.line.android");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.google.android.youtube")) {
                    shareToApp("com.google.android.youtube");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isAppInstalled("com.facebook.orca")) {
                    shareToApp("com.facebook.orca");
                } else {
                    Snackbar.make(mainLayout, "Please Install Application", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                File file = new File(videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                // The authority is the application id plus ".myfileprovider" and must match the
                // declared provider; getUriForFile throws IllegalArgumentException when the file
                // lies outside the provider's configured paths.
                Uri uri = FileProvider.getUriForFile(VideoPlayer.this,VideoPlayer.this.getPackageName() + ".myfileprovider", file);
                // Lets the receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
        // Only mp4 files are played; anything else shows the music placeholder
        if (videoPath.substring(videoPath.lastIndexOf(".") + 1).equalsIgnoreCase("mp4")) {
            // The suffix after the last dot is compared ignoring case, so "clip.MP4" plays; a path
            // with no dot gives lastIndexOf -1, so the whole path is compared and the placeholder
            // shows.
            mVideoView.setVisibility(View.VISIBLE);
            playVideo(videoPath);
            mShowMusic.setVisibility(View.GONE);
        } else {
            mShowMusic.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
        }
        // Tapping the frame toggles the VideoView between paused and playing.
        mSetVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        updateRateLayout();
        // Each list item gets a third of the screen width. The listener receives the tapped
        // position as an Integer and opens the package at that position in RateModel.appPackages,
        // so that array must line up with appIcons and appNames.
        if (appAdapter == null) {
            this.appAdapter = new AppListAdapter(this, RateModel.appIcons, RateModel.appNames, screenWidth / 3, new AppItemListener() {
                @Override
                public void onItemClick(Object obj) {
                    rateHelper.openApp(VideoPlayer.this, RateModel.appPackages[(Integer) obj]);
                }
            });
            appList.setAdapter(appAdapter);
        } else {
            appAdapter.notifyDataSetChanged();
        }
        setInfoVisible(false);
        // The three rating icon animations start 150 ms later, when badImage's queued message runs
        // on the UI thread.
        badImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAnimator.animate(badImage, null);
                imageAnimator.animate(goodImage, null);
                imageAnimator.animate(excellentImage, null);
            }
        }, 150);

    }


    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that becomes false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads the path and starts playback at once; the completion listener starts it again, so the
     * video loops, and it marks that a completion has happened.
     */
    private void playVideo(String path) {
        mVideoView.setVideoPath(path);
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.start();
                videoCompleted = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After at least one completed loop, a stopped player is moved to the 100 ms position on
        // return; before that the player is left as it is.
        if (videoCompleted && !mVideoView.isPlaying()) {
            mVideoView.seekTo(100);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the looping video when the activity leaves the foreground, but only after the
        // first completion.
        if (videoCompleted && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    void shareToApp(String packageName) {
        File file = new File(videoPath);
        Uri uri = FileProvider.getUriForFile(this,getPackageName() + ".myfileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(packageName);
        startActivity(intent);
    }

    private View.OnClickListener instagramShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            File file = new File(videoPath);
            Uri uri = FileProvider.getUriForFile(VideoPlayer.this,getPackageName() + ".myfileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.instagram.android");
            startActivity(intent);
        }
    };
    private View.OnClickListener twitterShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            File file = new File(videoPath);
            Uri uri = FileProvider.getUriForFile(VideoPlayer.this,getPackageName() + ".myfileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.twitter.android");
            startActivity(intent);
        }
    };

   }
