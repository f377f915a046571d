package com.LorlaRel.ReverseCameraReverseVideo.Model;

/**
 * One frame or filter preset: a thumbnail and label for the list, and one overlay image per
 * aspect (1:1, 9:16, 16:9). An overlay id of 0 means the preset has no image for that aspect.
 */
public class FrameItem {
    public final int imageRes;
    public final String label;
    public final int squareResId;
    public final int portraitResId;
    public final int landscapeResId;

    public FrameItem(int imageRes, String label, int squareResId, int portraitResId, int landscapeResId) {
        this.imageRes = imageRes;
        this.label = label;
        this.squareResId = squareResId;
        this.portraitResId = portraitResId;
        this.landscapeResId = landscapeResId;
    }
}
