package com.LorlaRel.ReverseCameraReverseVideo.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.component.CustomVideoView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainFrag_ViewBinding implements Unbinder {
  private MainFrag target;

  private View playPauseView;

  private View watermarkView;

  private View parentView;

  /**
   * All bound fields are assigned in this constructor, so they are set as soon as ButterKnife.bind
   * returns.
   */
  public MainFrag_ViewBinding(final MainFrag target, View source) {
    this.target = target;

    target.flMain = b_2.a(source, R.id.flMain, "field 'flMain'", FrameLayout.class);
    target.videoView = b_2.a(source, R.id.videoView, "field 'videoView'", CustomVideoView.class);
    target.ivOverlay = b_2.a(source, R.id.ivOverlay, "field 'ivOverlay'", ImageView.class);
    target.ivFilters = b_2.a(source, R.id.ivFilters, "field 'ivFilters'", ImageView.class);
    View view;
    // This view is both stored in a field and given a click listener that calls target.onClick.
    view = b_2.a(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = b_2.b(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    playPauseView = view;
    // All three click listeners call the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    target.progressBarView = b_2.a(source, R.id.progressBarView, "field 'progressBarView'");
    target.progressBar = b_2.a(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = b_2.a(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.ivProgress = b_2.a(source, R.id.ivProgress, "field 'ivProgress'", ImageView.class);
    target.rvFrames = b_2.a(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
    target.rvFilters = b_2.a(source, R.id.rvFilters, "field 'rvFilters'", RecyclerView.class);
    view = b_2.a(source, R.id.watermark, "field 'watermark' and method 'onClick'");
    target.watermark = view;
    watermarkView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCloseWatermark = b_2.a(source, R.id.ivCloseWatermark, "field 'ivCloseWatermark'");
    target.bottomNavigationView = b_2.a(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
    // The parent has no field in MainFrag. Only its click is bound, and it toggles playback just
    // like ivPlayPause does.
    view = b_2.a(source, R.id.parent, "method 'onClick'");
    parentView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
  }
}
