/*
 * Shows video files as square thumbnails in a grid and keeps a multi-selection of them. Binding
 * loads each thumbnail with Glide, shows the file name without its extension, and tags the
 * container, share and delete views with the File itself so the holder's handlers can recover it.
 * A long press toggles the file in selectedFiles and shows an overlay on selected rows. While any
 * file is selected, a plain tap on the container also toggles the file instead of opening it. Each
 * action is reported to the VideoActionListener.
 */
package com.LorlaRel.ReverseCameraReverseVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.LorlaRel.ReverseCameraReverseVideo.utils.VideoActionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class MyVideoAdapter extends RecyclerView.Adapter {

    public ArrayList<File> files;
    /**
     * Membership is by path: isSelected compares getPath strings, so a different File object with
     * the same path counts as selected.
     */
    public ArrayList<File> selectedFiles;
    private Context context;
    private VideoActionListener listener;
    private int thumbnailSize;

    public MyVideoAdapter(Context context, ArrayList<File> files, VideoActionListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
        // This is half the display width in pixels. For example, a 1080 px wide display gives 540
        // px square cells.
        thumbnailSize = NetworkChecker.getInstance().getDisplayMetrics(context).widthPixels / 2;
        selectedFiles = new ArrayList<>();

    }

    private void updateSelectionAlpha(File file, View viewAlpha) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout in both states.
        viewAlpha.setVisibility(isSelected(file.getPath()) ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isSelected(String path) {
        // This is a linear scan, so each bind costs more as more files are selected.
        for (File f : selectedFiles) {
            if (f.getPath().equals(path)) return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return files.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((MyVideoAdapter.ViewHolder) holder, position);
    }


    public void bind(MyVideoAdapter.ViewHolder holder, int position) {

        File file = files.get(position);
        Glide.with(context).load(file.getPath())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.imageView);
        try {
            // "clip.mp4" shows as "clip"; a name with no dot shows whole.
            int dot = file.getName().lastIndexOf(".");
            String text = dot < 0 ? file.getName() : file.getName().substring(0, dot);
            holder.tvName.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onClick and onLongClick read these File tags back, and onLongClick casts the container's
        // tag to File.
        holder.cont.setTag(file);
        holder.ivShare.setTag(file);
        holder.ivDelete.setTag(file);
        // The overlay is refreshed on every bind so a recycled row does not show another file's
        // selection state.
        updateSelectionAlpha(file, holder.viewAlpha);
    }

    public MyVideoAdapter.ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_video, parent, false);
        return new MyVideoAdapter.ViewHolder(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img)
        ImageView imageView;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.cont)
        View cont;

        @BindView(R.id.ivShare)
        View ivShare;

        @BindView(R.id.ivDelete)
        View ivDelete;

        @BindView(R.id.view_alpha)
        View viewAlpha;

        @OnClick
        protected void onClick(View view) {
            switch (view.getId()) {
                case R.id.cont:
                    // while a selection is active, a tap toggles selection instead of opening
                    if (selectedFiles == null || selectedFiles.size() <= 0) {
                        listener.onVideoClick(view.getTag());
                    } else onLongClick(view);
                    break;
                case R.id.ivShare:
                    listener.onShareClick(view.getTag());
                    break;

                case R.id.ivDelete:
                    listener.onDeleteClick(view.getTag());
                    break;
            }
        }

        @OnLongClick
        protected boolean onLongClick(View view) {
            File file = (File) view.getTag();
            if (!isSelected(file.getPath()))
                selectedFiles.add(file);
            else selectedFiles.remove(file);
            // The listener is told after the list has changed, so it sees the new selection. Only
            // this holder's overlay is updated here; other rows change on their next bind.
            listener.onSelectionChanged(view.getTag());
            updateSelectionAlpha(file, viewAlpha);
            return true;
        }


        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            cont.getLayoutParams().height = thumbnailSize;
            cont.getLayoutParams().width = thumbnailSize;
        }
    }


}
