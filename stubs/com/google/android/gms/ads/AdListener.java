// Stand-in for the ad service's ad callback (not served): onAdClosed() is called when an ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
