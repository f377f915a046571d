/*
 * Connects VideoPlayer's annotated fields and its rating click handler to the views of a layout,
 * and undoes that wiring in unbind. The constructor looks up each required id in source, checks
 * its type and assigns it to the target. The three rating options and the rate button get
 * debounced listeners that forward to VideoPlayer.onClick. unbind clears the target reference
 * first, then the same fields and listeners, so a second call does nothing.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoPlayer_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; null means already unbound.
     */
    private VideoPlayer target;
    /**
     * Click views kept only so unbind can remove their listeners.
     */
    private View rateClickView;
    private View badView;
    private View goodView;
    private View excellentView;

    public VideoPlayer_ViewBinding(final VideoPlayer target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing or the view has another type, so a layout change fails here at bind time rather
        // than at first use.
        target.moreAppsLayout = Utils.findRequiredViewAsType(source, R.id.moreAppsLayout, "field 'moreAppsLayout'", LinearLayout.class);
        target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", LinearLayout.class);
        target.appList = Utils.findRequiredViewAsType(source, R.id.appList, "field 'appList'", RecyclerView.class);
        target.badImage = Utils.findRequiredViewAsType(source, R.id.badImage, "field 'badImage'", ImageView.class);
        target.goodImage = Utils.findRequiredViewAsType(source, R.id.goodImage, "field 'goodImage'", ImageView.class);
        target.excellentImage = Utils.findRequiredViewAsType(source, R.id.excellentImage, "field 'excellentImage'", ImageView.class);
        target.badText = Utils.findRequiredViewAsType(source, R.id.badText, "field 'badText'", TextView.class);
        target.goodText = Utils.findRequiredViewAsType(source, R.id.goodText, "field 'goodText'", TextView.class);
        target.excellentText = Utils.findRequiredViewAsType(source, R.id.excellentText, "field 'excellentText'", TextView.class);
        target.information1 = Utils.findRequiredViewAsType(source, R.id.information1, "field 'information1'", TextView.class);
        target.information2 = Utils.findRequiredViewAsType(source, R.id.information2, "field 'information2'", TextView.class);
        // The rateimage id fills the rateImage field; the id and field spellings differ.
        target.rateImage = Utils.findRequiredViewAsType(source, R.id.rateimage, "field 'rateImage'", ImageView.class);
        target.rateText = Utils.findRequiredViewAsType(source, R.id.rateText, "field 'rateText'", TextView.class);
        // rateClick is both a bound field and a click source, so it is found once and cast, and
        // the raw view is kept for unbind.
        View view = Utils.findRequiredView(source, R.id.rateClick, "field 'rateclick' and method 'onClick'");
        target.rateclick = Utils.castView(view, R.id.rateClick, "field 'rateclick'", LinearLayout.class);
        this.rateClickView = view;
        // DebouncingOnClickListener drops clicks that arrive before its re-enable step runs on the
        // main thread, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
        target.mSetVideo = Utils.findRequiredViewAsType(source, R.id.mSetVideo, "field 'mSetVideo'", FrameLayout.class);
        target.mShowMusic = Utils.findRequiredViewAsType(source, R.id.mShowMusic, "field 'mShowMusic'", ImageView.class);
        // These three ids have no field; they only route clicks, which onClick tells apart by view
        // id.
        view = Utils.findRequiredView(source, R.id.bad, "method 'onClick'");
        this.badView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.good, "method 'onClick'");
        this.goodView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.excellent, "method 'onClick'");
        this.excellentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayer target = this.target;
        if (target != null) {
            this.target = null;
            target.moreAppsLayout = null;
            target.feedbackLayout = null;
            target.appList = null;
            target.badImage = null;
            target.goodImage = null;
            target.excellentImage = null;
            target.badText = null;
            target.goodText = null;
            target.excellentText = null;
            target.information1 = null;
            target.information2 = null;
            target.rateImage = null;
            target.rateText = null;
            target.rateclick = null;
            target.mVideoView = null;
            target.mSetVideo = null;
            target.mShowMusic = null;
            this.rateClickView.setOnClickListener(null);
            this.rateClickView = null;
            this.badView.setOnClickListener(null);
            this.badView = null;
            this.goodView.setOnClickListener(null);
            this.goodView = null;
            this.excellentView.setOnClickListener(null);
            this.excellentView = null;
            return;
        }
    }
}
