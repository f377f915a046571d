// Stand-in for the ad service's banner view (not served): a plain grey box, as wide as it is given
// and 50 dp high like a standard banner, that records its request.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    /**
     * Only records the request; nothing is fetched.
     */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
