/*
 * Connects an AppListAdapter.IMAGE_ITEMS holder to its row views. The constructor looks each view
 * up by id in the inflated row, stores it in the holder's fields and routes taps on the frame
 * cover to the holder's onClick. unbind reverses that work, so the constructor must run before the
 * holder's fields are read, and unbind may run only once.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;

public class AppListAdapter$IMAGE_ITEMS_ViewBinding implements Unbinder {
  private AppListAdapter.IMAGE_ITEMS target;

  /**
   * The cover view is kept here so unbind can still detach its click listener after the holder's
   * field has been cleared.
   */
  private View view;

  public AppListAdapter$IMAGE_ITEMS_ViewBinding(final AppListAdapter.IMAGE_ITEMS target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_water_fame_item, "field 'imageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_frame_cover, "field 'ivFameCover' and method 'onClick'");
    target.ivFameCover = Utils.castView(view, R.id.iv_frame_cover, "field 'ivFameCover'", LinearLayout.class);
    this.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    AppListAdapter.IMAGE_ITEMS target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.ivFameCover = null;
    target.text = null;

    view.setOnClickListener(null);
    view = null;
  }
}
