/*
 * Shows a grid of app entries, each an icon with a label, taken from two parallel arrays indexed
 * by adapter position. Each holder sizes its cover square to imageSize and its icon to about seven
 * tenths of that, then starts the shared ImageAnimator on the icon shortly after the holder is
 * created. Binding stores the position as the cover's tag. A tap passes that tag to the
 * AppItemListener and then rebinds every row.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.utils.AppItemListener;
import com.LorlaRel.ReverseCameraReverseVideo.utils.ImageAnimator;
import com.bumptech.glide.request.RequestOptions;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int[] imageIds;
    String[] labels;
    AppItemListener itemListener;
    ImageAnimator imageAnimator;
    private int imageSize;
    private RequestOptions requestOptions;

    /**
     * labels must be at least as long as imageIds, because the row count comes from imageIds alone
     * while onBindViewHolder indexes labels by the same position.
     */
    public AppListAdapter(Context context, int[] imageIds, String[] labels, int imageSize, AppItemListener itemListener) {
        this.context = context;
        this.imageIds = imageIds;
        this.itemListener = itemListener;
        this.labels = labels;
        this.imageSize = imageSize;
        imageAnimator = ImageAnimator.getInstance();
        requestOptions = new RequestOptions().placeholder(R.color.colorAccent);

    }


    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_app_item, parent, false);
        return new IMAGE_ITEMS(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IMAGE_ITEMS viewHolder = (IMAGE_ITEMS) holder;

        viewHolder.imageView.setImageResource(imageIds[position]);
        viewHolder.text.setText(labels[position]);
        // onClick reads this tag back, so the listener receives the tapped row's position as a
        // boxed Integer.
        viewHolder.ivFameCover.setTag(position);

    }

    public class IMAGE_ITEMS extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_water_fame_item)
        ImageView imageView;

        @BindView(R.id.iv_frame_cover)
        LinearLayout ivFameCover;

        @BindView(R.id.text)
        TextView text;

        @OnClick
        void onClick(View v) {
            itemListener.onItemClick(v.getTag());
            // This runs after the listener returns, so onBindViewHolder runs again for every
            // visible holder.
            notifyDataSetChanged();

        }

        public IMAGE_ITEMS(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ivFameCover.getLayoutParams().width = imageSize;
            ivFameCover.getLayoutParams().height = imageSize;
            // icon takes 7/10 of the cell
            imageView.getLayoutParams().width = imageSize / 2 + imageSize / 5;
            imageView.getLayoutParams().height = imageSize / 2 + imageSize / 5;

            // The animation starts once per created holder, not on each bind, so a holder reused
            // for another position does not animate again.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageAnimator.animate(imageView, null);
                }
            }, 100);
        }
    }


}
