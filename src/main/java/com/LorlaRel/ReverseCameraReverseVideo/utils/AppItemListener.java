package com.LorlaRel.ReverseCameraReverseVideo.utils;

/**
 * Tap on an item of AppListAdapter; the item is its position as an Integer.
 */
public interface AppItemListener {
    void onItemClick(Object item);
}
