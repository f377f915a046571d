/*
 * Connects VideoTrimFrag's view fields to views in the inflated layout by id, and clears them on
 * unbind. The constructor fails if a required view is missing or of the wrong type, and the
 * description string names the field in that error.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

public class VideoTrimFrag_ViewBinding implements Unbinder {
  private VideoTrimFrag target;

  public VideoTrimFrag_ViewBinding(VideoTrimFrag target, View source) {
    this.target = target;

    target.mVideoTrimmer = Utils.findRequiredViewAsType(source, R.id.videoTrimView, "field 'mVideoTrimmer'", K4LVideoTrimmer.class);
    target.progressBarView = Utils.findRequiredView(source, R.id.progressBarView, "field 'progressBarView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.ivProgress, "field 'ivProgress'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoTrimFrag target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.mVideoTrimmer = null;
    target.progressBarView = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.ivProgress = null;
  }
}
