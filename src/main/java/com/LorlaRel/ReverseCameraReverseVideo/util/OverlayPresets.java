/*
 * Holds two static tables of FrameItem entries that the editor offers as choices, one for frames
 * and one for filters. Each entry pairs a thumbnail drawable and a label with three overlay
 * drawables. The edit tests show the entry chosen by list position and its landscape or portrait
 * drawable shown over the video, matching the video's shape.
 */
package com.LorlaRel.ReverseCameraReverseVideo.util;

import com.LorlaRel.ReverseCameraReverseVideo.Model.FrameItem;
import com.LorlaRel.ReverseCameraReverseVideo.R;

/**
 * The frames and filters offered in the editor. Item 0 of each list is "None". Frames past
 * index 3 are premium.
 */
public class OverlayPresets {

    /**
     * List rows map to entries by position: tapping frame row 1 must show frames[1]. The "None"
     * entry with zero resource ids therefore stays at index 0. The edit tests expect rows up to 3
     * to hide the premium mark, and row 4 to show it and open a purchase dialog instead of
     * applying the frame.
     */
    public static FrameItem[] frames = {
            new FrameItem(R.drawable.thumb_none, "None", 0, 0, 0),
            new FrameItem(R.drawable.thumb_frame_red, "Red",
                    R.drawable.frame_red_square, R.drawable.frame_red_portrait, R.drawable.frame_red_landscape),
            new FrameItem(R.drawable.thumb_frame_green, "Green",
                    R.drawable.frame_green_square, R.drawable.frame_green_portrait, R.drawable.frame_green_landscape),
            new FrameItem(R.drawable.thumb_frame_blue, "Blue",
                    R.drawable.frame_blue_square, R.drawable.frame_blue_portrait, R.drawable.frame_blue_landscape),
            new FrameItem(R.drawable.thumb_frame_yellow, "Yellow",
                    R.drawable.frame_yellow_square, R.drawable.frame_yellow_portrait, R.drawable.frame_yellow_landscape),
            new FrameItem(R.drawable.thumb_frame_magenta, "Magenta",
                    R.drawable.frame_magenta_square, R.drawable.frame_magenta_portrait, R.drawable.frame_magenta_landscape)
    };

    /**
     * Filters use the same layout with four entries. The edit tests tap filter rows 1 and 2 and
     * expect the drawable of the same index in the filter ImageView.
     */
    public static FrameItem[] filters = {
            new FrameItem(R.drawable.thumb_none, "None", 0, 0, 0),
            new FrameItem(R.drawable.thumb_filter_warm, "Warm",
                    R.drawable.filter_warm_square, R.drawable.filter_warm_portrait, R.drawable.filter_warm_landscape),
            new FrameItem(R.drawable.thumb_filter_cool, "Cool",
                    R.drawable.filter_cool_square, R.drawable.filter_cool_portrait, R.drawable.filter_cool_landscape),
            new FrameItem(R.drawable.thumb_filter_mint, "Mint",
                    R.drawable.filter_mint_square, R.drawable.filter_mint_portrait, R.drawable.filter_mint_landscape)
    };
}
