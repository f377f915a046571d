package com.LorlaRel.ReverseCameraReverseVideo.Model;

/**
 * One home ad from the ads server, read by Gson: the ad image's address and the package of the
 * app it advertises.
 */
public class AdItem {

    private String imageUrl;
    private String packageName;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
