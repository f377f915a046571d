/*
 * Binds InterstitialActivity's views: it looks up the required views, assigns its fields, and
 * routes taps on the image and the cross to its onClick. unbind clears all of it again.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;

public class InterstitialActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private InterstitialActivity target;

    /**
     * Kept so unbind can detach the listener after the activity's own field has been cleared.
     */
    private View viewImageView;

    private View viewCross;

    public InterstitialActivity_ViewBinding(final InterstitialActivity target, View
            source) {
        this.target = target;
        View view;
        // Utils.findRequiredView throws an IllegalStateException naming the field if the view is
        // absent from the layout.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar,
                "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onClick'");
        target.imageView = Utils.castView(view,
                R.id.imageView, "field 'imageView'", ImageView.class);
        viewImageView = view;
        // DebouncingOnClickListener drops clicks that arrive too close together, so a double tap
        // cannot open the store twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cross, "method 'onClick'");
        viewCross = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        InterstitialActivity target = this.target;
        // Unbinding twice is rejected instead of silently clearing the bindings again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.imageView = null;

        // Detaching the listeners stops the views from holding the activity through the anonymous
        // click handlers.
        viewImageView.setOnClickListener(null);
        viewImageView = null;
        viewCross.setOnClickListener(null);
        viewCross = null;
    }
}
