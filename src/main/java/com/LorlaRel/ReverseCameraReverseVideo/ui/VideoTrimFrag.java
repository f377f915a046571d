/*
 * Lets the user pick a range of a video in an embedded trimmer, then runs one of four tasks on the
 * result: reverse it, compress it, extract its audio as MP3, or just keep the trimmed file. The
 * task, source path and delete flag arrive in the argument bundle built by newArguments and read
 * in onCreate. A moved range is trimmed by the trimmer, whose listener passes the new file to
 * processVideo; an untouched range sends the source path to processVideo directly. Reverse,
 * compress and audio jobs report to one shared conversion callback, which records the output path,
 * pushes progress to the overlay through a reused runnable, and on success hands the file to
 * finishProcessing on the UI thread.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import Jni.FFmpegArgs;
import Jni.FFmpegCmd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.ReverseCameraReverseVideo.MainActivity;
import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.VideoPlayer;
import com.LorlaRel.ReverseCameraReverseVideo.util.FileManager;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;

import converter.VideoConverter;
import listener.ConversionListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimFrag extends Fragment {

    @BindView(R.id.videoTrimView)
    K4LVideoTrimmer mVideoTrimmer;
    @BindView(R.id.progressBarView)
    View progressBarView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvProgress)
    TextView tvProgress;
    @BindView(R.id.ivProgress)
    ImageView ivProgress;
    private String url;
    private boolean deleteSource;
    private TaskType taskType;
    private FFmpegCallback ffmpegCallback;
    private ProgressUpdater progressUpdater;
    private FileManager storage;
    private int videoDuration;

    /**
     * The keys must match those read in onCreate; taskType is an ordinal of TaskType, so 2 selects
     * AUDIO and 3 selects TRIM.
     */
    public static Bundle newArguments(String url, boolean deleteVideo, int taskType) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("deleteVideo", deleteVideo);
        bundle.putInt("taskType", taskType);
        return bundle;
    }

    /**
     * Builds a timestamped name from the day of month and 12-hour time; at 3:25:07 PM on the 14th,
     * REVERSE gives Reverse14-03-25-07-PM.mp4 in the video directory in an English locale. AUDIO
     * returns early with an .mp3 name in the audio directory, and TRIM keeps an empty prefix.
     * Names differ only by the second, so two runs of one task in the same second get the same
     * path.
     */
    private String generateOutputPath() {
        String middleName = "";
        SimpleDateFormat mdformat = new SimpleDateFormat("dd");
        SimpleDateFormat mdtime = new SimpleDateFormat("hh-mm-ss-a");
        String strDate = mdformat.format(new Date());
        String strTime = mdtime.format(new Date());

        switch (taskType) {
            case REVERSE:
                middleName = "Reverse";
                break;
            case COMPRESS:
                middleName = "Compress";
                break;
            case TRIM:
                break;
            case AUDIO:
                middleName = "Audio" + strDate + "-" + strTime + ".mp3";
                File destMP3File = new File(storage.getAudioDir(), middleName);
                return destMP3File.getPath();
        }

        middleName = middleName + strDate + "-" + strTime + ".mp4";
        File destFile = new File(storage.getVideoDir(), middleName);
        return destFile.getPath();
    }


    /**
     * Resets the overlay to 0% and restarts the frame animation; the cast requires ivProgress to
     * hold an AnimationDrawable.
     */
    private void showProgress() {
        progressBarView.setVisibility(View.VISIBLE);
        setProgressValue(0);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivProgress.getDrawable();
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        frameAnimation.start();
    }

    /**
     * TRIM needs no conversion and finishes at once, while the other tasks start an asynchronous
     * job whose callback later calls finishProcessing.
     */
    private void processVideo(String filepath) {
        switch (taskType) {
            case REVERSE:
                reverseVideo(filepath);
                break;
            case TRIM:
                finishProcessing(filepath);
                break;
            case COMPRESS:
                compressVideo(filepath);
                break;
            case AUDIO:
                extractAudio(filepath);
                break;
        }

    }

    /**
     * Audio output is media-scanned and opened in VideoPlayer; any other output replaces this
     * fragment in its container with MainFrag for the file. The host must be a SubActivity, or the
     * casts throw ClassCastException.
     */
    private void finishProcessing(String filepath) {
        progressBarView.setVisibility(View.GONE);
        mVideoTrimmer.destroy();
        if (taskType.equals(TaskType.AUDIO)) {
            NetworkChecker.getInstance().scanFile(getActivity(), filepath);
            Intent intent = new Intent(getActivity(), VideoPlayer.class);
            intent.putExtra("filenew", filepath);
            intent.putExtra("value", 1);
            startActivity(intent);
        } else ((SubActivity) getActivity()).replaceFragment(MainFrag.class.getName(), getId(), MainFrag.newArguments(filepath));
        ((SubActivity) getActivity()).showInterstitialIfLoaded();
    }

    /**
     * Expects a percentage from 0 to 100; the same value fills the bar and is formatted into the
     * processing text.
     */
    private void setProgressValue(int progress) {
        progressBar.setProgress(progress);
        tvProgress.setText(String.format(getString(R.string.processing), progress));
    }

    /**
     * Only the exact metadata value "yes" counts, so a missing key or an unreadable source gives
     * false.
     */
    private boolean hasAudioTrack(String filepath) {
        String hasAudioText;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        hasAudioText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAudioText != null && hasAudioText.equals("yes");
    }

    private void reverseVideo(String filepath) {
        // The output path is stored on the shared callback before the job starts, so that
        // onSuccess can pass the file on.
        ffmpegCallback.outputPath = generateOutputPath();
        boolean hasAudio = hasAudioTrack(filepath);
        VideoConverter.reverse(filepath, ffmpegCallback.outputPath, true, hasAudio, ffmpegCallback);
    }

    /**
     * CRF passed to compressVideo; the compression dialog sets it before trimVideo runs, and it
     * starts at 20.
     */
    private String crf = "20";

    /**
     * When the range was moved, the trimmer writes a trimmed copy and reports it through
     * trimListener.getResult; otherwise the untouched source url is processed with no trim step.
     */
    private void trimVideo() {
        if (mVideoTrimmer.isRangeChanged()) {
            mVideoTrimmer.onSaveClicked();
        } else {
            mVideoTrimmer.pauseVideo();
            showProgress();
            processVideo(url);
        }
    }

    private void extractAudio(String filepath) {
        ffmpegCallback.outputPath = generateOutputPath();

        // Drops the video stream (-vn) and encodes 44.1 kHz stereo MP3 at 256 kbit/s, overwriting
        // any existing file (-y).
        String[] commands = new String[]{"ffmpeg", "-y", "-i", filepath, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", "256k", "-f", "mp3", ffmpegCallback.outputPath};

        // The source duration goes along with the command; the callback's onProgress treats values
        // above 1 as out of range.
        FFmpegCmd.exec(commands, FFmpegArgs.getDuration(filepath), ffmpegCallback);
    }


    /**
     * Processing starts only when a level is picked; closing the dialog without a choice starts
     * nothing.
     */
    private void showCompressionDialog() {
        CharSequence[] items = {"Level 1", "Level 2", "Level 3", "Level 4", "Level 5"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.selectCompressionLevel);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Compression levels map to x264 CRF values 20 to 24
                if (item == 0) crf = "20";
                else if (item == 1) crf = "21";
                else if (item == 2) crf = "22";
                else if (item == 3) crf = "23";
                else if (item == 4) crf = "24";

                trimVideo();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void compressVideo(String filepath) {
        ffmpegCallback.outputPath = generateOutputPath();

        // Re-encodes video with libx264 at the chosen CRF using the fastest preset and copies the
        // audio stream unchanged; a higher level gives a higher CRF and so a smaller,
        // lower-quality file.
        String[] commands = new String[]{"ffmpeg", "-i", filepath, "-c:v", "libx264", "-preset", "ultrafast", "-crf", crf, "-c:a", "copy", ffmpegCallback.outputPath};

        FFmpegCmd.exec(commands, FFmpegArgs.getDuration(filepath), ffmpegCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubActivity) getActivity()).getSupportActionBar().show();

        int titleRes;
        // taskType is set in onCreate, which runs before onCreateView, so it is never null here.
        switch (taskType) {
            case REVERSE:
                titleRes = R.string.reverse;
                break;
            case COMPRESS:
                titleRes = R.string.compressVideo;
                break;
            case TRIM:
                titleRes = R.string.trimVideo;
                break;
            case AUDIO:
                titleRes = R.string.videoToAudio;
                break;
            default:
                titleRes = R.string.app_name;
                break;
        }
        ((SubActivity) getActivity()).getSupportActionBar().setTitle(titleRes);
        ((SubActivity) getActivity()).setDoneVisible(true);
        View view = inflater.inflate(R.layout.frag_video_trim, container, false);
        // The @BindView fields stay null until this binding runs, and onViewCreated and every
        // later use of them depend on it.
        ButterKnife.bind(this, view);
        return view;
    }

    public void startProcessing() {
        // Ignored while the progress overlay is visible, so a second tap cannot start another job
        // on top of the running one.
        if (progressBarView.isShown()) {
            return;
        }

        if (taskType.equals(TaskType.COMPRESS)) {
            showCompressionDialog();
        } else {
            trimVideo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        deleteSource = getArguments().getBoolean("deleteVideo");
        // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException, and reordering TaskType
        // changes which task a number selects.
        taskType = TaskType.values()[getArguments().getInt("taskType")];
        storage = FileManager.getInstance();
        // One callback and one progress runnable serve every job started during this fragment's
        // life.
        ffmpegCallback = new FFmpegCallback();
        progressUpdater = new ProgressUpdater();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Caps the selectable range at 120 seconds; trimmed output goes to the video directory,
        // given with a trailing separator.
        mVideoTrimmer.setMaxDuration(120);
        mVideoTrimmer.setOnTrimVideoListener(trimListener);
        mVideoTrimmer.setVideoURI(Uri.parse(url));
        mVideoTrimmer.setDestinationPath(FileManager.getInstance().getVideoDir().getPath() + File.separator);
        mVideoTrimmer.setVideoInformationVisibility(true);
        mVideoTrimmer.playVideo();

        // Stores the source length in milliseconds for cancelAction; it stays 0 if the data source
        // cannot be set.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            videoDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelAction, onError and getResult each return early or skip their work when the fragment
     * has no activity, and post their view changes through runOnUiThread.
     */
    private OnTrimVideoListener trimListener = new OnTrimVideoListener() {

        @Override
        public void onTrimStarted() {
            showProgress();
        }

        @Override
        public void cancelAction() {
            // The listener can fire when getActivity() gives null, and then it does nothing.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarView.setVisibility(View.GONE);
                    mVideoTrimmer.pauseVideo();
                    // A source longer than 124000 ms, such as 150000, returns to MainActivity and
                    // clears the activities above it; a shorter one finishes this activity with
                    // RESULT_CANCELED.
                    if (videoDuration > 124000) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                    } else {
                        getActivity().setResult(Activity.RESULT_CANCELED, null);
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public void onError(String message) {
            if (getActivity() != null) {
                progressBarView.setVisibility(View.GONE);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        mVideoTrimmer.pauseVideo();
                        getActivity().setResult(Activity.RESULT_CANCELED, null);
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void getResult(Uri uri) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoTrimmer.pauseVideo();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(uri.getPath());
                    // The result is processed only if it has a video width and a non-zero
                    // duration. Otherwise it is deleted and the overlay hidden, and the source
                    // is kept.
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null && retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null && !retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).equals("0")) {
                        // With deleteSource set, the original is deleted once a valid trimmed copy
                        // exists, unless the trimmer returned the same path.
                        if (deleteSource) {
                            if (!url.equals(uri.getPath())) storage.deleteFile(url);
                        }
                        processVideo(uri.getPath());
                    } else {
                        storage.deleteFile(uri.getPath());
                        progressBarView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.videoLengthCannotBeSmaller, Toast.LENGTH_LONG).show();
                    }
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * While a job runs, cancel only shows a wait message; otherwise it goes to the trimmer's
     * cancel handling.
     */
    public void cancelTrimming() {
        if (progressBarView.isShown()) {
            Toast.makeText(getActivity(), R.string.pleaseWait, Toast.LENGTH_SHORT).show();
            return;
        }
        mVideoTrimmer.onCancelClicked();
    }

    @Override
    public void onDestroyView() {
        ((SubActivity) getActivity()).setDoneVisible(false);
        super.onDestroyView();
    }

    /**
     * The order is part of the argument format, because onCreate maps the stored int back through
     * values().
     */
    public enum TaskType {
        REVERSE,
        COMPRESS,
        AUDIO,
        TRIM
    }

    /**
     * Each job method sets outputPath just before starting, so it always names the file of the
     * most recent job.
     */
    private class FFmpegCallback implements ConversionListener {
        String outputPath;

        @Override
        public void onSuccess() {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarView.setVisibility(View.GONE);
                    finishProcessing(outputPath);
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            if (getActivity() == null) {
                return;
            }
            // Values above 1 are dropped; a value of 0.457 becomes 45 after truncation.
            if (progress > 1) {
                return;
            }
            // The runnable is shared, so when updates arrive faster than the UI thread runs them,
            // the bar shows the latest value written.
            progressUpdater.progress = (int) (progress * 100);
            getActivity().runOnUiThread(progressUpdater);
            System.out.println("Progress: " + progress);
        }

        @Override
        public void onFailure() {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarView.setVisibility(View.GONE);
                    // A COMPRESS failure only hides the overlay, with no message.
                    if (taskType.equals(TaskType.AUDIO)) {
                        Toast.makeText(getActivity(), R.string.failedToExtractMusic, Toast.LENGTH_LONG).show();
                    } else if (taskType.equals(TaskType.REVERSE)) {
                        Toast.makeText(getActivity(), "Something went wrong! It seems your device configuration is low to reverse the video.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Holds the percentage last written by onProgress and applies it when run on the UI thread.
     */
    private class ProgressUpdater implements Runnable {
        private int progress;

        @Override
        public void run() {
            setProgressValue(progress);
        }
    }
}
