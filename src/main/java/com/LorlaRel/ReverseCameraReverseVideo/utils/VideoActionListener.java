package com.LorlaRel.ReverseCameraReverseVideo.utils;

/**
 * Actions on a row of MyVideoAdapter; each gets the row's File.
 */
public interface VideoActionListener {
    void onVideoClick(Object file);

    void onShareClick(Object file);

    void onDeleteClick(Object file);

    void onSelectionChanged(Object file);
}
