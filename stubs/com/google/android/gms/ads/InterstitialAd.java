// Stand-in for Google Mobile Ads' InterstitialAd (the library is not served). There is no ad
// server: an ad never loads, isLoaded stays false and show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    /**
     * The context is dropped here, while the library's InterstitialAd keeps it to load and show
     * the ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server: nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing was loaded, so there is nothing to show.
    }
}
