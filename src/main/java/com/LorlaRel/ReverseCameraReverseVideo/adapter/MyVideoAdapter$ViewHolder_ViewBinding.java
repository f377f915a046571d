/*
 * Attaches a MyVideoAdapter.ViewHolder to its row. The constructor finds the image, name,
 * container, share, delete and overlay views by id and stores them in the holder. The container,
 * share and delete views all send taps to the holder's single onClick, which tells them apart by
 * id. The container also sends long presses to onLongClick. unbind clears the fields, removes
 * every listener set here, and throws on a second call.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.ReverseCameraReverseVideo.R;

public class MyVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyVideoAdapter.ViewHolder target;

  /**
   * The three views that carry listeners are kept here so unbind can still detach them after the
   * holder's fields have been nulled.
   */
  private View contView;

  private View shareView;

  private View deleteView;

  public MyVideoAdapter$ViewHolder_ViewBinding(final MyVideoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.img, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cont, "field 'cont', method 'onClick', and method 'onLongClick'");
    target.cont = view;
    contView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    // Long presses use a plain listener, and the boolean from onLongClick tells the framework
    // whether the press was consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(
        View v) {
        return target.onLongClick(v);
      }
    });
    shareView = Utils.findRequiredView(source, R.id.ivShare, "field 'ivShare' and method 'onClick'");
    target.ivShare = shareView;
    shareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    deleteView = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = deleteView;
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
  }

  @Override
  public void unbind() {
    MyVideoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.cont = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.viewAlpha = null;

    contView.setOnClickListener(null);
    contView.setOnLongClickListener(null);
    contView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
