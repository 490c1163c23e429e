// Stand-in for Google Mobile Ads' AdView (the library is not served). There is no ad server, so
// loadAd never fills the view: it stays an empty View.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This stub extends View and stays empty, unlike the library's AdView, which is a ViewGroup that
 * holds the loaded ad.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server: nothing loads.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing ever loads, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
