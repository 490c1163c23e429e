/*
 * Robolectric tests cover the background side of the app: PasswordService's foreground
 * notification, the broadcasts that switch it, and its timer-driven RAM alert. They also cover
 * push messages turned into notifications with different tap targets, ad banners that appear only
 * with a network, and the SpinnerAdapter and AppPreference.writetoSD utilities. Notifications are
 * read back through the shadow NotificationManager kept in setUp. The text and tapTarget helpers
 * reduce a notification to its title and text, and to the class its tap opens. The service's timer
 * task is fetched by reflection and run directly, so the RAM-alert count can be checked without
 * waiting for real time.
 */
package com.lanlevio.superbackup_pro;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.Utils;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.SpinnerAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndAdsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // DIR is static, so it is pointed at a fresh folder for every test.
        MainLauncher.DIR = tmp.newFolder();
    }

    private static String text(Notification n) {
        // Gives "title|text", so one assertEquals checks both parts; a null part appears as
        // "null".
        return shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText();
    }

    private static String tapTarget(Notification n) {
        // Works only for a tap intent with an explicit component, so the type2 case below reads
        // the saved intent itself.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** The service's scheduled tick, taken from its java.util.Timer, which runs on real time. */
    private static TimerTask scheduledTick(PasswordService service) throws Exception {
        // Reads Timer's private queue; its getMin returns the task due first, or null once the
        // queue is empty, as Timer.cancel leaves it.
        Field queue = Timer.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Method getMin = queue.getType().getDeclaredMethod("getMin");
        getMin.setAccessible(true);
        return (TimerTask) getMin.invoke(queue.get(service.timer));
    }

    /** Ongoing notification by the switch, re-posted/removed by the broadcasts; past 72 ticks the RAM alert by its setting; both end with the service. */
    @Test
    public void passwordServicePostsOngoingAndRamAlertNotifications() throws Exception {
        // Started with flags 0 and start id 1.
        ServiceController<PasswordService> controller = Robolectric.buildService(PasswordService.class).create().startCommand(0, 1);
        PasswordService service = controller.get();
        ShadowService shadow = shadowOf(service);
        try {
            assertEquals(1, shadow.getLastForegroundNotificationId());
            assertEquals(app.getString(R.string.app_name) + "|Your Phone is Protected! ", text(notifications.getNotification(1)));
            assertEquals(MainLauncher.class.getName(), tapTarget(notifications.getNotification(1)));

            // ON_GOING_RAM stops the foreground and leaves no notification; ON_GOING_NOTIFICATION
            // then brings it back under id 1.
            app.sendBroadcast(new Intent("ON_GOING_RAM"));
            TestSupport.idle();
            assertTrue(shadow.isForegroundStopped());
            assertEquals(0, notifications.size());
            app.sendBroadcast(new Intent("ON_GOING_NOTIFICATION"));
            TestSupport.idle();
            assertFalse(shadow.isForegroundStopped());
            assertNotNull(notifications.getNotification(1));

            // The ck_ram1 switch is written with commit, so it is stored before the broadcast;
            // with it false, the same broadcast now removes the notification instead.
            app.getSharedPreferences("app_ads_utils", Context.MODE_PRIVATE).edit().putBoolean("ck_ram1", false).commit();
            app.sendBroadcast(new Intent("ON_GOING_NOTIFICATION"));
            TestSupport.idle();
            assertTrue(shadow.isForegroundStopped());
            assertEquals(0, notifications.size());

            // The tick is run on the test thread, not on the timer's own thread, so its effects
            // are in place when the next line runs.
            TimerTask tick = scheduledTick(service);
            // From a count of 5 an ordinary tick only counts, giving 6.
            Utils.set_servicecount(app, 5);
            tick.run();
            assertEquals(6, Utils.get_servicecount(app));
            AppPreference.getInstance(app).setRamUsealert(false);
            // 73 is past 72, so the tick resets the count to 1; with the RAM-use alert off,
            // nothing is posted.
            Utils.set_servicecount(app, 73);
            tick.run();
            assertEquals(1, Utils.get_servicecount(app));
            assertEquals(0, notifications.size());
            AppPreference.getInstance(app).setRamUsealert(true);
            // The same reset with the alert on posts it in the foreground under id 11, although
            // ck_ram1 is still false, so the alert follows the RAM setting alone.
            Utils.set_servicecount(app, 73);
            tick.run();
            assertEquals(1, Utils.get_servicecount(app));
            assertEquals(11, shadow.getLastForegroundNotificationId());
            assertEquals("High RAM Use Alert|Device getting slow,Tap to Boost", text(notifications.getNotification(11)));
            assertEquals(MainLauncher.class.getName(), tapTarget(notifications.getNotification(11)));

            // After destroy the timer's queue must be empty, and with notifications cleared and
            // the switch back on, the broadcast must post nothing.
            controller.destroy();
            assertNull(scheduledTick(service));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            app.getSharedPreferences("app_ads_utils", Context.MODE_PRIVATE).edit().putBoolean("ck_ram1", true).commit();
            app.sendBroadcast(new Intent("ON_GOING_NOTIFICATION"));
            TestSupport.idle();
            assertEquals(0, notifications.size());
        } finally {
            // The Timer runs its own thread on real time; cancelling it here even when an
            // assertion fails keeps it from firing during later tests.
            service.timer.cancel();
        }
    }

    private Notification push(MyFirebaseMessagingService service, Map<String, String> data) {
        // The data map may be null, as in the third fallback case below.
        service.onMessageReceived(new RemoteMessage("sender", data, "gcm", "Title", "Body"));
        // The count stays 1 across repeated pushes and the notification is fetched by id 0, so
        // each push replaces the previous one under that id.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(0);
        assertEquals("Title|Body", text(n));
        return n;
    }

    /** A push posts one notification; its tap opens MainLauncher, the type2 link, or InAppPrompt with the type3 text. */
    @Test
    public void pushMessagePostsNotificationThatOpensItsTarget() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // type1, an unrecognized key and no data at all must each open MainLauncher.
        for (Map<String, String> data : Arrays.asList(Collections.singletonMap("type1", "x"),
                Collections.singletonMap("promo", "x"), null)) {
            assertEquals(MainLauncher.class.getName(), tapTarget(push(service, data)));
        }

        String link = "https://example.com/offer";
        // The type2 tap is a VIEW intent for the link, and the service also starts that same
        // intent as soon as the message arrives.
        Intent tap = shadowOf(push(service, Collections.singletonMap("type2", link)).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(link), tap.getData());
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());

        tap = shadowOf(push(service, Collections.singletonMap("type3", "Hello there")).contentIntent).getSavedIntent();
        assertEquals(InAppPrompt.class.getName(), tap.getComponent().getClassName());
        // Building InAppPrompt from the type3 tap intent must show a dialog whose message view
        // holds the pushed text.
        Robolectric.buildActivity(InAppPrompt.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello there", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap = shadowOf(push(service, Collections.singletonMap("type3", "See you")).contentIntent).getSavedIntent();
        // A later type3 push must carry its own text in the "text_shared" extra, not the earlier
        // one.
        assertEquals("See you", tap.getStringExtra("text_shared"));
    }

    private static boolean holdsBanner(View layout) {
        // The banner code nests the AdView one level down, inside a container that is the layout's
        // first child.
        View child = ((ViewGroup) layout).getChildAt(0);
        return child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView;
    }

    /** Banners go through AHandler/MasterData to AdView only online; full-screen ads show nothing. */
    @Test
    public void bannersOnlineOnlyAndFullAdsShowNothing() {
        AdsTest adsTest = Robolectric.buildActivity(AdsTest.class).setup().get();
        assertTrue(holdsBanner(adsTest.findViewById(R.id.adsbanner)));

        MainLauncher home = Robolectric.buildActivity(MainLauncher.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adsbanner).getVisibility());
        assertTrue(holdsBanner(home.findViewById(R.id.adsbanner)));
        // Launching MainLauncher also starts PasswordService.
        assertEquals(PasswordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The extras match what the contacts tile sends: the name string and kind id 8.
        Intent intent = new Intent().putExtra("nameid", R.string.contacts).putExtra("id", 8);
        AllBackupActivity online = Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.adsbanner).getVisibility());
        assertTrue(holdsBanner(online.findViewById(R.id.adsbanner)));
        assertNotNull(online.aHandler);
        // Earlier start records are cleared first, so the null below proves that the select-all
        // tap itself started nothing.
        shadowOf(online).clearNextStartedActivities();
        online.findViewById(R.id.btn_selectall).performClick();
        assertNull(shadowOf(online).getNextStartedActivity());

        // With no active network the screen takes the offline path: the banner is hidden and
        // empty, and no handler is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AllBackupActivity offline = Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
        LinearLayout banner = (LinearLayout) offline.findViewById(R.id.adsbanner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertNull(offline.aHandler);
    }

    /** SpinnerAdapter rows for view and dropdown; writetoSD dumps every preference as "key: value". */
    @Test
    public void spinnerRowsAndPreferenceDump() throws Exception {
        AdsTest activity = Robolectric.buildActivity(AdsTest.class).setup().get();
        SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.app_spinner_row, new String[]{"English", "Deutsch"});
        ViewGroup parent = new LinearLayout(activity);
        TextView row = (TextView) adapter.getView(0, null, parent);
        assertEquals(R.id.spinner_row, row.getId());
        assertEquals("English", row.getText().toString());
        row = (TextView) adapter.getDropDownView(1, null, parent);
        assertEquals(R.id.spinner_row, row.getId());
        assertEquals("Deutsch", row.getText().toString());

        SharedPreferences sp = app.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);
        // One boolean, one int and one string, so the dump's formatting of each value type is
        // checked.
        sp.edit().putBoolean("ramuse", false).putInt("language", 3).putString("dir", "/sdcard/x").commit();
        AppPreference.writetoSD(sp);
        File dump = new File(Environment.getExternalStorageDirectory(), "AllBackupPreference");
        // Compared as sets, because SharedPreferences.getAll gives no fixed order; the dump sits
        // at the external storage root under the preferences file's name.
        assertEquals(new HashSet<>(Arrays.asList("ramuse: false", "language: 3", "dir: /sdcard/x")),
                new HashSet<>(Files.readAllLines(dump.toPath())));
    }
}
