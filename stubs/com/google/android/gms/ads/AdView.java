// Stand-in for Google Mobile Ads' banner view (play-services-ads is not served here). An ad service is not
// rebuilt: usable from a layout, loadAd shows a blank banner of the standard banner height, and no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private static final int BANNER_HEIGHT_DP = 50;

    private AdRequest adRequest;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the real AdView, this throws nothing when the ad size or ad unit ID was never set.
     */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        this.adRequest = adRequest;
        setMinimumHeight(Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
        requestLayout();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adRequest = null;
        removeAllViews();
    }
}
