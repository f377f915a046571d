package com.LorlaRel.ReverseCameraReverseVideo.Model;

/**
 * The ads server's ad check, read by Gson from {"enabled": true|false}. When enabled, the app's
 * own ad screen is shown instead of the interstitial.
 */
public class AdCheck {

    private boolean enabled;

    public AdCheck(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
