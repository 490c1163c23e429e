/*
 * Robolectric tests drive MainLauncher, MainActivity and SettingsActivity through real clicks,
 * dialog choices and activity results. They then check the started intents, the views, the toasts
 * and the AppPreference values those screens write. Every test starts from setUp, which points
 * both the stored storage location and the static MainLauncher.DIR at a fresh temporary folder.
 * setUp also registers a PhoneProvider under the media authority, so MediaStore inserts and
 * queries stay inside the test. Static helpers at the end handle the repeated steps: launching,
 * clicking by view id, taking the next started intent, reading the latest alert dialog, faking RAM
 * figures and polling for text that appears later. Native graphics mode lets bitmaps be encoded,
 * decoded and drawn with real pixel values.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.appbackup.AppBackupActivity;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.SeekArc;
import com.lanlevio.superbackup_pro.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screens (MainLauncher, MainActivity), their drawers and the settings screen, as a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAndSettingsTest {
    /**
     * Prefix of store details-page links; tests append a package name and compare whole data
     * strings, so a change to either part fails them.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private AppPreference pref;
    /**
     * Fake provider for rows inserted under the media authority; the backup-registration test
     * reads them back through rows().
     */
    private PhoneProvider media;
    /**
     * The default locale captured before each test, because the language test switches the process
     * default and tearDown must put it back for later tests.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        locale = Locale.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Registered before any screen is built, so MediaStore inserts made by the launcher or by
        // the tests land in this provider.
        media = PhoneProvider.register("media");
        pref = AppPreference.getInstance(app);
        // Both the stored location and the static DIR are set, because DIR is static and would
        // otherwise keep whatever an earlier test left in it.
        pref.setStorageLocation(tmp.getRoot().getPath());
        MainLauncher.DIR = tmp.getRoot();
    }

    @After
    public void tearDown() {
        // Undoes the process-wide locale change made by the language test, so later tests keep
        // their resource strings in the original language.
        Locale.setDefault(locale);
    }

    @Test
    public void launcherTilesOpenTheirScreens() {
        checkTiles(launcher());
    }

    @Test
    public void launcherArcsFillToUsedPercentsAndStorageTextShowsUsedOfTotal() throws Exception {
        // setRam(1000, 350) means 1000 - 350 = 650 of 1000 bytes in use, so the RAM arc (seekArc2)
        // should read 65.
        setRam(1000, 350);
        MainLauncher a = launcher();
        // The expected label is built from the same Utility figures and the same SI flag, joined
        // by a slash, so the check does not depend on the host's disk sizes.
        String space = Utility.humanReadableByteCount(Utility.getExternalDetails(1), true) + "/"
                + Utility.humanReadableByteCount(Utility.getExternalDetails(3), true);
        // The arc labels are filled after launch, not during setup, so they are polled with
        // waitText; seekArc's expected value is whatever Utility.getMemoryPerent returns on this
        // host.
        waitText(a, R.id.seekArcProgress, String.valueOf(Utility.getMemoryPerent()));
        waitText(a, R.id.seekArcProgress2, "65");
        assertEquals(Utility.getMemoryPerent(), ((SeekArc) a.findViewById(R.id.seekArc)).getProgress());
        assertEquals(65, ((SeekArc) a.findViewById(R.id.seekArc2)).getProgress());
        assertEquals(space, text(a, R.id.txt_space));
    }

    @Test
    public void tappingRamArcClearsMemoryShowsSpinnerThenRamCleaned() throws Exception {
        // A stored count of 6 makes this start the seventh, which the slow-phone rule (launch 5 or
        // earlier, or a multiple of 10) skips, so that toast cannot mix into the toast checks
        // below.
        pref.setAppCount(6);
        final MainLauncher a = launcher();
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        // One fake running process, also installed as a package below; the clean tap must end with
        // a kill request for it, which the shadow records as the background package.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("other", 1, new String[]{"com.other.app"})));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        shadowOf(a.getPackageManager()).installPackage(other);
        click(a, R.id.seekArc2);
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        assertEquals(View.VISIBLE, a.findViewById(R.id.clean_progress).getVisibility());
        // Even after the posted work is drained, the toast has not appeared yet, so the clean
        // finishes later than the main looper's queue; the test polls until the spinner is GONE
        // and only then expects the toast.
        TestSupport.idle();
        assertFalse(ShadowToast.showedToast("Ram Cleaned"));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.clean_progress).getVisibility() == View.GONE;
            }
        });
        assertTrue(ShadowToast.showedToast("Ram Cleaned"));
    }

    @Test
    public void pickedProfilePictureIsSavedShownAndShownOnNextStart() throws Exception {
        // A 300x300 solid red PNG serves as the picked photo; a single color lets assertRed check
        // one pixel after scaling.
        File png = tmp.newFile("me.png");
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, png.getPath());
        // The row carries only the DATA path, so the screen must resolve the returned URI to a
        // file path through the content resolver.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        MainLauncher a = launcher();
        click(a, R.id.user_image);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker result hands back the inserted URI; the screen must copy the image so the
        // stored path exists, and it must show the image now and again on a fresh launcher, which
        // can only load it from that stored path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(new File(pref.getUserImagePath()).exists());
        assertRed(a);
        assertRed(launcher());

        // Reset to "NA" so that any write caused by the failing picks below would show up in the
        // assertion.
        pref.setUserImagePath("NA");
        ContentValues titleOnly = new ContentValues();
        titleOnly.put(MediaStore.Images.Media.TITLE, "cloud");
        // noPath has a row but no DATA column, and noRow points at a row that does not exist; both
        // screens must leave the stored path unchanged for either one.
        Uri noPath = app.getContentResolver().insert(Uri.parse("content://media/external/cloud"), titleOnly);
        Uri noRow = Uri.parse("content://media/external/gone/1");
        for (Activity screen : new Activity[]{launcher(), Robolectric.buildActivity(MainActivity.class).setup().get()}) {
            for (Uri none : new Uri[]{noPath, noRow}) {
                click(screen, R.id.user_image);
                shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().setData(none));
                assertEquals("NA", pref.getUserImagePath());
            }
        }
    }

    @Test
    public void slowPhoneToastShowsOnLaunchesOneToFiveAndEveryTenth() {
        // A stored count of launch - 1 makes this start the launch-th: 1 and 5 show the toast (5
        // or earlier), 6 does not, 10 does (multiple of 10), and 11 does not.
        for (int launch : new int[]{1, 5, 6, 10, 11}) {
            pref.setAppCount(launch - 1);
            ShadowToast.reset();
            launcher();
            // The toast appears after a delay, so one second of main-looper time passes before the
            // check.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("launch " + launch, launch <= 5 || launch % 10 == 0,
                    ShadowToast.showedCustomToast(app.getString(R.string.phone_slow), R.id.txt));
            // Each launch adds exactly one to the stored count.
            assertEquals(launch, pref.getAppCount());
            // Drains the rest of this launch's delayed work, so it cannot show up in the next
            // round's check.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
    }

    @Test
    public void firstStartRegistersEarlierBackupsWithMediaStoreOnce() throws Exception {
        // The name carries 1500000000000 but the XML root's date is 1400000000000 ms; the expected
        // date_added of 1400000000 seconds shows the date comes from the content, divided by 1000.
        // notes.xml lacks the export name and must not be registered.
        File backup = write(tmp.getRoot(), "sms_export_1500000000000.xml", "<smses count=\"1\" date=\"1400000000000\"><sms/></smses>");
        write(tmp.getRoot(), "notes.xml", "<notes/>");
        launcher();
        // A second launch must not add a duplicate row, hence the count of 1.
        launcher();
        Cursor c = media.rows(MediaStore.Files.getContentUri("external"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(backup.getAbsolutePath(), c.getString(c.getColumnIndex("_data")));
        assertEquals(1400000000L, c.getLong(c.getColumnIndex("date_added")));
        // date_modified is the file's own last-modified time in seconds, not the date from the
        // XML.
        assertEquals(backup.lastModified() / 1000, c.getLong(c.getColumnIndex("date_modified")));
        c.close();
    }

    @Test
    public void drawerItemsStartTheirScreensAndLinks() {
        MainLauncher a = launcher();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the item as if it were picked in the drawer, through the
        // menu's selection handling.
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertStarted(a, SettingsActivity.class);
        // Rate, more apps and app lock must each start an intent whose data string equals the
        // entry at the same index in data, so the two arrays must stay in the same order.
        int[] links = {R.id.nav_rate_us, R.id.nav_more_apps, R.id.nav_app_lock};
        String[] data = {"market://details?id=" + app.getPackageName(), "market://search?q=pub:Lanlevio", STORE + "pnd.app2.vault5"};
        for (int i = 0; i < links.length; i++) {
            menu.performIdentifierAction(links[i], 0);
            assertEquals(data[i], started(a).getDataString());
        }
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share is wrapped in a chooser: the SEND intent sits in its EXTRA_INTENT, and the shared
        // text is the store page of this app's own package.
        Intent send = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals("mailto", started(a).getData().getScheme());
    }

    @Test
    public void drawerLanguageWarnsThenReopensInChosenLocale() {
        MainLauncher a = launcher();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_language, 0);
        // The first dialog lists the languages; index 1 must be the Spanish entry.
        AlertDialog list = dialog();
        assertEquals("Español", shadowOf(list).getItems()[1].toString());
        shadowOf(list).clickOnItem(1);
        // Picking a language does not apply it at once; it opens a second dialog with the restart
        // warning.
        assertEquals(a.getString(R.string.phone_restart_alert), shadowOf(dialog()).getMessage().toString());
        // Only after OK is index 1 stored; then the home screen finishes, the list dialog is gone
        // and a MainLauncher restart intent is started.
        ok(dialog());
        assertEquals(1, pref.getAppLanguage());
        assertTrue(a.isFinishing());
        assertFalse(list.isShowing());
        Intent restart = started(a);
        assertEquals(MainLauncher.class.getName(), restart.getComponent().getClassName());
        // A launcher built from that restart intent must have the stored choice applied to its
        // resources, as language "es".
        MainLauncher b = Robolectric.buildActivity(MainLauncher.class, restart).setup().get();
        assertEquals("es", b.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void mainActivityShowsArcsAndItsDrawerMenuAndRemoveAdsLink() throws Exception {
        // 1000 - 600 = 400 of 1000 in use gives 40 on the RAM arc.
        setRam(1000, 600);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(a, R.id.seekArcProgress, String.valueOf(Utility.getMemoryPerent()));
        waitText(a, R.id.seekArcProgress2, "40");
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(a.findViewById(R.id.leftdrawer)));
        click(a, R.id.imageView_menu);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = a.getWindow().getDecorView();
        // DrawerLayout advances its sliding drawer while it is drawn, so one full draw of the
        // window into a throwaway bitmap is forced before checking that the drawer ended open.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.leftdrawer)));
        click(a, R.id.txt_settings);
        assertStarted(a, SettingsActivity.class);
        click(a, R.id.removeads);
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Checked against a literal package name, not app.getPackageName(), so the remove-ads link
        // is a fixed address.
        assertEquals(STORE + "com.lanlevio.superbackup_pro", view.getDataString());
    }

    @Test
    public void mainActivityTilesOpenBackupListsOfTheFolderItSets() throws Exception {
        File backup = write(tmp.getRoot(), "sms_export_1500000000000.xml", "<smses count=\"2\" date=\"1500000000000\"><sms/><sms/></smses>");
        // DIR is first set to a bogus path; after setup it must equal the temporary root stored in
        // setUp, so MainActivity resets DIR from the stored location.
        MainLauncher.DIR = new File("/nonexistent");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(tmp.getRoot(), MainLauncher.DIR);
        checkTiles(a);
        click(a, R.id.backup_sms);
        AllBackupActivity list = Robolectric.buildActivity(AllBackupActivity.class, started(a)).setup().get();
        // The SMS tile's list must show exactly the one export in that folder.
        assertEquals(1, list.adapter.getCount());
        assertEquals(backup, list.adapter.getItem(0));
    }

    @Test
    public void settingsToggleRowsFlipAndAreKeptOnLeaving() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Each pair is a clickable row and its checkbox; tapping the row itself, not the box, must
        // flip the box.
        int[][] rowsAndBoxes = {{R.id.rlayout_backup_override, R.id.chk_override}, {R.id.rlayout_backup_reminder, R.id.chk_backup_reminder},
                {R.id.rlayout_appbackup_settings, R.id.chk_deleteoldversion}, {R.id.rlayout_autoappbackup, R.id.chk_autoappbackup},
                {R.id.ramuselayout, R.id.ramuselayout_ck}};
        boolean[] before = new boolean[5];
        for (int i = 0; i < 5; i++) {
            CheckBox box = (CheckBox) c.get().findViewById(rowsAndBoxes[i][1]);
            before[i] = box.isChecked();
            click(c.get(), rowsAndBoxes[i][0]);
            assertEquals(!before[i], box.isChecked());
        }
        // The values are read only after pause, stop and destroy, so the screen must save them no
        // later than when it is left.
        c.pause().stop().destroy();
        boolean[] kept = {pref.getOverrideBackup(), pref.getBackupReminder(), pref.getDeleteOldApk(), pref.getAutoAppBackup(), pref.getRamUsealert()};
        for (int i = 0; i < 5; i++) {
            assertEquals(!before[i], kept[i]);
        }
    }

    @Test
    public void settingsStorageFolderDialogMovesBackupsAlsoOnFreshInstall() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // This simulates a fresh install: the stored folder ext/none does not exist.
        pref.setStorageLocation(new File(ext, "none").getPath());
        MainLauncher.DIR = new File(ext, "none");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The dialog is prefilled with the current folder's last name, "none"; choosing "Backups"
        // must update both the stored location and DIR, even though there is nothing to move.
        assertEquals("none", chooseFolder(s, "Backups"));
        File backups = new File(ext, "Backups");
        assertEquals(backups.getPath(), pref.getStorageLocation());
        assertEquals(backups, MainLauncher.DIR);
        backups.mkdirs();
        // One export and one non-export file are placed in the current folder before the next
        // move.
        File backup = write(backups, "sms_export_1500000000000.xml", "<smses count=\"0\" date=\"1\"></smses>");
        File other = write(backups, "notes.txt", "x");
        // On the move to "Moved" the export must arrive there non-empty and leave Backups, while
        // notes.txt, which is not an export, stays behind.
        assertEquals("Backups", chooseFolder(s, "Moved"));
        File moved = new File(ext, "Moved");
        assertEquals(moved.getPath(), pref.getStorageLocation());
        assertEquals(moved, MainLauncher.DIR);
        assertTrue(new File(moved, backup.getName()).length() > 0);
        assertFalse(backup.exists());
        assertTrue(other.exists());
        // Choosing the current folder again must keep the export intact instead of losing it in a
        // move onto itself.
        assertEquals("Moved", chooseFolder(s, "Moved"));
        assertTrue(new File(moved, backup.getName()).length() > 0);
    }

    @Test
    public void settingsIntervalAndMaxBackupDialogsStoreChoicePerKind() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each row holds the kind id used by AppPreference and Utility, the interval row, its
        // label, the max row and its label; ids 8, 3, 2, 5, 1 are the same ones checkTiles expects
        // for contacts, SMS, call logs, playlists and bookmarks.
        int[][] kinds = {{8, R.id.rlayout_contactbackup, R.id.txt_autocontact, R.id.rlayout_contactmax, R.id.txt_maxcontact},
                {3, R.id.rlayout_smsbackup, R.id.txt_autosms, R.id.rlayout_smsmax, R.id.txt_maxsms},
                {2, R.id.rlayout_calllogbackup, R.id.txt_autocalllog, R.id.rlayout_calllogmax, R.id.txt_maxcalllog},
                {5, R.id.rlayout_playlistbackup, R.id.txt_autoplayllist, R.id.rlayout_playlistmax, R.id.txt_maxplaylist},
                {1, R.id.rlayout_bmarkbackup, R.id.txt_autobmark, R.id.rlayout_bmarkmax, R.id.txt_bmarkmax}};
        for (int[] k : kinds) {
            click(s, k[1]);
            shadowOf(dialog()).clickOnItem(1);
            // Item 1 is "Daily"; choosing it must also store a positive time for that kind.
            assertEquals("Daily", pref.getAutoBackupSelection(k[0]));
            assertTrue(pref.getAutoBackupTime(k[0]) > 0);
            assertEquals("Automatic backup: Daily", text(s, k[2]));
            click(s, k[3]);
            AlertDialog list = dialog();
            // Item 2 of the max list opens a new confirmation dialog naming the backup kind; until
            // OK the stored max stays "No limit", and after OK it is "3".
            shadowOf(list).clickOnItem(2);
            assertNotSame(list, dialog());
            assertTrue(shadowOf(dialog()).getMessage().toString().contains(s.getString(Utility.getBackupName(k[0]))));
            assertEquals("No limit", pref.getMaxBackup(k[0]));
            ok(dialog());
            assertEquals("3", pref.getMaxBackup(k[0]));
            assertEquals("Backup files kept: 3", text(s, k[4]));
        }
        click(s, R.id.rlayout_contactmax);
        AlertDialog list = dialog();
        // Item 5 applies at once: no new dialog appears, the latest dialog is still the list, and
        // the label reads No limit.
        shadowOf(list).clickOnItem(5);
        assertSame(list, dialog());
        assertEquals("Backup files kept: No limit", text(s, R.id.txt_maxcontact));
        click(s, R.id.rlayout_contactbackup);
        // Item 0 of the interval list must clear the stored time for contacts to 0.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(0L, pref.getAutoBackupTime(8));
    }

    @Test
    public void selectionMillisKnowsEveryOfferedInterval() {
        // One day is 86,400,000 ms, so weekly must be 604,800,000 and monthly (30 days)
        // 2,592,000,000.
        long day = 24L * 60 * 60 * 1000;
        assertEquals(day, Utility.getSelectionMillis("Daily"));
        assertEquals(7 * day, Utility.getSelectionMillis("Weekly"));
        assertEquals(30 * day, Utility.getSelectionMillis("Monthly"));
        // Every option offered in settings must map to something other than Long.MAX_VALUE, except
        // "Never", which must map to exactly that; adding an option without handling it in
        // getSelectionMillis fails here.
        for (String choice : app.getResources().getStringArray(R.array.settings_autobackup)) {
            assertEquals(choice, "Never".equals(choice), Utility.getSelectionMillis(choice) == Long.MAX_VALUE);
        }
    }

    private static void checkTiles(Activity a) {
        // Each tile holds its view id, the string id expected as "nameid" and the kind id expected
        // as "id"; the default of 0 in getIntExtra makes a missing extra fail.
        int[][] tiles = {{R.id.backup_contact, R.string.contacts, 8}, {R.id.backup_sms, R.string.smsmessages, 3},
                {R.id.backup_call_log, R.string.calllogs, 2}, {R.id.backup_settings, R.string.settings, 6},
                {R.id.backup_playlist, R.string.playlists, 5}, {R.id.backup_bookmarks, R.string.bookmarks, 1}};
        for (int[] tile : tiles) {
            click(a, tile[0]);
            Intent intent = started(a);
            assertEquals(AllBackupActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tile[1], intent.getIntExtra("nameid", 0));
            assertEquals(tile[2], intent.getIntExtra("id", 0));
        }
        click(a, R.id.backup_app);
        assertStarted(a, AppBackupActivity.class);
    }

    private static MainLauncher launcher() {
        return Robolectric.buildActivity(MainLauncher.class).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Intent started(Activity a) {
        // Takes the oldest started intent not yet taken, so each call consumes one; it gives null
        // when none is left, and callers then fail with an exception.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Activity a, Class<?> screen) {
        assertEquals(screen.getName(), started(a).getComponent().getClassName());
    }

    private static AlertDialog dialog() {
        // The most recently created alert dialog, so after a step that opens a second dialog this
        // returns the new one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so any work it posted runs before the caller's checks.
        TestSupport.idle();
    }

    private void setRam(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        // Only totalMem and availMem are set; the tests above expect the RAM arc to read (total -
        // available) * 100 / total.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static String chooseFolder(SettingsActivity s, String name) {
        click(s, R.id.rlayout_backup_settings);
        // The folder dialog's view is the EditText; its prefilled text is returned so callers can
        // check which folder was offered.
        EditText input = (EditText) shadowOf(dialog()).getView();
        String offered = input.getText().toString();
        input.setText(name);
        ok(dialog());
        return offered;
    }

    private static void assertRed(MainLauncher a) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.user_image)).getDrawable()).getBitmap();
        // The picture is shown scaled to 160 px wide; the center pixel at 80,80 is checked with a
        // tolerance, since scaling and the PNG round trip may shift exact values.
        assertEquals(160, shown.getWidth());
        int pixel = shown.getPixel(80, 80);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    private static void waitText(final Activity a, final int id, final String expected) throws Exception {
        // Polls through TestSupport.waitFor until the view's text equals the expected string.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File write(File dir, String name, String content) throws Exception {
        // Writes the content as UTF-8, replacing any existing file of that name, and returns the
        // file for later path checks.
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
