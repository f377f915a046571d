/*
 * Lists selectable frame styles from a FrameItem array. One selected position gets a stroke
 * drawable, and every frame after the first four shows a pro badge unless frames are unlocked. Pro
 * status comes from either the application-wide unlock flag or the flag passed at construction,
 * and it is read again on every bind. Each row's container carries its position as a tag and
 * shares one click listener supplied by the caller, which can pass that position to
 * setSelectedPosition.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.ReverseCameraReverseVideo.Model.FrameItem;
import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;

public class FramesAdapter extends RecyclerView.Adapter {

    /**
     * This starts at 0, so the first frame is highlighted before any selection is made.
     */
    private int selectedPosition;

    private Context context;
    private FrameItem[] frames;
    private View.OnClickListener itemClickListener;
    private boolean proUnlocked;

    public FramesAdapter(Context context, FrameItem[] frames, boolean proUnlocked, View.OnClickListener itemClickListener) {
        this.context = context;
        this.frames = frames;
        this.proUnlocked = proUnlocked;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ViewHolder) holder, position);
    }

    public void bind(ViewHolder holder, int position) {
        FrameItem frameItem = frames[position];
        // Holders are reused, so the foreground must also be cleared for unselected rows.
        // Otherwise a recycled row would keep the previous highlight.
        holder.cont.setForeground(selectedPosition == position ? ContextCompat.getDrawable(context, R.drawable.round_rect_stroke) : null);
        // frames after the first four are locked unless pro
        holder.ivPro.setVisibility(position > 3 && !isPro() ? View.VISIBLE : View.GONE);
        holder.ivFrame.setImageResource(frameItem.imageRes);
        holder.tvLabel.setText(frameItem.label);
        holder.cont.setTag(position);
        holder.cont.setOnClickListener(itemClickListener);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame, parent, false);
        return new ViewHolder(v);
    }

    public void setSelectedPosition(int position) {
        // Locked positions are ignored. Without pro, selecting 5 keeps the old selection and skips
        // the rebind, while selecting 2 is accepted. Position 3 is the last free frame, which
        // matches the badge rule in bind.
        if (position <= 3 || isPro()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row, so pro badges follow an unlock made while the list was off screen.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isPro() {
        // Either source unlocks frames. Even with a false constructor flag, this returns true once
        // the application reports frames unlocked.
        return ((ReverseVideoApp) context.getApplicationContext()).isFramesUnlocked() || proUnlocked;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cont)
        FrameLayout cont;
        @BindView(R.id.ivFrame)
        ImageView ivFrame;
        @BindView(R.id.tvLabel)
        TextView tvLabel;
        @BindView(R.id.ivPro)
        View ivPro;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

        }
    }


}
