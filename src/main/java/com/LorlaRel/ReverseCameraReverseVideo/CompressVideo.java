/*
 * Plays a video passed in the "path" intent extra and re-encodes it with FFmpeg at a quality level
 * the user picks. onCreate loads the ads, wires the buttons and starts playback. While the playing
 * flag is true, updateProgress reposts itself through handler and progressUpdater, and every pause
 * path clears both. The compress button pauses playback and shows a five-level list that sets crf
 * and calls startCompression, which builds outputFile and hands off to runFfmpeg. The FFmpeg
 * listener closes progressDialog and, on success, opens VideoPlayer on the new file.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import Jni.FFmpegArgs;
import Jni.FFmpegCmd;

import listener.ConversionListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CompressVideo extends Activity implements View.OnClickListener {
    /**
     * True while playback runs. updateProgress reads it to decide whether to schedule the next
     * tick, so it must be cleared together with removeCallbacks whenever playback stops.
     */
    boolean playing = false;
    ImageView playButton;
    TextView compressButton;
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
	/**
	 * The x264 constant rate factor, passed to -crf as a string. It starts at "20" and is replaced
	 * by the level picked in the size dialog before each run.
	 */
	String crf = "20";
	/**
	 * Kept as a field so the item listener, which is built before the dialog exists, can dismiss
	 * it.
	 */
	AlertDialog sizeDialog;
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
        // Mobile and Wi-Fi states decide only whether the banner is visible; its load request has
        // already been sent above either way.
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

		// The on-screen back arrow finishes at once, while the system back key asks for
		// confirmation in onBackPressed.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		timeText = (TextView) findViewById(R.id.righttext);

		progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

		compressButton = (TextView) findViewById(R.id.music);
		compressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing first also removes the pending progressUpdater, so the seek bar stops
				// while the dialog and FFmpeg run.
				if(videoView.isPlaying()) {
					videoView.pause();
					playButton.setVisibility(View.VISIBLE);
					playing = false;
					handler.removeCallbacks(progressUpdater);
				}
                final CharSequence[] options = {"Level 1", "Level 2", "Level 3", "Level 4", "Level 5"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CompressVideo.this ,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("Select Size of Video");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int item){
                        // The list position maps straight to crf, from Level 1 giving "20" to
                        // Level 5 giving "24". With libx264 a higher crf gives a smaller,
                        // lower-quality file.
                        if(item == 0){
                            crf = "20";
                        }else if(item == 1){
                            crf = "21";
                        }else if(item == 2){
                            crf = "22";
                        }else if(item == 3){
                            crf = "23";
                        }else if(item == 4){
                            crf = "24";
                        }
                        // startCompression shows the progress dialog before the list dialog is
                        // dismissed here.
                        startCompression();
                        sizeDialog.dismiss();
                    }
                });
                sizeDialog = builder.create();
                sizeDialog.show();
            }
		});
		compressButton.setText("Compress Video");
        compressButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.compress), null, null);
        seekBar = (SeekBar) findViewById(R.id.progress);
		handler = new Handler();
		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts playback and the progress loop that onCompletion or a pause stopped.
				videoView.start();
				playing = true;
				playButton.setVisibility(View.GONE);
				updateProgress();
			}
		});
		videoView = (VideoView) findViewById(R.id.video);
		videoPath = getIntent().getStringExtra("path");

		progressUpdater = new Runnable() {
			@Override
			public void run() {
				updateProgress();
			}
		}; // re-posted every 50 ms while the video is playing

		// The seek bar maximum is the duration in milliseconds, the same unit getCurrentPosition
		// returns, so progress and max line up.
		seekBar.setMax(getVideoDuration(videoPath));
		videoView.setVideoPath(videoPath);
		videoView.start();
		playing = true;
		updateProgress();
		playButton.setVisibility(View.GONE);
		// At the end of the video the loop is cancelled and the play button returns, so playing
		// does not stay true after completion.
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
			// Both widgets take the current position in milliseconds. formatTime turns it into
			// hh:mm:ss, so 3,725,000 gives "01:02:05".
			seekBar.setProgress(videoView.getCurrentPosition());
			try {
				timeText.setText(formatTime(videoView.getCurrentPosition()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reposting the same progressUpdater object, rather than a new Runnable, is what lets
		// removeCallbacks(progressUpdater) cancel the loop.
		if (playing) {
			handler.postDelayed(progressUpdater, 50);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads the container's duration metadata, a decimal string in milliseconds, and narrows it to
	 * int for the seek bar.
	 */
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
		// Each field is the total in that unit minus what the larger unit already counts. For
		// 3,725,000 ms: hours 1, minutes 62 − 60 = 2, seconds 3,725 − 3,720 = 5.
		return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
        		TimeUnit.MILLISECONDS.toMinutes(millis) - 
    	        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
    	    TimeUnit.MILLISECONDS.toSeconds(millis) - 
    	        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );  
	}

    public void startCompression() {
        progressDialog.setMessage("Compressing Video, it may take some time..");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled, so it stays up until a listener callback or the catch in
        // runFfmpeg dismisses it.
        progressDialog.show();
        final String rootPath = Environment.getExternalStorageDirectory().toString();
        try {
            outputFolder = new File(rootPath + "/ReverseVideo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mkdir creates only this last folder under the external storage root.
        if (!outputFolder.exists())
            outputFolder.mkdir();

        Date now = new Date();
        String day = new SimpleDateFormat("dd").format(now);
        String time = new SimpleDateFormat("hh-mm-ss").format(now);
        // The name is built from the day of month and a 12-hour clock time; the 7th at 3:25:09
        // gives "Compress07-03-25-09.mp4".
        String outputFileName = "Compress" + day + "-" + time + ".mp4";
        outputFile = new File(outputFolder, outputFileName);

        runFfmpeg();
    }

    public void runFfmpeg() {
        try {
            // The video is re-encoded with libx264 at the fastest preset, which trades file size
            // for speed at the chosen crf. "-c:a copy" keeps the audio stream without re-encoding.
            command = new String[]{"ffmpeg", "-i", videoPath, "-c:v", "libx264",
                    "-preset", "ultrafast", "-crf", crf, "-c:a", "copy",
                    outputFile.getPath()};
            FFmpegCmd.exec(command, FFmpegArgs.getDuration(videoPath), new ConversionListener() {

                @Override
                public void onSuccess() {
                    // UI work is posted with runOnUiThread, so the dialog, the new activity and
                    // the ad are touched on the main thread whichever thread calls the listener.
                    runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                NetworkChecker.getInstance().scanFile(CompressVideo.this, outputFile.getPath());
                                Intent intent = new Intent(CompressVideo.this, VideoPlayer.class);
                                intent.putExtra("filenew", outputFile.getPath());
                                // VideoPlayer receives the result path as "filenew" and the extra
                                // "value" set to 1.
                                intent.putExtra("value", 1);
                                startActivity(intent);
                                // The interstitial is shown only if it has finished loading by the
                                // time compression ends; otherwise none appears.
                                if (interstitialAd.isLoaded()) interstitialAd.show();
                                }
                    });
                }

                @Override
                public void onProgress(float percent) {
                    // Progress goes only to standard output; the dialog keeps its fixed message
                    // and shows no percentage.
                    System.out.println("Progress: " + percent);
                }

                @Override
                public void onFailure() {
                    // Failure only closes the dialog; unlike success, nothing else is shown.
                    runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                    });
                }

            });
        } catch (Throwable e) {
            // This covers errors thrown while starting the command, which would otherwise leave
            // the non-cancellable dialog open.
            e.printStackTrace();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows a snackbar. The activity finishes only when the
        // snackbar's OK action calls the inherited handler.
        Snackbar.make(compressButton, "Do you want to exit?", Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CompressVideo.super.onBackPressed();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(CompressVideo.this, R.color.orange))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the restart when playback is already running; otherwise playback and the progress
        // loop resume together.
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
        // Playback and the loop are stopped before the superclass call, so no tick is left pending
        // while the activity is paused.
        super.onPause();
    }
}
