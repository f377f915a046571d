/*
 * Plays a video in a preview, lets the user pick a frame overlay and a filter overlay from two
 * horizontal lists, and on save burns those choices into a new video with ffmpeg. Metadata read in
 * onViewCreated gives the displayed video size, which sizes the preview once it is laid out and
 * picks the aspect-ratio variant of each overlay. saveVideo pauses playback, draws filter, frame
 * and, unless removed, the watermark into one bitmap at video resolution, writes it to a temporary
 * PNG and passes both paths to exportVideo. ProcessListener receives the ffmpeg callbacks,
 * forwards progress through the shared ProgressUpdater and, on success, opens the result in
 * VideoPlayer and may show an interstitial. onPause stores the playback position that onResume
 * seeks back to.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import listener.ConversionListener;
import Jni.FFmpegArgs;
import Jni.FFmpegCmd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;
import com.LorlaRel.ReverseCameraReverseVideo.VideoPlayer;
import com.LorlaRel.ReverseCameraReverseVideo.Model.FrameItem;
import com.LorlaRel.ReverseCameraReverseVideo.util.FileManager;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.LorlaRel.ReverseCameraReverseVideo.util.OverlayPresets;
import com.LorlaRel.ReverseCameraReverseVideo.adapter.FramesAdapter;
import com.LorlaRel.ReverseCameraReverseVideo.component.CustomVideoView;
import com.LorlaRel.ReverseCameraReverseVideo.component.PurchaseDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;

public class MainFrag extends Fragment {
    @BindView(R.id.flMain)
    FrameLayout flMain;
    @BindView(R.id.videoView)
    CustomVideoView videoView;
    @BindView(R.id.ivOverlay)
    ImageView ivOverlay;
    @BindView(R.id.ivFilters)
    ImageView ivFilters;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.ivProgress)
    ImageView ivProgress;
    @BindView(R.id.ivCloseWatermark)
    View ivCloseWatermark;
    @BindView(R.id.progressBarView)
    View progressBarView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvProgress)
    TextView tvProgress;
    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.watermark)
    View watermark;
    @BindView(R.id.bottomNavigationView)
    BottomNavigationView bottomNavigationView;
    InterstitialAd interstitialAd;
    /**
     * Measured size of flMain after its first layout; the bounds the video is fitted into.
     */
    private Point previewSize;
    private String videoPath;
    /**
     * Index into OverlayPresets.frames; starts at 0, so preset 0 is used until the user picks
     * another.
     */
    private int selectedFrameIndex;
    private int selectedFilterIndex;
    private int videoWidth, videoHeight, videoDuration;
    /**
     * Playback position in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int resumePosition;
    private FileManager fileHelper;
    private FramesAdapter framesAdapter;
    private FramesAdapter filtersAdapter;
    private Handler handler;
    private ProgressUpdater progressUpdater;
    private ProcessListener processListener;
    private YoYo.YoYoString watermarkAnimation;
    /**
     * Once the video is prepared, hands the player to the view, starts playback and shows the
     * right play/pause icon.
     */
    private MediaPlayer.OnPreparedListener preparedListener=new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            try {
                videoView.setMediaPlayer(player);
                videoView.start();
                updatePlayPauseIcon();
            }catch (Exception e){e.printStackTrace();}

        }
    };
    private MediaPlayer.OnCompletionListener completionListener= new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            updatePlayPauseIcon();
        }
    };

    /**
     * Returns the largest size with the content's aspect ratio that fits inside bounds. Example:
     * content 1080x1920 gives scale 0.5625; in bounds 1000x1000 the fitted height 1000 / 0.5625 =
     * 1777.8 is too tall, so height becomes 1000 and width (int)(1000 * 0.5625) = 562.
     */
    private Point fitSize(Point content, Point bounds) {
        float scale = 1f * content.x / content.y;

        int width, height;

        float fittedHeight = bounds.x / scale;
        if (fittedHeight > bounds.y) {
            height = bounds.y;
            width = (int) (height * scale);
        } else {
            width = bounds.x;
            height = (int) fittedHeight;
        }

        return new Point(width, height);
    }

    /**
     * Fills videoDuration, videoWidth and videoHeight from the file. A rotation of 90 or 270 swaps
     * width and height so they describe the picture as shown, e.g. a 1920x1080 stream rotated 90
     * becomes 1080x1920. Rotation is only read on API 17 and up; below that it stays 0.
     */
    private void readVideoMetadata() {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        videoDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        }
        if (rotation == 90 || rotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadVideo() {
        try {
           videoView.setVideoPath(videoPath);
        }catch (Exception e){Log.e("Error",e.getMessage());e.printStackTrace();}

    }

    /**
     * Does nothing for ads-free users, which leaves interstitialAd null; tryShowInterstitial
     * checks for that. Otherwise loads one ad now and another each time one is closed, so a later
     * show can find a loaded ad.
     */
    private void setupAds() {

        if (((ReverseVideoApp) getActivity().getApplicationContext()).isAdsFree()) {
            return;
        }

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.testDeviceId)).build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(MainFrag.this.getString(R.string.testDeviceId)).build();
                interstitialAd.loadAd(adRequest);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubActivity) getActivity()).getSupportActionBar().show();
        ((SubActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SubActivity) getActivity()).getSupportActionBar().setTitle(R.string.editVideos);
        ((SubActivity) getActivity()).setDoneVisible(true);
        View view = inflater.inflate(R.layout.frag_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Resizes flMain to the video's aspect ratio fitted into size; videoWidth and videoHeight must
     * already be read.
     */
    public void applyPreviewSize(Point size) {
        Point fitSize = fitSize(new Point(videoWidth, videoHeight), size);
        ViewGroup.LayoutParams lp = flMain.getLayoutParams();
        lp.width = fitSize.x;
        lp.height = fitSize.y;
        flMain.setLayoutParams(lp);
    }

    /**
     * flMain has no size until it is laid out, so the fit waits for the first global layout. The
     * listener removes itself first, so it runs once; before API 16 the older removal method has
     * to be used.
     */
    private void applyPreviewSizeWhenLaidOut(final View view) {
        if (view == null) {
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    previewSize = new Point(view.getWidth(), view.getHeight());
                    applyPreviewSize(previewSize);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written by newArguments.
        videoPath = getArguments().getString("pathVid");
        handler = new Handler();
        fileHelper = FileManager.getInstance();
        progressUpdater = new ProgressUpdater();
        processListener = new ProcessListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first: applyPreviewSize and both overlay pickers divide by videoHeight.
        readVideoMetadata();
        applyPreviewSizeWhenLaidOut(flMain);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.requestFocus();
        loadVideo();
        setupAds();

        // Every touch is consumed; on release it acts as a tap on ivPlayPause, so the
        // export-in-progress guard in onClick applies here too.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        onClick(ivPlayPause);
                        break;
                }
                return true;
            }
        });

        // Configure frames
        rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapters are made only once per fragment instance, so when the view is recreated the
        // same adapter and its selected position are reused.
        if (framesAdapter == null) {
            framesAdapter = new FramesAdapter(getActivity(), OverlayPresets.frames, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Frames 0 to 3 are free. Higher indexes need premium, and without it the
                    // purchase dialog is shown and the overlay and selection are left unchanged.
                    if ((Integer) v.getTag() > 3) {
                        if (!isPremiumUnlocked()) {
                            PurchaseDialog.getInstance().show(getActivity());
                            return;
                        }
                    }
                    // The tag holds the preset's index in OverlayPresets.frames, used by
                    // pickFrameOverlay.
                    selectedFrameIndex = (Integer) v.getTag();
                    ivOverlay.setImageResource(pickFrameOverlay());
                    framesAdapter.setSelectedPosition(selectedFrameIndex);
                }
            });
        }
        rvFrames.setAdapter(framesAdapter);


        // Configure filters
        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (filtersAdapter == null) {
            filtersAdapter = new FramesAdapter(getActivity(), OverlayPresets.filters, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the index into OverlayPresets.filters; unlike frames, every
                    // filter can be picked without premium.
                    selectedFilterIndex = (Integer) v.getTag();
                    ivFilters.setImageResource(pickFilterOverlay());
                    filtersAdapter.setSelectedPosition(selectedFilterIndex);
                }
            });
        }
        rvFilters.setAdapter(filtersAdapter);

        // Only one of the two lists is visible at a time; the selected tab decides which.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actionFrames:
                        rvFrames.setVisibility(View.VISIBLE);
                        rvFilters.setVisibility(View.GONE);
                        break;
                    case R.id.actionFilters:
                        rvFrames.setVisibility(View.GONE);
                        rvFilters.setVisibility(View.VISIBLE);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks back only if the saved position still lies within the duration, then clears it so
        // the seek happens once per pause.
        if (resumePosition != 0) {
            if (videoView.getDuration() >= resumePosition) {
                videoView.seekTo(resumePosition);
            }
            resumePosition = 0;
        }

        updatePlayPauseIcon();
        if (framesAdapter != null) {
            framesAdapter.refresh();
        }

        if (isWatermarkRemoved()) {
            watermark.setVisibility(View.GONE);
        } else {
            // Posted so the animation starts only once the view can run it. The animation repeats
            // until the watermark is removed or the screen pauses.
            ivCloseWatermark.post(new Runnable() {
                @Override
                public void run() {
                    watermarkAnimation = YoYo.with(Techniques.BounceIn)
                            .duration(500)
                            .repeat(YoYo.INFINITE)
                            .playOn(ivCloseWatermark);
                }
            });
            // The watermark stays visible until it is removed, so it appears in the preview as it
            // will in the export.
            watermark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the position so onResume() can seek back to it.
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
        if (watermarkAnimation != null) {
            watermarkAnimation.stop();
        }
    }

    /**
     * Resource 0 clears the image, so the play icon shows only while the video is paused.
     */
    private void updatePlayPauseIcon() {
        ivPlayPause.setImageResource(videoView.isPlaying() ? 0 : R.mipmap.play);
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        updatePlayPauseIcon();
    }

    /**
     * Builds the overlay image for export: a transparent ARGB bitmap at video size with the
     * filter, the frame and then the watermark drawn over each other in that order. Every layer is
     * stretched to the whole bitmap, and a resource id of 0 means that layer is skipped. inScaled
     * = false decodes resources at their stored pixel size rather than scaling them to screen
     * density.
     */
    private Bitmap renderFrameBitmap() {
        final int frameId = pickFrameOverlay();
        final int filterId = pickFilterOverlay();

        Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (filterId != 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap filterBitmap = BitmapFactory.decodeResource(getResources(), filterId, opt);
            canvas.drawBitmap(filterBitmap,
                    new Rect(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    null);
            filterBitmap.recycle();
        }

        if (frameId != 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), frameId, opt);
            canvas.drawBitmap(frameBitmap,
                    new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    null);
            frameBitmap.recycle();
        }

        if (!isWatermarkRemoved()) {
            Bitmap wmBitmap = fileHelper.viewToBitmap(watermark);
            // saveVideo hides the close icon just before this call so it is not captured with the
            // watermark view; here it is made visible again.
            ivCloseWatermark.setVisibility(View.VISIBLE);
            canvas.drawBitmap(wmBitmap,
                    new Rect(0, 0, wmBitmap.getWidth(), wmBitmap.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    null);
            wmBitmap.recycle();
        }

        return bitmap;
    }

    private boolean isWatermarkRemoved() {
        return ((ReverseVideoApp) getActivity().getApplicationContext()).isWatermarkRemoved();
    }


    // Picks the preset variant (1:1, 9:16 or 16:9) closest to the video's aspect ratio
    private int pickFrameOverlay() {
        // Chooses whichever of 1, 0.5625 and 1.7777 is closest to the ratio. Example: 1080x1920
        // gives 0.5625, so the portrait variant; 1280x720 gives 1.7778, so landscape; 1000x1000
        // keeps square. On a tie between square and portrait, e.g. ratio 0.78125, the portrait
        // check comes first and wins.
        final float frameSizeRatio = 1.f * videoWidth / videoHeight;
        final float squareSizeDiff = Math.abs(frameSizeRatio - 1);
        final float normalSizeDiff = Math.abs(frameSizeRatio - 0.5625f);
        final float bigSizeDiff = Math.abs(frameSizeRatio - 1.7777f);
        final float globalDiff = Math.min(Math.min(squareSizeDiff, normalSizeDiff), bigSizeDiff);
        final FrameItem framePreset = OverlayPresets.frames[selectedFrameIndex];
        int frameId = framePreset.squareResId;
        if (globalDiff == normalSizeDiff) frameId = framePreset.portraitResId;
        else if (globalDiff == bigSizeDiff) frameId = framePreset.landscapeResId;
        return frameId;
    }

    /**
     * Same aspect-ratio choice as pickFrameOverlay, applied to the selected filter preset.
     */
    private int pickFilterOverlay() {
        final float ratio = 1.f * videoWidth / videoHeight;
        final float squareSizeDiff = Math.abs(ratio - 1);
        final float normalSizeDiff = Math.abs(ratio - 0.5625f);
        final float bigSizeDiff = Math.abs(ratio - 1.7777f);
        final float globalDiff = Math.min(Math.min(squareSizeDiff, normalSizeDiff), bigSizeDiff);
        final FrameItem framePreset = OverlayPresets.filters[selectedFilterIndex];
        int frameId = framePreset.squareResId;
        if (globalDiff == normalSizeDiff) frameId = framePreset.portraitResId;
        else if (globalDiff == bigSizeDiff) frameId = framePreset.landscapeResId;
        return frameId;
    }

    /**
     * Shows the progress panel at 0%. A running AnimationDrawable ignores start(), so it is
     * stopped first to restart the animation from its first frame.
     */
    private void showProgress() {
        progressBarView.setVisibility(View.VISIBLE);
        updateProgress(0);
        final AnimationDrawable animationDrawable = (AnimationDrawable) ivProgress.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }

    /**
     * progress is a percentage from 0 to 100, shown on the bar and formatted into the processing
     * text.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        tvProgress.setText(String.format(getString(R.string.processing), progress));
    }

    /**
     * Both paths go into processListener before ffmpeg starts so the callbacks can delete the
     * overlay and open or delete the output. The overlay is drawn at 0:0 on every frame, and since
     * it was rendered at the video's size it covers the whole picture. Output is H.264 baseline,
     * ultrafast preset, 3000k bitrate, keyframe every 25 frames, in MP4.
     */
    public void exportVideo(String inputFilePath, String overlayPath) {
        processListener.outputPath = fileHelper.newOutputFile().getPath();
        processListener.overlayPath = overlayPath;
        showProgress();
        String[] commandArray = {"ffmpeg", "-i", inputFilePath, "-i", overlayPath, "-filter_complex", "overlay=0:0",
                "-vcodec", "libx264", "-profile:v", "baseline", "-preset", "ultrafast", "-b:v", "3000k", "-g", "25", "-f", "mp4", processListener.outputPath};
        FFmpegCmd.exec(commandArray, FFmpegArgs.getDuration(inputFilePath), processListener);
    }

    /**
     * Scans the new file through NetworkChecker and opens it in VideoPlayer with the "filenew" and
     * "value" extras. The ad then comes from the activity when adCheckResponse is enabled,
     * otherwise from this fragment's own interstitial.
     */
    private void openResult(String outputPath) {
        progressBarView.setVisibility(View.GONE);
        NetworkChecker.getInstance().scanFile(getActivity(), outputPath);
        Intent i = new Intent(getActivity(), VideoPlayer.class);
        i.putExtra("filenew", outputPath);
        i.putExtra("value", 1);
        startActivity(i);
        if (ReverseVideoApp.adCheckResponse.isEnabled()) {
            ((SubActivity) getActivity()).launchInterstitial();
        } else {
            tryShowInterstitial();
        }

    }

    /**
     * Returns true only when an ad was loaded and shown; ads-free users and a missing or
     * still-loading ad give false.
     */
    public boolean tryShowInterstitial() {
        if (((ReverseVideoApp) getActivity().getApplicationContext()).isAdsFree()) {
            return false;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Ignored while an export is already running, that is, while the progress panel is shown. The
     * temporary PNG is deleted by ProcessListener once ffmpeg finishes, whether it succeeds or
     * fails.
     */
    public void saveVideo() {
        if (progressBarView.isShown()) {
            return;
        }

        if (videoView.isPlaying()) {
            togglePlayback();
        }

        // Keeps the close icon out of the watermark image captured by renderFrameBitmap.
        ivCloseWatermark.setVisibility(View.GONE);

        Bitmap bitmap = renderFrameBitmap();
        try {
            File tempImage = File.createTempFile("img", ".png");
            fileHelper.saveBitmap(bitmap, tempImage.getPath());
            bitmap.recycle();
            exportVideo(videoPath, tempImage.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks leaving the screen while an export is running and shows a short wait message instead.
     */
    public void goBack() {
        if (progressBarView.isShown()) {
            Toast.makeText(getActivity(), R.string.pleaseWait, Toast.LENGTH_SHORT).show();
            return;
        }
        getFragmentManager().popBackStack();
    }

    public boolean isPremiumUnlocked() {
        return ((ReverseVideoApp) getActivity().getApplicationContext()).isFramesUnlocked();
    }

    /**
     * The click wiring is done by MainFrag_ViewBinding for ivPlayPause, watermark and parent. Taps
     * on the video area toggle playback unless an export is running; a tap on the watermark opens
     * the purchase dialog while it has not been removed.
     */
    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent:
            case R.id.ivPlayPause:
                if (progressBarView.isShown()) {
                    return;
                }
                togglePlayback();
                break;
            case R.id.watermark:
                if (!isWatermarkRemoved()) {
                    PurchaseDialog.getInstance().show(getActivity());
                }
                break;
        }
    }

    /**
     * Stops the player and hides the activity's done button before the view goes away.
     */
    @Override
    public void onDestroyView() {
        videoView.stopPlayback();
        ((SubActivity) getActivity()).setDoneVisible(false);
        super.onDestroyView();
    }

    /**
     * Callbacks are dropped once getActivity() returns null. Any UI work is moved onto the UI thread.
     */
    private class ProcessListener implements ConversionListener {
        /**
         * Both paths are set by exportVideo before each run, so they always refer to the latest
         * export.
         */
        private String outputPath;
        private String overlayPath;

        @Override
        public void onSuccess() {
            // the overlay image is only needed while ffmpeg runs
            fileHelper.deleteFile(overlayPath);
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarView.setVisibility(View.GONE);
                    openResult(outputPath);
                }
            });
        }

        /**
         * ffmpeg reports a fraction; values above 1 are dropped and the rest become a whole
         * percentage, e.g. 0.427 becomes 42. The one shared ProgressUpdater is reposted each time,
         * so a post that has not run yet shows the newest value when it does.
         */
        @Override
        public void onProgress(final float progress) {
            if (getActivity() == null || progress > 1f) return;
            progressUpdater.progress = (int) (100 * progress);
            getActivity().runOnUiThread(progressUpdater);
            System.out.println("Progress: " + progress);
        }

        @Override
        public void onFailure() {
            // The overlay file is deleted right away; the partial output file is deleted on the UI
            // thread along with the failure message.
            fileHelper.deleteFile(overlayPath);
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarView.setVisibility(View.GONE);
                    fileHelper.deleteFile(outputPath);
                    Toast.makeText(getActivity(), R.string.failedToCreateVideo, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reusable Runnable that carries a percentage from the ffmpeg callback thread to
     * updateProgress on the UI thread.
     */
    private class ProgressUpdater implements Runnable {
        private int progress;

        @Override
        public void run() {
            updateProgress(progress);
        }
    }

    /**
     * Returns only the arguments bundle, with the path under "pathVid", which is read back in
     * onCreate(Bundle).
     */
    public static Bundle newArguments(String videoPath) {
        Bundle args = new Bundle();
        args.putString("pathVid", videoPath);
        return args;
    }

}
