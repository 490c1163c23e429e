// Stand-in for the maker's ad engine class AHandler (app.pnd.adshandler, not served). It hands on
// to the project's own app.serviceprovider.AdMobAds: the banner from admob_GetBannerAds, the full
// ad through admob_showFullAds.
package app.pnd.adshandler;

import android.app.Activity;
import android.widget.LinearLayout;

import app.serviceprovider.AdMobAds;

public class AHandler {
    // The public test ad units of the ads library.
    static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String FULL_ADS_ID = "ca-app-pub-3940256099942544/1033173712";

    public AHandler() {
    }

    /**
     * A new layout holding a new banner view on each call.
     */
    public LinearLayout getBannerHeader(Activity activity) {
        return AdMobAds.getAdmobOBJ(activity).admob_GetBannerAds(activity, BANNER_ID);
    }

    /**
     * Asks for a full-screen ad. The flag (true right after a finished backup, false on ordinary
     * clicks) changes nothing here: there is no frequency rule to override.
     */
    public void showFullAds(Activity activity, boolean forced) {
        AdMobAds.getAdmobOBJ(activity).admob_showFullAds(activity, FULL_ADS_ID);
    }
}
