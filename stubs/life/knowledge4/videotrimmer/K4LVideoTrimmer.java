// Stand-in for the K4L video trimmer library's view (not served): a VideoView and two SeekBars
// (start and end, in ms); trimming hands on to Jni.FFmpegCmd.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Locale;

import Jni.FFmpegArgs;
import Jni.FFmpegCmd;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import listener.ConversionListener;

public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private final TextView tvInfo;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnTrimVideoListener listener;
    private Uri src;
    private String destinationPath;
    private int maxDurationMs = Integer.MAX_VALUE;
    private int durationMs;
    private int startMs;
    private int endMs;
    private boolean settingUp;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tvInfo = new TextView(context);
        column.addView(tvInfo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        startBar = new SeekBar(context);
        column.addView(startBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        endBar = new SeekBar(context);
        column.addView(endBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (settingUp) return;
                if (seekBar == startBar) {
                    onStartChanged(progress);
                } else {
                    onEndChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
    }

    // Keeps start < end and the range no longer than the max duration; moving one bar past
    // those limits moves the other one (or itself back).
    private void onStartChanged(int progress) {
        if (progress >= endMs) {
            startBar.setProgress(endMs - 1);
            return;
        }
        startMs = progress;
        if (endMs - startMs > maxDurationMs) {
            endBar.setProgress(startMs + maxDurationMs);
        }
        showInfo();
    }

    private void onEndChanged(int progress) {
        if (progress <= startMs) {
            endBar.setProgress(startMs + 1);
            return;
        }
        endMs = progress;
        if (endMs - startMs > maxDurationMs) {
            startBar.setProgress(endMs - maxDurationMs);
        }
        showInfo();
    }

    private void showInfo() {
        tvInfo.setText(String.format(Locale.US, "%.1f s - %.1f s (%.1f s)",
                startMs / 1000f, endMs / 1000f, (endMs - startMs) / 1000f));
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The range starts as the whole video, cut to the max duration.
     */
    public void setVideoURI(Uri uri) {
        src = uri;
        // The duration is read at once through FFmpegArgs in this stub, unlike the K4L library,
        // which takes it from its VideoView once the video is prepared.
        durationMs = (int) FFmpegArgs.getDuration(uri.getPath());
        startMs = 0;
        endMs = Math.min(durationMs, maxDurationMs);
        settingUp = true;
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        settingUp = false;
        showInfo();
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoInformationVisibility(boolean visible) {
        tvInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the video and starts playing it. */
    public void playVideo() {
        videoView.setVideoURI(src);
        videoView.start();
    }

    /** True when the chosen range is not the whole video. */
    public boolean isRangeChanged() {
        return startMs > 0 || endMs < durationMs;
    }

    /**
     * Writes the chosen range to destinationPath + "trimmed_<millis>.mp4" (H.264 + AAC).
     * getResult / onError come on the main thread.
     */
    public void onSaveClicked() {
        listener.onTrimStarted();
        final File out = new File(destinationPath + "trimmed_" + System.currentTimeMillis() + ".mp4");
        // This stub re-encodes the chosen range through FFmpeg (libx264 video, AAC audio), unlike
        // the K4L library, which cuts the range with mp4parser and does not re-encode.
        String[] cmd = new String[]{"ffmpeg", "-y", "-ss", seconds(startMs), "-i", src.getPath(),
                "-t", seconds(endMs - startMs), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", out.getPath()};
        FFmpegCmd.exec(cmd, endMs - startMs, new ConversionListener() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getResult(Uri.fromFile(out));
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailure() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("Failed to trim the video");
                    }
                });
            }
        });
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /** Cancels trimming. */
    public void onCancelClicked() {
        listener.cancelAction();
    }

    /** Pauses playback. */
    public void pauseVideo() {
        videoView.pause();
    }

    /** Releases the player. */
    public void destroy() {
        videoView.stopPlayback();
    }
}
