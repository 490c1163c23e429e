// Stand-in for the maker's ad engine helper app.ads.Utils (not served): the service tick counter
// and the ongoing-notification switch, kept in SharedPreferences.
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
    private static final String PREFS = "app_ads_utils";
    private static final String KEY_SERVICE_COUNT = "service_count";
    private static final String KEY_CK_RAM1 = "ck_ram1";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int get_servicecount(Context context) {
        return prefs(context).getInt(KEY_SERVICE_COUNT, 0);
    }

    public static void set_servicecount(Context context, int count) {
        prefs(context).edit().putInt(KEY_SERVICE_COUNT, count).commit();
    }

    /**
     * Whether the ongoing notification is shown; on until it is stored as false.
     */
    public boolean get_ck_ram1(Context context) {
        return prefs(context).getBoolean(KEY_CK_RAM1, true);
    }
}
