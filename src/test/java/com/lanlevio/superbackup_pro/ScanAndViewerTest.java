/*
 * Runs the SD scan and the backup viewer end to end. setUp resets the app's statics, points the
 * backup and app folders at temporary ones and registers an "sms" provider holding one row with
 * body "old". Helper methods write XML backups whose root element always says count="2" and
 * carries DATE, and a "media" PhoneProvider plays the media store that the scan reads. A restore
 * is checked by reading the sms table back in insertion order, so the expected list starts with
 * "old" and shows that restored messages are added after it.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.appbackup.AppBackupActivity;
import com.lanlevio.superbackup_pro.util.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanAndViewerTest {
    /**
     * Milliseconds. It is used in file names and backup headers, and divided by 1000 (1500000000)
     * for the media store's second-based dates.
     */
    private static final long DATE = 1500000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhoneProvider sms;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so singletons and the inline AsyncTask executor
        // from an earlier test are not carried over.
        TestSupport.reset();
        MainLauncher.DIR = tmp.newFolder("backups");
        AppBackupActivity.PATH = tmp.newFolder("apps").getPath();
        sms = PhoneProvider.register("sms");
        ContentValues old = new ContentValues();
        old.put("address", "111");
        old.put("date", "0");
        old.put("body", "old");
        sms.insert(MainLauncher.SMS_URI, old);
    }

    private File write(String name, String root, String tag, String rows) throws Exception {
        File file = new File(tmp.getRoot(), name);
        FileWriter out = new FileWriter(file);
        // Example: write("a.xml", "smses", "sms", rows) gives <smses count="2"
        // date="1500000000000">, a newline, the rows and </smses>. The count stays "2" even when
        // rows is empty.
        out.write("<" + root + " count=\"2\" date=\"" + DATE + "\">\n" + rows + "</" + root + ">\n");
        out.close();
        return file;
    }

    private File smsBackup() throws Exception {
        return write("sms_export_" + DATE + ".xml", "smses", "sms",
                "<sms address=\"555\" body=\"hello\" date=\"1\" type=\"1\" />\n"
                        + "<sms address=\"556\" body=\"bye\" date=\"2\" type=\"2\" />\n");
    }

    private List<String> smsBodies() {
        List<String> bodies = new ArrayList<>();
        Cursor c = sms.rows(MainLauncher.SMS_URI);
        while (c.moveToNext()) {
            bodies.add(c.getString(c.getColumnIndex("body")));
        }
        c.close();
        return bodies;
    }

    private static void addToMediaStore(PhoneProvider media, File file) {
        ContentValues v = new ContentValues();
        // The title is the file name without ".xml", such as "sms_export_1500000000000". The
        // "title LIKE sms%" delete later in the test matches these titles.
        v.put(MediaStore.Files.FileColumns.TITLE, file.getName().replace(".xml", ""));
        v.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        v.put(MediaStore.Files.FileColumns.SIZE, file.length());
        v.put(MediaStore.Files.FileColumns.DATE_ADDED, DATE / 1000);
        v.put(MediaStore.Files.FileColumns.DATE_MODIFIED, DATE / 1000);
        v.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/xml");
        media.insert(MediaStore.Files.getContentUri("external"), v);
    }

    private ScanningActivity scan(Intent intent) {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class, intent).setup().get();
        // Advances the paused main looper by 3 s, so work the scan posts with a delay has run
        // before the assertions read the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** SD scan lists only the existing SMS backup the media store holds, restores the tapped one; none of the kind hides the list. */
    @Test
    public void scanListsBackupsOfTheKindAndRestoresTheTappedOne() throws Exception {
        // Registered here and not in setUp, so only this test has a media store to scan.
        PhoneProvider media = PhoneProvider.register("media");
        File smsFile = smsBackup();
        addToMediaStore(media, smsFile);
        // The media store still lists this SMS backup, but the file is deleted from disk. The
        // count of 1 asserted below shows the scan skips it, and it also skips the call-log
        // backup, which is of another kind.
        File deleted = write("sms_export_1400000000000.xml", "smses", "sms", "");
        addToMediaStore(media, deleted);
        deleted.delete();
        addToMediaStore(media, write("calllogs_export_" + DATE + ".xml", "calllogs", "call",
                "<call number=\"555\" date=\"1\" duration=\"3\" type=\"1\" />\n"
                        + "<call number=\"556\" date=\"2\" duration=\"4\" type=\"2\" />\n"));

        // nameid and id 3 select the SMS kind. The viewer test checks the image for kind 3 on an
        // SMS backup.
        Intent open = new Intent().putExtra("nameid", R.string.smsmessages).putExtra("id", 3);
        AllBackupActivity all = Robolectric.buildActivity(AllBackupActivity.class, open).setup().get();
        all.findViewById(R.id.btn_sdscan).performClick();
        // The click only starts an intent, which Robolectric records. The test builds the
        // ScanningActivity from that intent itself.
        Intent started = shadowOf(all).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.string.smsmessages, started.getIntExtra("nameid", 0));

        ScanningActivity activity = scan(started);
        assertEquals("Scanned Results", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.backup_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's item is the backup File itself.
        assertEquals(smsFile, list.getAdapter().getItem(0));
        // The list is never laid out, so the row view is built from the adapter to hand to
        // performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // Background work already ran inline; idle delivers the result posted to the main thread,
        // including the toast.
        TestSupport.idle();
        // "old" stays first and the two restored bodies follow in file order, so the restore adds
        // rows and does not replace the table.
        assertEquals("[old, hello, bye]", smsBodies().toString());
        assertEquals("2 items restored", ShadowToast.getTextOfLatestToast());

        // Removes both SMS entries and leaves only the call-log backup, so a second scan of the
        // same intent finds nothing of this kind.
        media.delete(MediaStore.Files.getContentUri("external"), "title LIKE ?", new String[]{"sms%"});
        ScanningActivity none = scan(started);
        assertEquals("Scanned Results", none.getSupportActionBar().getTitle());
        assertEquals(View.GONE, none.findViewById(R.id.backup_list).getVisibility());
        // With no results, both the list and the progress bar end up hidden.
        assertEquals(View.GONE, none.findViewById(R.id.progressBar).getVisibility());
    }

    /** A backup file opened from outside resolves to the viewer, which shows its header and restores it. */
    @Test
    public void viewerOpensBackupFileAndRestoresIt() throws Exception {
        File file = smsBackup();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/xml");
        // Checks the manifest: exactly one activity answers ACTION_VIEW on a file URI of type
        // text/xml.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        assertEquals(BackupViewerActivity.class.getName(), found.get(0).activityInfo.name);

        BackupViewerActivity activity = Robolectric.buildActivity(BackupViewerActivity.class, view).setup().get();
        String details = ((TextView) activity.findViewById(R.id.backup_details)).getText().toString();
        assertTrue(details, details.contains("Backup Name : SMS Messages"));
        assertTrue(details, details.contains("Backup Items : 2"));
        // The header line has two spaces before the colon. The date shown comes from the date
        // attribute, DATE.
        assertTrue(details, details.contains("Backup Date  : " + Utility.getDate(DATE)));
        ImageView image = (ImageView) activity.findViewById(R.id.backup_image);
        // The drawable must be built from the resource Utility gives for kind 3.
        assertEquals(Utility.getBackupImageNew(3), shadowOf(image.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btn_restore).performClick();
        // Runs the posted restore result. Without it, smsBodies would still show only "old" and no
        // toast would exist.
        TestSupport.idle();
        assertEquals("[old, hello, bye]", smsBodies().toString());
        assertEquals("2 items restored", ShadowToast.getTextOfLatestToast());
    }

    /** A header without a date dates the backup by the file's time; one that can't be read says so and opens the home screen. */
    @Test
    public void viewerDatesByFileTimeAndUnreadableBackupOpensHomeScreen() throws Exception {
        File undated = tmp.newFile("sms_export_x.xml");
        // The header has a count but no date attribute.
        Files.write(undated.toPath(), "<smses count=\"1\"><sms body=\"hi\"/></smses>".getBytes("UTF-8"));
        // The file time is set to DATE, so the expected date string is the same one the dated
        // backup produced.
        undated.setLastModified(DATE);
        Activity viewer = Robolectric.buildActivity(BackupViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(undated), "text/xml")).setup().get();
        String details = ((TextView) viewer.findViewById(R.id.backup_details)).getText().toString();
        assertTrue(details, details.contains("Backup Items : 1") && details.contains("Backup Date  : " + Utility.getDate(DATE)));

        File file = tmp.newFile("sms_export_1.xml");
        // The count is not a number and the root is never closed, so the backup cannot be read.
        Files.write(file.toPath(), "<smses count=\"many\">".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/xml");
        Activity activity = Robolectric.buildActivity(BackupViewerActivity.class, view).setup().get();
        assertEquals("Unable to read backup", ShadowToast.getTextOfLatestToast());
        // After the toast, the viewer opens MainLauncher and finishes itself.
        assertEquals(new ComponentName(activity, MainLauncher.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }
}
