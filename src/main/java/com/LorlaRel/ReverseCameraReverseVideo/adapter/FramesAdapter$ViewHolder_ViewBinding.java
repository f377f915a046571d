/*
 * Fills the four fields of a FramesAdapter.ViewHolder by looking their views up by id in the row,
 * and throws if an id is absent or has the wrong type. unbind nulls the fields again. No listeners
 * are attached here, because FramesAdapter sets the click listener during binding.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;

public class FramesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FramesAdapter.ViewHolder target;

  public FramesAdapter$ViewHolder_ViewBinding(FramesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cont = Utils.findRequiredViewAsType(source, R.id.cont, "field 'cont'", FrameLayout.class);
    target.ivFrame = Utils.findRequiredViewAsType(source, R.id.ivFrame, "field 'ivFrame'", ImageView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tvLabel, "field 'tvLabel'", TextView.class);
    target.ivPro = Utils.findRequiredView(source, R.id.ivPro, "field 'ivPro'");
  }

  @Override
  public void unbind() {
    FramesAdapter.ViewHolder target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cont = null;
    target.ivFrame = null;
    target.tvLabel = null;
    target.ivPro = null;
  }
}
