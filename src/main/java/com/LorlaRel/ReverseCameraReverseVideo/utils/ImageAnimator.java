package com.LorlaRel.ReverseCameraReverseVideo.utils;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Singleton that plays a short attention animation on a view.
 */
public class ImageAnimator {
    private static ImageAnimator instance;

    private ImageAnimator() {
    }

    public static ImageAnimator getInstance() {
        if (instance == null) {
            instance = new ImageAnimator();
        }
        return instance;
    }

    /**
     * Plays a 700 ms tada on view; listener may be null.
     */
    public void animate(View view, Animator.AnimatorListener listener) {
        YoYo.AnimationComposer composer = YoYo.with(Techniques.Tada).duration(700);
        if (listener != null) {
            composer.withListener(listener);
        }
        composer.playOn(view);
    }
}
