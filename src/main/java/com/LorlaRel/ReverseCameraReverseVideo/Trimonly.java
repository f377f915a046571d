/*
 * Previews a video chosen elsewhere on a TextureView and lets the user pick a range on a timeline.
 * It then writes that range as a new MP4 with mp4parser on a background task and opens the result
 * in VideoPlayer. onCreate reads the "path" extra, sizes the preview and wires the timeline
 * delegate, which pauses, seeks and stores startTime and endTime in milliseconds. The texture's
 * surface callback builds the MediaPlayer and starts playback with a 50 ms seek bar loop. The
 * confirm button checks the range and runs TrimTask, which calls trimVideo with seconds. trimVideo
 * leaves its data source and output stream in fields that TrimTask closes afterwards.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorlaRel.ReverseCameraReverseVideo.Model.VideoTimelineView;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementing SurfaceTextureListener lets the TextureView drive player creation; the
 * View.OnClickListener method here does nothing, since each button gets its own anonymous listener
 * in onCreate.
 */
public class Trimonly extends Activity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    MediaPlayer mediaPlayer;
    String videoPath;
    ImageView playButton;
    /**
     * Set whenever this activity pauses playback itself (handle drag, confirm, onPause, opening
     * the player), so that onResume starts it again.
     */
    boolean pausedForResume = false;
    int videoWidth;
    int videoHeight;
    TextureView textureView;
    int maxWidth;
    int maxHeight;
    String outputPath = null;
    int scaledWidth;
    int scaledHeight;
    InterstitialAd interstitialAd;
    int defaultSize = 50;
    /**
     * Both are milliseconds, derived from timeline progress times duration; TrimTask divides them
     * by 1000 before trimVideo.
     */
    float startTime;
    float endTime;
    /**
     * While true and the player is playing, updateProgress keeps rescheduling itself; clearing it
     * ends the seek bar loop.
     */
    boolean playing = false;
    TextView startTimeText;
    TextView endTimeText;
    /**
     * Full length of the source in milliseconds, used to map timeline progress in 0..1 to a time.
     */
    int duration;
    Runnable progressRunnable;
    Handler handler;
    SeekBar seekBar;
    ProgressDialog progressDialog;
    VideoTimelineView timelineView;
    File outputFolder;
    private String outputDir;
    ImageView backButton;
    ImageView confirmButton;
    boolean isOnline = false;

    /**
     * Opened in trimVideo on the worker thread and closed by TrimTask in onPostExecute on the UI
     * thread, after the container has been written.
     */
    private FileDataSourceImpl dataSource = null;
    private FileOutputStream outputStream = null;
    private WritableByteChannel outputChannel = null;

    // startTime and endTime are in seconds
    private Void trimVideo(String src, String dst, double startTime, double endTime) {
        Movie movie = null;
        try {
            dataSource = new FileDataSourceImpl(src);
            movie = MovieCreator.build(dataSource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        // remove all tracks we will create new tracks from the old

        for (Track track : tracks) {
            if (track.getSyncSamples() != null) {
                // startTime moves back to the last key frame at or before it (sync samples count
                // from 1), timed the way the crop loop below times its samples.
                double syncTime = 0;
                // Stays 0 if no sync sample starts at or before startTime.
                double keyTime = 0;
                int sample = 0;
                for (long syncSample : track.getSyncSamples()) {
                    // sample carries over between sync samples, so each duration is summed once
                    // and syncTime is the start of zero-based sample syncSample - 1. Sync samples
                    // 1 and 31 at 1001/30000 give times 0 and 1.001 s; a 1.5 s start becomes 1.001
                    // s.
                    for (; sample < syncSample - 1; sample++) {
                        syncTime += (double) track.getSampleDurations()[sample] / (double) track.getTrackMetaData().getTimescale();
                    }
                    if (syncTime <= startTime) {
                        keyTime = syncTime;
                    }
                }
                // startTime is only ever moved earlier, and the value left by the last track with
                // sync samples is the one every track is cropped with below.
                startTime = keyTime;
            }
        }

        for (Track track : tracks) {

            // Counters restart per track, because each track has its own sample durations and
            // timescale.
            long currentSample = 0;
            double currentTime = 0;
            long startSample = -1;
            long endSample = -1;

            // startSample ends as the last sample starting at or before startTime, endSample as
            // the last starting at or before endTime. With timescale 30000 and 1001 per sample,
            // sample i starts at i*1001/30000 s, so a 1.0 s start gives sample 29.
            for (int i = 0; i < track.getSampleDurations().length; i++) {

                if (currentTime <= startTime) {
                    startSample = currentSample;
                }

                if (currentTime <= endTime) {
                    endSample = currentSample;
                } else {
                    // Stops the scan once samples start after endTime, so endSample is not
                    // advanced further.
                    break;
                }

                long delta = track.getSampleDurations()[i];
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            // The cropped track wraps the original track, which still reads from dataSource; this
            // is why dataSource stays open until after writeContainer.
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }

        // finalize the movie
        Container out = new DefaultMp4Builder().build(movie);

        FileOutputStream fos = null;

        File outputFile = new File(dst);
        try {
            // An existing file at dst is truncated by FileOutputStream.
            fos = new FileOutputStream(outputFile);
            // Kept in fields so onPostExecute can close them.
            outputStream = fos;
            outputChannel = fos.getChannel();

            try {
                out.writeContainer(outputChannel);
            } catch (IOException e) {
                // a failed write fails the trim, so no broken file is opened
                throw new RuntimeException(e);
            }

        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        return null;

    }

    /**
     * Runs trimVideo off the UI thread behind a non-cancelable progress dialog; the Boolean result
     * is true unless trimVideo threw.
     */
    private class TrimTask extends AsyncTask<String, Void, Boolean> {

        private String inputPath;

        public TrimTask(String inputPath) {
            this.inputPath = inputPath;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Trimming Video..");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Closes a channel left from an earlier trim; when no trim has run yet outputChannel
            // is null, and the empty catch absorbs that exception as well.
            try {
                if (outputChannel.isOpen()) {
                    outputChannel.close();
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // "dd" is the day of the month and "hh" a 12-hour clock, so two trims at the same
                // day-of-month and 12-hour time get the same file name.
                SimpleDateFormat sdf = new SimpleDateFormat("dd");
                SimpleDateFormat tdf = new SimpleDateFormat("hh-mm-ss");
                String currentDate = sdf.format(new Date());
                String currentTime = tdf.format(new Date());
                outputPath = outputFolder.toString() + "/Trim" + currentDate + "-" + currentTime + ".mp4";

                // Milliseconds to seconds, for example 1500 ms becomes 1.5.
                trimVideo(videoPath, outputPath, startTime / 1000, endTime / 1000);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        protected void onPostExecute(Boolean result) {
            // Restarts the preview that the confirm button paused.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playing = true;
                pausedForResume = false;
                playButton.setVisibility(View.GONE);
            }

            // Releases the channel, the stream and then the source that trimVideo left open.
            try {
                if (outputChannel != null)
                    outputChannel.close();
                if (outputStream != null)
                    outputStream.close();
                if (dataSource != null)
                    dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Success opens the new file; failure shows a Snackbar anchored on the seek bar.
            if (result) {
                openVideoPlayer();
            } else {
                Snackbar.make(seekBar, "Error in trimming Video!", Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Applies the size found by computeVideoSize to the preview view.
     */
    private void setTextureSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        textureView.setLayoutParams(layoutParams);
    }


    private void initViews() {
        playButton = (ImageView) findViewById(R.id.play);

        textureView = (TextureView) findViewById(R.id.mTextureView);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Moves the seek bar to the player position and reposts itself through progressRunnable every
     * 50 ms, about 20 updates a second, until playing is cleared or the player stops.
     */
    private void updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }

        if (playing && mediaPlayer.isPlaying()) {
            handler.postDelayed(progressRunnable, 50);
        }
    }

    /**
     * Pauses the preview and marks pausedForResume so onResume restarts it on return. It then
     * starts VideoPlayer with the output path as "filenew" and 1 as "value", and shows the
     * interstitial only if it has finished loading.
     */
    private void openVideoPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedForResume = true;
            playing = false;
            playButton.setVisibility(View.VISIBLE);
        }

        Intent i = new Intent(Trimonly.this, VideoPlayer.class);
        i.putExtra("filenew", outputPath);
        i.putExtra("value", 1);

        startActivity(i);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        try {
            preparePlayer(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the range to the whole video, sets the seek bar scale to the player duration in
     * milliseconds and starts the 50 ms progress loop.
     */
    private void startPlayback() {

        playButton.setVisibility(View.GONE);

        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);

        startTime = 0;
        endTime = getVideoDuration(videoPath);

        mediaPlayer.start();

        playing = true;
        updateProgress();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // At the end of the clip the play button comes back, the bar resets and the progress
            // loop is removed.
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                seekBar.setMax(mp.getDuration());
                playing = false;
                handler.removeCallbacks(progressRunnable);
            }
        });
    }


    //For duration of original video
    public int getVideoDuration(String path){ // in milliseconds
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(time);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds remainders, for example 3,725,000 ms
     * gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, formatted "01:02:05".
     */
    public String formatTime(int millis) throws ParseException {
        String output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return output;
    }


    /**
     * Returning true lets TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Stops the progress loop before releasing, and sets the field to null so later checks for
     * null skip the player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playing = false;
                handler.removeCallbacks(progressRunnable);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Prepares synchronously on the UI thread, sizes the texture before attaching the surface,
     * then starts playback. Any failure is only printed, leaving no playback.
     */
    public void preparePlayer(SurfaceTexture surface) {
        // the player of an earlier texture is let go before the new one is made
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);

            mediaPlayer.prepare();
            setTextureSize(scaledWidth, scaledHeight);
            mediaPlayer.setSurface(new Surface(surface));

            startPlayback();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fits the video frame into the screen area left for the preview
    public void computeVideoSize(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap thumb = retriever.getFrameAtTime();
            videoHeight = thumb.getHeight();
            // If retrieval fails, videoWidth and videoHeight keep their previous values.
            videoWidth = thumb.getWidth();
        } catch (Exception e) {
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        float videoProportion = (float) videoWidth / (float) videoHeight;
        float heightProportion = (float) videoHeight / (float) videoWidth;
        // maxWidth / 5 is integer division, so 1080 yields 216 and a box width of 864.
        float boxWidth = maxWidth - (maxWidth / 5);
        float boxHeight = maxHeight - (maxHeight / 3);

        // a video wider in shape than the box fills its width, else its height
        if (videoProportion > boxWidth / boxHeight) {
            boxHeight = boxWidth * heightProportion;
        } else {
            boxWidth = boxHeight * videoProportion;
        }

        scaledWidth = (int) boxWidth;
        scaledHeight = (int) boxHeight;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimonly);

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        // Both ad requests register test devices; the interstitial is loaded here and shown later
        // by openVideoPlayer.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.testDeviceId)).build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.testDeviceId)).build();
        interstitialAd.loadAd(interstitialRequest);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The banner is shown only when the mobile or the Wi-Fi network is connected.
        // either network may be absent on the device
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            isOnline = true;
            mAdView.setVisibility(View.VISIBLE);
        } else {
            isOnline = false;
            mAdView.setVisibility(View.GONE);
        }

        // The source file path passed by the launching activity.
        videoPath = getIntent().getStringExtra("path");

        // Static screen dimensions held by MainActivity bound the preview box.
        maxWidth = MainActivity.screenWidth;
        maxHeight = MainActivity.screenHeight;
        computeVideoSize(videoPath);

        String filepath = Environment.getExternalStorageDirectory().toString();
        seekBar = (SeekBar) findViewById(R.id.progress);

        // Trimmed files go to a "ReverseVideo" folder on external storage, created if absent.
        outputFolder = new File(filepath, "ReverseVideo");
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }

        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        initViews();

        endTime = getVideoDuration(videoPath);
        handler = new Handler();

        startTimeText = (TextView) findViewById(R.id.lefttext);
        endTimeText = (TextView) findViewById(R.id.righttext);
        startTime = 0;
        // For example a 60,000 ms video with a handle at 0.25 maps to 15,000 ms.
        duration = getVideoDuration(videoPath);
        backButton = (ImageView) findViewById(R.id.back);

        try {
            endTimeText.setText(formatTime(duration));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        confirmButton = (ImageView) findViewById(R.id.correct);
        outputDir = Environment.getExternalStorageDirectory() + "/ReverseVideo";

        // Resumes only a paused player, then restarts the progress loop.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playing = true;
                    pausedForResume = false;
                    playButton.setVisibility(View.GONE);
                    updateProgress();
                }
            }
        });

        timelineView = (VideoTimelineView) findViewById(R.id.video_timeline_view);
        timelineView.setVideoPath(videoPath);
        timelineView.setDelegate(new VideoTimelineView.VideoTimelineViewDelegate() {
            @Override
            public void onLeftProgressChanged(float progress) {
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForResume = true;
                        playing = false;
                        playButton.setVisibility(View.VISIBLE);
                    }

                    // Clears any seek-complete listener so the seek triggers no further action.
                    mediaPlayer.setOnSeekCompleteListener(null);
                    mediaPlayer.seekTo((int) (duration * progress));

                } catch (Exception e) {
                }

                seekBar.setProgress((int) (timelineView.getLeftProgress() * duration));
                startTime = timelineView.getLeftProgress() * duration;
                try {
                    startTimeText.setText(formatTime((int) startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRightProgressChanged(float progress) {
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForResume = true;
                        playing = false;
                        playButton.setVisibility(View.VISIBLE);
                    }
                    mediaPlayer.setOnSeekCompleteListener(null);
                    mediaPlayer.seekTo((int) (duration * progress));

                } catch (Exception e) {
                }

                seekBar.setProgress((int) (timelineView.getRightProgress() * duration));
                endTime = timelineView.getRightProgress() * duration;
                try {
                    endTimeText.setText(formatTime((int) endTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The range is re-read from the handles so it matches the timeline even if no
                // delegate call ran.
                startTime = timelineView.getLeftProgress() * duration;
                endTime = timelineView.getRightProgress() * duration;

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedForResume = true;
                    playButton.setVisibility(View.VISIBLE);
                    playing = false;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // After 300 ms: a start at 0 together with an end at the full duration
                        // means nothing to cut. Otherwise the range must exceed 2000 ms; for
                        // example 1000 to 2500 ms is rejected as too small, while 1000 to 4000 ms
                        // starts TrimTask.
                        if (!(startTime > 0) && !(endTime < duration)) {
                            Snackbar.make(confirmButton, "Size of original video is selected, no need to trim!", Snackbar.LENGTH_SHORT).show();

                        } else if (endTime - startTime > 2000) {
                            new TrimTask(videoPath).execute("");
                        } else {
                            Snackbar.make(confirmButton, "Length of range selected is too small!", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, 300);

            }
        });

        // Wraps updateProgress so the handler can post it and later remove it by identity.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedForResume = true;
            playing = false;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // mediaPlayer stays null until the texture's surface is available, so on the first resume
        // neither branch below acts and startPlayback starts the video instead.
        playButton.setVisibility(View.GONE);

        // Both branches start playback and the 50 ms progress loop.
        if (pausedForResume) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playing = true;
                pausedForResume = false;
                updateProgress();
                playButton.setVisibility(View.GONE);
            }
        } else {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
                playing = true;
                pausedForResume = false;
                updateProgress();
                playButton.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }


}
