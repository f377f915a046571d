/*
 * Plays a video from the "path" intent extra and extracts its sound track to an mp3 file with
 * FFmpeg. onCreate sets up the ads, buttons and playback. updateProgress keeps the seek bar and
 * time text current by reposting progressUpdater every 50 ms while playing is true. The music
 * button pauses playback and calls startExtraction, which prepares outputFile and passes to
 * extractAudio to run the command. Listener callbacks close progressDialog and then either open
 * VideoPlayer on the mp3 or show a failure toast.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import Jni.FFmpegArgs;
import Jni.FFmpegCmd;

import listener.ConversionListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Extractmusic extends Activity implements View.OnClickListener {
    /**
     * Decides whether updateProgress schedules another tick. Every stop path clears it along with
     * removeCallbacks(progressUpdater).
     */
    boolean playing = false;
    ImageView playButton;
    TextView musicButton;
    Handler handler;
    Runnable progressUpdater;
    TextView timeText;
    SeekBar seekBar;
    String videoPath;
    String[] command;
    File outputFolder;
    public ProgressDialog progressDialog;
    File outputFile;
    VideoView videoView;
    boolean connected=false;
    InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videotomp3);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.testDeviceId)).build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.testDeviceId)).build();
        interstitialAd.loadAd(interstitialAdRequest);
        // Either network being connected shows the banner. Its ad request is sent before this
        // check regardless of the result.
        NetworkInfo mobile = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // either network may be absent on the device
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        }
        else {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }

		// Setting back button listener
		ImageView back = (ImageView) findViewById(R.id.back);

		// The back arrow finishes directly, skipping the snackbar confirmation used for the system
		// back key.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		timeText = (TextView) findViewById(R.id.righttext);

		progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

		musicButton = (TextView) findViewById(R.id.music);
		musicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the progress loop along with playback. Unlike compression, no option
				// list follows; extraction starts at once.
				if(videoView.isPlaying()) {
					videoView.pause();
					playButton.setVisibility(View.VISIBLE);
					playing = false;
					handler.removeCallbacks(progressUpdater);
				}
				// startExtraction shows the blocking progress dialog, then builds the output path
				// and runs FFmpeg.
				startExtraction();
			}
		});

		seekBar = (SeekBar) findViewById(R.id.progress);
		handler = new Handler();
		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.start();
				playing = true;
				playButton.setVisibility(View.GONE);
				updateProgress();
			}
		});
		// videoView is assigned after the click listeners above, which is fine because they only
		// read it when clicked.
		videoView = (VideoView) findViewById(R.id.video);
		videoPath = getIntent().getStringExtra("path");

		progressUpdater = new Runnable() {
			@Override
			public void run() {
				updateProgress();
			}
		}; // re-posted every 50 ms while the video is playing

		// Max and progress are both in milliseconds, so a 90-second clip gives a maximum of
		// 90,000.
		seekBar.setMax(getVideoDuration(videoPath));
		videoView.setVideoPath(videoPath);
		videoView.start();
		playing = true;
		updateProgress();
		playButton.setVisibility(View.GONE);
		// Completion stops the loop and shows the play button, whose listener restarts both.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				playButton.setVisibility(View.VISIBLE);
				playing = false;
				handler.removeCallbacks(progressUpdater);
			}
		});

	}

	/**
	 * method to actually update the progress and time
	 */
	private void updateProgress() {
		if (videoView != null) {
			// The position is read twice, once for the bar and once for the hh:mm:ss text.
			seekBar.setProgress(videoView.getCurrentPosition());
			try {
				timeText.setText(formatTime(videoView.getCurrentPosition()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Scheduling the shared progressUpdater keeps a single cancellable chain of 50 ms ticks.
		if (playing) {
			handler.postDelayed(progressUpdater, 50);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * NewApi and InlinedApi lint warnings are suppressed for this method. The metadata string is a
	 * duration in milliseconds, returned as int.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public int getVideoDuration(String videoPath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(videoPath);		
		String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int) Long.parseLong(time);
	}

	/**
	 * method to format the time for the duration text
	 */
	public String formatTime(int millis) throws ParseException {
		// Truncating unit conversions drop partial units: 59,999 ms gives "00:00:59" and 60,000
		// gives "00:01:00".
		return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
        		TimeUnit.MILLISECONDS.toMinutes(millis) - 
    	        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
    	    TimeUnit.MILLISECONDS.toSeconds(millis) - 
    	        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );  
	}

    public void startExtraction() {
        progressDialog.setMessage("Extracting music..");
        progressDialog.setCancelable(false);
        // The dialog is non-cancellable until a callback or the catch in extractAudio dismisses
        // it.
        progressDialog.show();
        final String rootPath = Environment.getExternalStorageDirectory().toString();
        try {
            outputFolder = new File(rootPath + "/ReverseVideo_Music");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the final ReverseVideo_Music folder is created, directly under the external storage
        // root.
        if (!outputFolder.exists())
            outputFolder.mkdir();

        Date now = new Date();
        String day = new SimpleDateFormat("dd").format(now);
        String time = new SimpleDateFormat("hh-mm-ss").format(now);
        // For example, the 7th at 3:25:09 gives "Audio07-03-25-09.mp3". The hour uses the 12-hour
        // clock.
        String outputFileName = "Audio" + day + "-" + time + ".mp3";
        outputFile = new File(outputFolder, outputFileName);

        extractAudio();
    }

    public void extractAudio() {
        // -vn drops the video. The audio is resampled to 44,100 Hz stereo at 256 kbit/s and forced
        // to the mp3 format. An existing file with the same name is not overwritten: the run fails.
        command = new String[]{"ffmpeg", "-i", videoPath, "-strict", "experimental", "-vn", "-ar", "44100",
                "-ac", "2", "-ab", "256k", "-f", "mp3", outputFile.getPath()};
        try {
            FFmpegCmd.exec(command, FFmpegArgs.getDuration(videoPath), new ConversionListener() {

                @Override
                public void onSuccess() {
                    // Main-thread work goes through runOnUiThread, whatever thread delivers the
                    // callback.
                    runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                // outputFile still names this run's mp3, since only the next
                                // startExtraction reassigns it.
                                NetworkChecker.getInstance().scanFile(Extractmusic.this, outputFile.getPath());
                                Intent intent = new Intent(Extractmusic.this, VideoPlayer.class);
                                intent.putExtra("filenew", outputFile.getPath());
                                // The mp3 path is passed to VideoPlayer under the same "filenew"
                                // key and "value" 1 that compression uses.
                                intent.putExtra("value", 1);
                                startActivity(intent);
                                // The interstitial appears only if its load has completed by now.
                                if (interstitialAd.isLoaded()) interstitialAd.show();
                                }
                    });
                }

                @Override
                public void onProgress(float percent) {
                    // Percentages are printed to standard output only; the progress dialog does
                    // not change.
                    System.out.println("Progress: " + percent);
                }

                @Override
                public void onFailure() {
                    // Besides closing the dialog, failure shows the failedToExtractMusic toast.
                    runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Toast.makeText(Extractmusic.this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
                            }
                    });
                }

            });
        } catch (Throwable e) {
            // Errors thrown while starting FFmpeg get the same dismissal and toast as a reported
            // failure.
            e.printStackTrace();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(Extractmusic.this, R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows a confirmation snackbar anchored to musicButton; only its OK action runs the
        // inherited back handling.
        Snackbar.make(musicButton, "Do you want to exit?", Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Extractmusic.super.onBackPressed();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(Extractmusic.this, R.color.orange))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback and the tick loop only when the video is not already playing.
        if (!videoView.isPlaying()) {
            videoView.start();
            playing = true;
            updateProgress();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Stops playback and its progress loop; onResume starts both again.
        videoView.pause();
        playing = false;
        handler.removeCallbacks(progressUpdater);
        // The pending tick is removed before the superclass call, so no updates run while the
        // activity is paused.
        super.onPause();
    }
}
