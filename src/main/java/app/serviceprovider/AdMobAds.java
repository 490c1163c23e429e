/*
 * Wraps the mobile ads SDK for one banner view and one interstitial, kept in instance fields so
 * the later lifecycle and show calls act on the last ones created. getAdmobOBJ hands out one
 * shared instance, created lazily and held in a static field. A banner is built, starts loading,
 * and is returned inside a vertical LinearLayout; pause, resume and destroy forward to it only
 * once it exists. admob_InitFullAds recreates and loads the interstitial, and admob_showFullAds
 * shows it, calling admob_InitFullAds first when it is not yet loaded.
 */
package app.serviceprovider;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobAds {
    private InterstitialAd mInterstitial;
    private AdView mAdView;
    /**
     * Shared instance handed out by getAdmobOBJ; set on the first call and reused after that.
     */
    static AdMobAds obj;

    public AdMobAds(Context con) {
        if (mInterstitial == null)
            mInterstitial = new InterstitialAd(con);
    }


    public LinearLayout admob_GetBannerAds(Context context, String bannerID) {
        System.out.println("stage 4 " + bannerID);
        mAdView = new AdView(context);
        mAdView.setAdUnitId(bannerID);
        mAdView.setAdSize(AdSize.BANNER);
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        // The test-device entries make the emulator and the listed device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("B3A207479E8D0890B23D6A616B0FC966")
                .build();
        mAdView.loadAd(adRequest);
        linLayout.addView(mAdView);
        return linLayout;
    }

    public void onPauseBanner() {
        if (mAdView != null)
            mAdView.pause();
    }

    public void onResumeBanner() {
        if (mAdView != null)
            mAdView.resume();

    }

    public void onDestroyBanner() {
        if (mAdView != null)
            mAdView.destroy();
    }

    public void admob_InitFullAds(Context context, String intID) {
        System.out.println("Onrec load " + intID);
        // Each call replaces the previous interstitial, so the isLoaded checks then see the new
        // one while it is still loading.
        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(intID);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("B39C6523F9B60A97362B9C1B76F93152")
                .build();
        mInterstitial.loadAd(adRequest);
    }

    public void admob_showFullAds(Context context, String intID) {
        System.out.println("Onrec2222 " + mInterstitial.isLoaded());
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        } else {
            admob_InitFullAds(context, intID);
            mInterstitial.show();
        }

    }

    public boolean isAdmobInterstialLoaded() {
        return mInterstitial.isLoaded();
    }

    /**
     * The context is used only on the first call; later calls return the stored instance and
     * ignore it.
     */
    public static AdMobAds getAdmobOBJ(Context context) {
        if (obj == null)
            return obj = new AdMobAds(context);
        else
            return obj;
    }
}
