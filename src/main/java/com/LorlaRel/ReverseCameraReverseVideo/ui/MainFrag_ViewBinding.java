/*
 * Binds MainFrag's view fields and click handlers to an inflated layout; ButterKnife.bind in
 * onCreateView creates it. The constructor looks up each id in source, failing with the quoted
 * field description when a view is missing or of the wrong type, and sends clicks on ivPlayPause,
 * watermark and parent to target.onClick. unbind undoes this by nulling every bound field and
 * detaching the three click listeners.
 */
package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.component.CustomVideoView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainFrag_ViewBinding implements Unbinder {
  private MainFrag target;

  /**
   * The three clickable views are held here so unbind can detach their listeners after the
   * target's fields are cleared.
   */
  private View playPauseView;

  private View watermarkView;

  private View parentView;

  public MainFrag_ViewBinding(final MainFrag target, View source) {
    this.target = target;

    target.flMain = Utils.findRequiredViewAsType(source, R.id.flMain, "field 'flMain'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", CustomVideoView.class);
    target.ivOverlay = Utils.findRequiredViewAsType(source, R.id.ivOverlay, "field 'ivOverlay'", ImageView.class);
    target.ivFilters = Utils.findRequiredViewAsType(source, R.id.ivFilters, "field 'ivFilters'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = Utils.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    playPauseView = view;
    // A debouncing listener drops a second click that comes before the first one is fully handled,
    // so one quick double tap toggles playback only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressBarView = Utils.findRequiredView(source, R.id.progressBarView, "field 'progressBarView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.ivProgress, "field 'ivProgress'", ImageView.class);
    target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
    target.rvFilters = Utils.findRequiredViewAsType(source, R.id.rvFilters, "field 'rvFilters'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.watermark, "field 'watermark' and method 'onClick'");
    target.watermark = view;
    watermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCloseWatermark = Utils.findRequiredView(source, R.id.ivCloseWatermark, "field 'ivCloseWatermark'");
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
    // The parent view is bound only for its click handler; MainFrag has no field for it.
    view = Utils.findRequiredView(source, R.id.parent, "method 'onClick'");
    parentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainFrag target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields of a fragment
    // that has already been unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flMain = null;
    target.videoView = null;
    target.ivOverlay = null;
    target.ivFilters = null;
    target.ivPlayPause = null;
    target.progressBarView = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.ivProgress = null;
    target.rvFrames = null;
    target.rvFilters = null;
    target.watermark = null;
    target.ivCloseWatermark = null;
    target.bottomNavigationView = null;

    playPauseView.setOnClickListener(null);
    playPauseView = null;
    watermarkView.setOnClickListener(null);
    watermarkView = null;
    parentView.setOnClickListener(null);
    parentView = null;
  }
}
