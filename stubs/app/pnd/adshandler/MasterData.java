// Stand-in for the maker's ad engine class MasterData (app.pnd.adshandler, not served). Instead of
// fetching the engine's settings for the app ids from a server, it puts the banner into the given
// layout.
package app.pnd.adshandler;

import android.content.Context;
import android.widget.LinearLayout;

import app.serviceprovider.AdMobAds;

public class MasterData {
    private final Context context;

    public MasterData(Context context) {
        this.context = context;
    }

    /**
     * appPid and cpPid name the app to the engine; they are not used without a server. listener is
     * passed as null by every caller and is not used. With showBanner the banner goes into layout.
     */
    public void getMasterData(Context context, String appPid, LinearLayout layout, String cpPid,
                              Object listener, boolean showBanner) {
        if (showBanner && layout != null) {
            layout.addView(AdMobAds.getAdmobOBJ(context).admob_GetBannerAds(context,
                    AHandler.BANNER_ID));
        }
    }
}
