/*
 * Round-trips each kind of phone data through AllBackupActivity: rows go into PhoneProvider fakes,
 * a backup is written to the temporary MainLauncher.DIR, the store is emptied, and tapping the
 * backup row must bring the same rows back. setUp registers one provider per authority, and the
 * insert, rows and delete helpers find the provider through the URI's authority. Each screen is
 * opened with the extras nameid and id; the tests pair 1 with bookmarks, 2 with call logs, 3 with
 * SMS, 4 with the user dictionary, 5 with playlists, 6 with settings and 8 with contacts. Other
 * tests cover restore edge cases, backup limits, selection and sharing, and auto backup when
 * MainLauncher opens.
 */
package com.lanlevio.superbackup_pro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore.Audio;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup_pro.util.AppPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanlevio.superbackup_pro.TestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Keyed by authority; a URI whose authority is not registered in setUp gives a null provider.
     */
    private final Map<String, PhoneProvider> providers = new HashMap<>();
    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // DIR is static and is reassigned for each test, so every test starts with an empty backup
        // folder.
        MainLauncher.DIR = tmp.newFolder("backups");
        // The authorities that the tested URIs use, including media for audio and playlists.
        for (String a : "settings call_log sms browser user_dictionary com.android.contacts media".split(" ")) {
            providers.put(a, PhoneProvider.register(a));
        }
        preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test // each kind: rows backed up from its screen, the store emptied, the row tapped, the same rows back
    public void bookmarksRoundTrip() throws Exception {
        insert(Browser.BOOKMARKS_URI, "title", "News", "url", "http://n", "bookmark", "1");
        insert(Browser.BOOKMARKS_URI, "title", "Mail", "url", "http://m", "visits", "2");
        sameRowsBack(R.string.bookmarks, 1, Browser.BOOKMARKS_URI);
    }

    @Test
    public void callLogsRoundTrip() throws Exception {
        insert(CallLog.Calls.CONTENT_URI, "number", "51", "type", "1", "duration", "30");
        insert(CallLog.Calls.CONTENT_URI, "number", "52", "type", "2", "date", "2000");
        sameRowsBack(R.string.calllogs, 2, CallLog.Calls.CONTENT_URI);
    }

    @Test
    public void smsRoundTrip() throws Exception {
        // The bodies contain &, <, >, quotes and a newline, which must survive being written to
        // XML and parsed back.
        insert(MainLauncher.SMS_URI, "address", "51", "body", "Hi & <bye>", "date", "1000", "read", "1");
        insert(MainLauncher.SMS_URI, "address", "52", "body", "Line\n\"two\"", "type", "2");
        sameRowsBack(R.string.smsmessages, 3, MainLauncher.SMS_URI);
    }

    @Test
    public void userDictionaryRoundTrip() throws Exception {
        insert(UserDictionary.Words.CONTENT_URI, "word", "lanlevio", "frequency", "250");
        insert(UserDictionary.Words.CONTENT_URI, "word", "bokeh", "locale", "fr");
        sameRowsBack(R.string.userdictionary, 4, UserDictionary.Words.CONTENT_URI);
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        insert(Settings.System.CONTENT_URI, "name", "brightness", "value", "120");
        insert(Settings.System.CONTENT_URI, "name", "ringtone", "value", "x");
        sameRowsBack(R.string.settings, 6, Settings.System.CONTENT_URI);
    }

    @Test
    public void contactsRoundTrip() throws Exception {
        // Inserted through the Phone URI; after restore each contact comes back as a name row and
        // a phone row in Data.
        insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "111");
        insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "222");
        roundTrip(R.string.contacts, 8, 2, Phone.CONTENT_URI);
        assertEquals(asList(StructuredName.CONTENT_ITEM_TYPE + "|Ann|", Phone.CONTENT_ITEM_TYPE + "|111|",
                StructuredName.CONTENT_ITEM_TYPE + "|Bob|", Phone.CONTENT_ITEM_TYPE + "|222|"), rows(Data.CONTENT_URI, "mimetype", "data1"));
    }

    @Test
    public void playlistsRoundTrip() throws Exception {
        long a = insert(Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/music/a.mp3");
        long b = insert(Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/music/b.mp3");
        long road = insert(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Road");
        // Members point at media only through their _data path, in play order b, then a.
        insert(Audio.Playlists.Members.getContentUri("external", road), "_data", "/music/b.mp3", "play_order", "1");
        insert(Audio.Playlists.Members.getContentUri("external", road), "_data", "/music/a.mp3", "play_order", "2");
        roundTrip(R.string.playlists, 5, 1, Audio.Playlists.EXTERNAL_CONTENT_URI);
        // The old playlist was deleted, so the restored one gets the next id, road + 1.
        assertEquals(asList((road + 1) + "|Road|"), rows(Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", "name"));
        // The media rows were never deleted, so the restored members resolve to the same audio ids
        // b and a, in their saved order.
        assertEquals(asList(b + "|1|", a + "|2|"), rows(Audio.Playlists.Members.getContentUri("external", road + 1), "audio_id", "play_order"));
    }

    @Test // voicemail left out; a matching sms or contact not inserted twice; a setting of the same name updated
    public void restoreSkipsVoicemailAndDuplicatesAndUpdatesSettings() throws Exception {
        // The type 4 call (voicemail) is dropped, so 1 of 2 is restored.
        restoreFile(R.string.calllogs, 2, "calllogs", "<call number='1' type='1'/><call number='2' type='4'/>", "1 items restored");
        assertEquals(asList("1|1|"), rows(CallLog.Calls.CONTENT_URI, "number", "type"));
        // Matches the first backed-up message on address, date and body, so only the second is
        // inserted.
        insert(MainLauncher.SMS_URI, "address", "1", "date", "10", "body", "Hi");
        restoreFile(R.string.smsmessages, 3, "sms", "<sms address='1' date='10' body='Hi'/><sms address='1' date='20' body='Hi'/>", "1 items restored");
        assertEquals(asList("10|", "20|"), rows(MainLauncher.SMS_URI, "date"));
        // A contact with number 111 already exists, so Ann is skipped and only Bob's name and
        // number rows appear.
        insert(Phone.CONTENT_URI, Phone.NUMBER, "111");
        restoreFile(R.string.contacts, 8, "contacts", "<contact name='Ann' number='111'/><contact name='Bob' number='222'/>", "1 items restored");
        assertEquals(asList("Bob|", "222|"), rows(Data.CONTENT_URI, "data1"));
        insert(Settings.System.CONTENT_URI, "name", "volume", "value", "3");
        // volume is updated in place and mode is inserted, and both count as restored.
        restoreFile(R.string.settings, 6, "settings", "<setting name='volume' value='7'/><setting name='mode' value='1'/>", "2 items restored");
        assertEquals(asList("volume|7|", "mode|1|"), rows(Settings.System.CONTENT_URI, "name", "value"));
    }

    @Test
    public void brokenFileRestoresNothingWithoutCrashing() throws Exception {
        // The XML is cut off in the middle of an attribute.
        AllBackupActivity activity = restoreFile(R.string.contacts, 8, "contacts", "<contact name='Ann' number='111'/><contact name=", "Unable to restore backup");
        assertEquals(0, rows(Data.CONTENT_URI).size());
        // The screen stays open after the parse failure.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileNameNamesTheKind() {
        // Only the file name decides the kind: under a folder named sms, "notes" still maps to 0
        // and "bookmarks" to bookmarks.
        String[] names = "bookmarks calllogs sms userdictionary playlists settings contacts notes".split(" ");
        int[] ids = {R.string.bookmarks, R.string.calllogs, R.string.smsmessages, R.string.userdictionary,
                R.string.playlists, R.string.settings, R.string.contacts, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ids[i], SimpleParser.getTranslatedParserName("/sdcard/sms/" + names[i] + "_export_1.xml"));
        }
    }

    @Test // max 2 deletes the oldest; override warns first, then the new backup replaces the previous one
    public void maximumAndOverrideDeleteOlderBackups() throws Exception {
        // Keeps at most two backups for kind 6 (settings).
        preference.setMaxBackup(6, "2");
        AllBackupActivity activity = open(R.string.settings, 6);
        backup(activity);
        File second = backup(activity), third = backup(activity);
        // Three backups leave the newest two; the first has been deleted.
        assertEquals(asList(second, third), backups());
        preference.setOverrideBackup(true);
        // With override on, Backup first shows a warning, and nothing is written or deleted until
        // it is confirmed.
        activity.findViewById(R.id.btn_backup).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.override_message), shadowOf(warning).getMessage().toString());
        assertEquals(2, backups().size());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The confirmed backup replaces the newest previous one (third), and second is kept.
        assertEquals(asList(second, new File(preference.getLastBackupPath(6))), backups());
    }

    @Test // complete dialog shares the file; nothing checked says what to do; long press, back, select-all, share, delete
    public void shareAndDeleteActOnCheckedFiles() throws Exception {
        AllBackupActivity activity = open(R.string.bookmarks, 1);
        File a = backup(activity);
        // The "complete" dialog's positive button shares the file just written.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(asList(Uri.fromFile(a)), sharedUris(activity));
        File b = backup(activity);
        // Outside selection mode, Share and Delete only show a toast explaining how to select.
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(activity.getString(R.string.share_steps), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(activity.getString(R.string.delete_steps), ShadowToast.getTextOfLatestToast());
        // A long press on the first row enters selection mode and shows select-all.
        longPress(list(activity));
        assertTrue(activity.findViewById(R.id.btn_selectall).isShown());
        // Back leaves selection mode without finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing() || activity.findViewById(R.id.btn_selectall).isShown());
        longPress(list(activity));
        activity.findViewById(R.id.btn_selectall).performClick();
        // The title shows the number of checked files.
        assertEquals("Bookmarks(2)", text(activity, R.id.txt_backupname));
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(asList(Uri.fromFile(a), Uri.fromFile(b)), sharedUris(activity));
        activity.findViewById(R.id.btn_delete).performClick();
        // Delete only asks for confirmation; the files stay until it is given.
        assertTrue(a.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(a.exists() || b.exists());
        assertTrue(activity.findViewById(R.id.no_backup_layout).isShown());
        // With no backups left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test // long press and lift check the row; a row added or removed in selection keeps each file's check
    public void checksFollowTheirFilesWhenRowsAreAddedOrRemoved() throws Exception {
        AllBackupActivity activity = open(R.string.bookmarks, 1);
        File a = backup(activity), b = backup(activity), c = backup(activity);
        longPress(list(activity));
        // The long press at (5, 5) lands on the first row and checks it.
        assertEquals("Bookmarks(1)", text(activity, R.id.txt_backupname));
        // Also checks row 2, the file c.
        list(activity).performItemClick(list(activity).getChildAt(2), 2, 0);
        activity.adapter.add(new File(MainLauncher.DIR, "bookmarks_export_9.xml"), true);
        list(activity);
        activity.adapter.remove(b);
        // After a row is added and b is removed, getList is expected to still return the checked
        // files a and c.
        assertEquals(asList(a, c), activity.getList());
    }

    @Test // a due kind is backed up when the home screen opens and its time restarts; one not due is left
    public void autoBackupRunsWhenTheHomeScreenOpens() throws Exception {
        preference.setStorageLocation(MainLauncher.DIR.getPath());
        long now = System.currentTimeMillis();
        // SMS (3) is daily and was last backed up two days ago, so it is due; call logs (2) ran an
        // hour ago and are not.
        preference.setAutoBackupSelection(3, "Daily");
        preference.setAutoBackupTime(3, now - 2 * 86400000L);
        preference.setAutoBackupSelection(2, "Daily");
        preference.setAutoBackupTime(2, now - 3600000L);
        insert(MainLauncher.SMS_URI, "address", "1", "body", "Hi");
        Robolectric.buildActivity(MainLauncher.class).setup();
        idle();
        assertEquals(1, backups().size());
        assertTrue(head(backups().get(0)).startsWith("<smses count=\"1\" date=\""));
        assertTrue(preference.getAutoBackupTime(3) >= now);
        // The kind that was not due keeps its old time.
        assertEquals(now - 3600000L, preference.getAutoBackupTime(2));
    }

    private void sameRowsBack(int nameid, int id, Uri uri) throws Exception {
        // Compares every column but the first, so a changed _id after restore does not count as a
        // difference.
        List<String> before = rows(uri);
        roundTrip(nameid, id, before.size(), uri);
        assertEquals(before, rows(uri));
    }

    /**
     * Checks the empty-state text, makes one backup, checks its file name, header and row, deletes
     * every row at the URI, then taps the row to restore and expects the toast to report count
     * items.
     */
    private void roundTrip(int nameid, int id, int count, Uri uri) throws Exception {
        AllBackupActivity activity = open(nameid, id);
        assertEquals("No " + activity.getString(nameid) + " backup found", text(activity, R.id.no_backup_msg));
        File file = backup(activity);
        assertTrue(file.getName().matches("[a-z]+_export_\\d+\\.xml"));
        // (?s) lets .* run across line breaks after the root element.
        assertTrue(head(file).matches("(?s)<[a-z]+ count=\"" + count + "\" date=\"\\d+\">.*"));
        assertEquals(asList(file), backups());
        View row = list(activity).getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.txt_total)).getText().toString().endsWith(" - " + count));
        assertEquals("just now", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        providers.get(uri.getAuthority()).delete(uri, null, null);
        list(activity).performItemClick(row, 0, 0);
        idle();
        assertEquals(count + " items restored", ShadowToast.getTextOfLatestToast());
    }

    private AllBackupActivity restoreFile(int nameid, int id, String name, String body, String message) throws Exception {
        // SMS files use the root element smses; the other kinds use the file's own name. The count
        // attribute is always 2, whatever the body holds.
        String root = name.equals("sms") ? "smses" : name;
        FileWriter out = new FileWriter(new File(MainLauncher.DIR, name + "_export_1000.xml"));
        out.write("<" + root + " count='2' date='1000'>" + body + "</" + root + ">");
        out.close();
        AllBackupActivity activity = open(nameid, id);
        // Taps the only backup row, which starts the restore.
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        return activity;
    }

    private AllBackupActivity open(int nameid, int id) {
        return Robolectric.buildActivity(AllBackupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AllBackupActivity.class).putExtra("nameid", nameid).putExtra("id", id)).setup().get();
    }

    /**
     * Pauses 2 ms so back-to-back backups get different times; the tests count on distinct files
     * that sort oldest first. The first backup uses the empty screen's button, and the file path
     * is read from the preference for the screen's id.
     */
    private File backup(AllBackupActivity activity) throws Exception {
        Thread.sleep(2);
        View first = activity.findViewById(R.id.btn_first_backup);
        (first.isShown() ? first : activity.findViewById(R.id.btn_backup)).performClick();
        idle();
        return new File(preference.getLastBackupPath(activity.getIntent().getIntExtra("id", 0)));
    }

    private ListView list(AllBackupActivity activity) {
        ListView list = activity.findViewById(R.id.backup_list);
        // Builds the adapter's child views so rows can be read and clicked.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Presses at (5, 5) on the first row and advances the looper 2 s so the long-press callback
     * fires before the matching release.
     */
    private void longPress(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private List<Uri> sharedUris(AllBackupActivity activity) {
        // The started activity is a chooser; the send intent is inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private List<File> backups() {
        File[] files = MainLauncher.DIR.listFiles();
        // Sorted by path. With export numbers of equal length, this is oldest first.
        Arrays.sort(files);
        return asList(files);
    }

    /**
     * Takes column and value in pairs; an odd count throws. Returns the new row's id from the last
     * segment of the URI the provider returned.
     */
    private long insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return Long.parseLong(providers.get(uri.getAuthority()).insert(uri, values).getLastPathSegment());
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        Cursor c = providers.get(uri.getAuthority()).rows(uri);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // With no columns given, reads every column after the first. Each value is followed by
            // '|'.
            for (String column : columns.length > 0 ? asList(columns) : asList(c.getColumnNames()).subList(1, c.getColumnCount())) {
                row.append(c.getString(c.getColumnIndexOrThrow(column))).append('|');
            }
            out.add(row.toString());
        }
        c.close();
        return out;
    }

    private static String head(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the first 100 characters, enough to check the root element and its attributes.
        return text.substring(0, Math.min(100, text.length()));
    }

    private static String text(AllBackupActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
