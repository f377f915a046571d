/*
 * Wraps the platform video view so that a listener hears about every start and pause, and so that
 * volume can be set on a media player supplied from outside.
 */
package com.LorlaRel.ReverseCameraReverseVideo.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * Optional: while it is null, start and pause only do the platform work.
     */
    private PlayPauseListener playPauseListener;

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    /**
     * The listener is told only after the platform pause has run.
     */
    public void pause() {
        super.pause();
        if (this.playPauseListener != null) {
            this.playPauseListener.onPause();
        }
    }

    public void start() {
        super.start();
        if (this.playPauseListener != null) {
            this.playPauseListener.onPlay();
        }
    }

    /**
     * Must be supplied through setMediaPlayer before setVolume has any effect.
     */
    private MediaPlayer mediaPlayer;

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * The same level goes to the left and right channels; with no player set, the call does
     * nothing.
     */
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
