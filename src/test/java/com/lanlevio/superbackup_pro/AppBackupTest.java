/*
 * Exercises AppBackupActivity's Installed and Archived tabs, its package broadcast receivers and
 * the new-app prompt under Robolectric. Each fake package is registered with the shadow package
 * manager and backed by a real APK built with aapt, so copied backups can be compared byte for
 * byte with their source. setUp points the static AppBackupActivity.PATH at a fresh temporary
 * folder, and every later check of the archive reads that folder. The helpers drain the main
 * looper through TestSupport.idle after each action, and holdTasks with run can park AsyncTask
 * work so a test can act before it finishes.
 */
package com.lanlevio.superbackup_pro;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.appbackup.AppBackupActivity;
import com.lanlevio.superbackup_pro.appbackup.AppCacheDBHelper;
import com.lanlevio.superbackup_pro.appbackup.AppInfo;
import com.lanlevio.superbackup_pro.util.AppPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App backup screen, package receivers and new-app prompt, with packages and real APKs given to the package manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AppBackupTest {
    /**
     * Gives each test its own directory for built APKs and the archive folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * The app's own label, expected as a row in the Installed list next to the test packages.
     */
    private String me;
    /**
     * First-install time given to every fake package; the Installed row's "size | date" text is
     * checked against its formatted form.
     */
    private static final long DATE = 1500033600000L;
    /**
     * MIME type that both the restore and the share intents must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Before
    public void setUp() throws Exception {
        // Runs first so each test starts from TestSupport's reset state and not from what an
        // earlier test left.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        me = app.getString(R.string.app_name);
        // Reports external storage as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PATH is static, so it is reassigned for every test; failedCopyIsNotReportedAsDone
        // overrides it again with a plain file.
        AppBackupActivity.PATH = tmp.newFolder("apks").getPath();
    }

    // Installed tab: user apps only, by name, with size | date, permission count and dialog; the label counts checks.
    @Test
    public void installedTabListsUserAppsByName() throws Exception {
        // The file is kept so its byte length can be matched in the size text, e.g. a 1234-byte
        // APK shows "1234 B | ...".
        File beta = install("com.example.one", "Beta", 0, "android.permission.CAMERA");
        install("com.example.two", "Alpha", 0, "android.permission.INTERNET", "android.permission.READ_SMS");
        // Flagged as a system app, so it must not appear in the list.
        install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        AppBackupActivity a = open();
        ListView list = list(a, 0);
        // Alpha is installed after Beta yet comes first, so the rows follow the labels rather than
        // install order.
        assertEquals(Arrays.asList("Alpha", "Beta", me), names(list));
        assertEquals(beta.length() + " B | 14 Jul 2017", text(list.getChildAt(1), R.id.txt_size_date));
        assertEquals("2 permissions", text(list.getChildAt(0), R.id.app_per_count));
        // Tapping the count opens a dialog listing the requested permissions, one per line.
        list.getChildAt(0).findViewById(R.id.app_per_count).performClick();
        AlertDialog perms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("android.permission.INTERNET\nandroid.permission.READ_SMS", shadowOf(perms).getMessage().toString());
        check(list, 1);
        // One checked row out of three user apps, the third being this app itself.
        assertEquals("Installed (1/3)", text(a.getWindow().getDecorView(), R.id.txt_installed));
    }

    // Backup: checked APKs copied to PATH under a progress dialog, rows marked, View backup opens the reloaded Archived tab.
    @Test
    public void backupCopiesCheckedApksAndViewBackupShowsThem() throws Exception {
        File alpha = install("com.example.alpha", "Alpha", 0);
        File beta = install("com.example.beta", "Beta", 0);
        AppBackupActivity a = open();
        // The Archived tab starts empty because the temporary PATH holds no APKs yet.
        assertTrue(names(list(a, 1)).isEmpty());
        click(a, 0, R.id.btn_selectall);
        frag(a, 0).findViewById(R.id.btn_backup).performClick();
        // No idle has run yet, but the copies below already exist, so the copying is finished
        // while the progress dialog is still on screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(Files.readAllBytes(alpha.toPath()), Files.readAllBytes(new File(AppBackupActivity.PATH, "Alpha.apk").toPath()));
        assertArrayEquals(Files.readAllBytes(beta.toPath()), Files.readAllBytes(new File(AppBackupActivity.PATH, "Beta.apk").toPath()));
        // All three rows, this app included, are marked because select-all checked them all.
        for (int i = 0; i < 3; i++) {
            assertEquals("Archived", text(list(a, 0).getChildAt(i), R.id.txt_archived));
        }
        // Lets the looper run the completion step that posts the "backup complete" dialog.
        TestSupport.idle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(app.getString(R.string.backup_complte), text(done.getWindow().getDecorView(), android.R.id.message));
        ((android.support.v7.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // View backup scrolls the pager; frames lets that animation reach tab 1 before the pager
        // and list are read.
        frames(a);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpager)).getCurrentItem());
        assertEquals(Arrays.asList("Alpha", "Beta", me), names(list(a, 1)));
        // The reloaded Archived tab has no checks, so it counts 0 of 3.
        assertEquals("Archived(0/3)", text(a.getWindow().getDecorView(), R.id.txt_archived));
    }

    // A backup whose copy fails (the folder is a file) says so; no success message or dialog.
    @Test
    public void failedCopyIsNotReportedAsDone() throws Exception {
        install("com.example.alpha", "Alpha", 0);
        // A regular file stands where the folder should be, so the copy into it cannot succeed.
        AppBackupActivity.PATH = tmp.newFile("apks.file").getPath();
        AppBackupActivity a = open();
        check(list(a, 0), 0);
        click(a, 0, R.id.btn_backup);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog has been dismissed and no completion dialog has replaced it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
    }

    // Rotating while a backup runs: the screen comes back with both tabs, and the backup still finishes.
    @Test
    public void rotationDuringBackupKeepsScreenAndBackup() throws Exception {
        File alpha = install("com.example.alpha", "Alpha", 0);
        // The controller is kept so the same activity can be recreated mid-backup.
        ActivityController<AppBackupActivity> c = Robolectric.buildActivity(AppBackupActivity.class).setup();
        // The first load has to finish before tasks are held, or holdTasks would park it too.
        TestSupport.idle();
        // From here on, the backup's background work waits in this list.
        List<Runnable> backup = holdTasks();
        check(list(c.get(), 0), 0);
        click(c.get(), 0, R.id.btn_backup);
        // Recreates the activity while the copy has not yet run.
        c.recreate();
        run(backup);
        assertArrayEquals(Files.readAllBytes(alpha.toPath()), Files.readAllBytes(new File(AppBackupActivity.PATH, "Alpha.apk").toPath()));
        // Both tabs of the new activity instance are filled; only Alpha was checked, so only
        // Alpha.apk reaches the archive.
        assertEquals(Arrays.asList("Alpha", me), names(list(c.get(), 0)));
        assertEquals(Arrays.asList("Alpha"), names(list(c.get(), 1)));
    }

    // Reloading a tab clears its checks, so the count starts again from none.
    @Test
    public void reloadStartsCheckCountAgain() throws Exception {
        // One APK in PATH gives the Archived tab exactly one row.
        copyToPath(install("com.example.alpha", "Alpha", 0), "a.apk");
        AppBackupActivity a = open();
        // Each tab gets check, reload, check. If reload kept the first check, the second click
        // would clear it again and the label would read 0, not 1.
        for (int tab = 0; tab < 2; tab++) {
            check(list(a, tab), 0);
            click(a, tab, R.id.btn_reload);
            check(list(a, tab), 0);
        }
        // Two Installed rows: Alpha and this app.
        assertEquals("Installed (1/2)", text(a.getWindow().getDecorView(), R.id.txt_installed));
        assertEquals("Archived (1/1)", text(a.getWindow().getDecorView(), R.id.txt_archived));
    }

    // Archived tab: known APKs in PATH only; Restore installs each checked one; select-all shares the checked ones.
    @Test
    public void archivedTabRestoresAndSharesCheckedApks() throws Exception {
        copyToPath(install("com.example.alpha", "Alpha", 0), "a.apk");
        copyToPath(install("com.example.beta", "Beta", 0), "b.apk");
        // An APK whose package is not installed; the Archived tab leaves it out.
        copyToPath(apk("com.example.unknown"), "u.apk");
        AppBackupActivity a = open();
        ListView list = list(a, 1);
        assertEquals(Arrays.asList("Alpha", "Beta"), names(list));
        check(list, 0);
        check(list, 1);
        click(a, 1, R.id.btn_restore);
        // One install intent per checked APK, expected in the order b.apk, then a.apk.
        for (String name : new String[]{"b.apk", "a.apk"}) {
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(APK_TYPE, install.getType());
            assertEquals(Uri.fromFile(new File(AppBackupActivity.PATH, name)), install.getData());
        }
        check(list, 1);
        click(a, 1, R.id.btn_selectall);
        // Only b.apk is expected in the share, so Beta is the single checked row when select-all
        // is tapped.
        assertShared(shadowOf(a).getNextStartedActivity(), new File(AppBackupActivity.PATH, "b.apk"));
    }

    // Top-bar Share sends the checked files of the current tab (a tap before the tabs load does nothing); with nothing checked each action asks to select.
    @Test
    public void shareSendsCheckedFilesOfCurrentTab() throws Exception {
        File alpha = install("com.example.alpha", "Alpha", 0);
        copyToPath(alpha, "a.apk");
        // Holds the tab loads so the first Share tap below comes before the tabs have any lists.
        List<Runnable> load = holdTasks();
        AppBackupActivity a = Robolectric.buildActivity(AppBackupActivity.class).setup().get();
        // A tap at this point must start nothing and must not throw; the null check further down
        // confirms no intent was started.
        a.findViewById(R.id.btn_share).performClick();
        run(load);
        // Each of the four actions is tried with nothing checked and must answer with the "please
        // select" toast.
        for (View button : new View[]{a.findViewById(R.id.btn_share), frag(a, 0).findViewById(R.id.btn_backup),
                frag(a, 1).findViewById(R.id.btn_restore), frag(a, 1).findViewById(R.id.btn_selectall)}) {
            // Clears the previous toast so a stale one cannot satisfy the check.
            ShadowToast.reset();
            button.performClick();
            TestSupport.idle();
            assertEquals(app.getString(R.string.pls_select), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        check(list(a, 0), 0);
        a.findViewById(R.id.btn_share).performClick();
        assertShared(shadowOf(a).getNextStartedActivity(), alpha);
        // Switching tabs through the tab header moves Share to the Archived tab's checks, so the
        // copy in PATH is sent rather than the installed APK.
        a.findViewById(R.id.tab_archived).performClick();
        TestSupport.idle();
        check(list(a, 1), 0);
        a.findViewById(R.id.btn_share).performClick();
        assertShared(shadowOf(a).getNextStartedActivity(), new File(AppBackupActivity.PATH, "a.apk"));
    }

    // PackageReceiver: an added package enters the cache and Installed on reload; a removed one leaves Installed, stays Archived.
    @Test
    public void packageBroadcastsKeepCacheAndTabsInStep() throws Exception {
        install("com.example.alpha", "Alpha", 0);
        AppBackupActivity a = open();
        // Gamma is installed after the screen opened, and its APK is also copied to PATH so the
        // Archived tab can list it.
        copyToPath(install("com.example.gamma", "Gamma", 0, "android.permission.CAMERA"), "g.apk");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma");
        AppCacheDBHelper cache = AppCacheDBHelper.getInstance(app);
        // The receiver has stored Gamma in the app cache under its package name.
        assertEquals("Gamma", cache.getAppInfobyPackage("com.example.gamma").getAppName());
        assertTrue(packages(cache.fetchAppList(true)).contains("com.example.gamma"));
        click(a, 0, R.id.btn_reload);
        // Gamma shows up in Installed only after a reload.
        assertEquals(Arrays.asList("Alpha", "Gamma", me), names(list(a, 0)));
        click(a, 1, R.id.btn_reload);
        assertEquals(Arrays.asList("Gamma"), names(list(a, 1)));
        // An archived APK whose package is installed is labelled "Installed".
        assertEquals("Installed", text(list(a, 1).getChildAt(0), R.id.txt_archived));

        // Removed from the package manager before the broadcast, as it would be on a real
        // uninstall.
        shadowOf(app.getPackageManager()).removePackage("com.example.gamma");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma");
        assertFalse(packages(cache.fetchAppList(true)).contains("com.example.gamma"));
        click(a, 0, R.id.btn_reload);
        assertEquals(Arrays.asList("Alpha", me), names(list(a, 0)));
        click(a, 1, R.id.btn_reload);
        assertEquals(Arrays.asList("Gamma"), names(list(a, 1)));
        // The file is still in PATH, so the row stays, but its label is now empty.
        assertEquals("", text(list(a, 1).getChildAt(0), R.id.txt_archived));
    }

    // NewInstalled: with auto app backup on, a package broadcast opens the prompt whose Yes opens App Backup; off, nothing.
    @Test
    public void newPackageOpensBackupPromptWhileAutoBackupOn() throws Exception {
        install("com.example.alpha", "Alpha", 0);
        // No preference is set first, so the prompt is expected with auto app backup as
        // TestSupport.reset leaves it.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.alpha");
        // The prompt is started from the application context, so it is read from the application's
        // shadow.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NewAppInstalledPrompt.class.getName(), prompt.getComponent().getClassName());
        // Builds the prompt activity from the intent that was actually sent.
        NewAppInstalledPrompt p = Robolectric.buildActivity(NewAppInstalledPrompt.class, prompt).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(AppBackupActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());

        // With auto app backup off, the same broadcast must start nothing.
        AppPreference.getInstance(app).setAutoAppBackup(false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.alpha");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds a minimal APK with aapt from a manifest that holds only the package name. aapt and
     * the framework resources must be present at the given paths, and a nonzero exit fails the
     * test. Each call uses a new folder, so every output named base.apk stays separate.
     */
    private File apk(String pkg) throws Exception {
        File dir = tmp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        FileOutputStream out = new FileOutputStream(manifest);
        out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\"><application/></manifest>").getBytes("UTF-8"));
        out.close();
        File apk = new File(dir, "base.apk");
        Process p = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return apk;
    }

    /**
     * Registers a package whose sourceDir and publicSourceDir point at a freshly built APK, so a
     * backup copies real bytes. The label comes from nonLocalizedLabel, and the flags decide
     * whether it counts as a system app. Returns the APK file.
     */
    private File install(String pkg, String label, int flags, String... permissions) throws Exception {
        File apk = apk(pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.firstInstallTime = DATE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /**
     * Files.copy throws if a file of that name already exists in PATH.
     */
    private static void copyToPath(File apk, String name) throws Exception {
        Files.copy(apk.toPath(), new File(AppBackupActivity.PATH, name).toPath());
    }

    /**
     * Resolves the receivers the package manager knows for this action and package: URI, creates a
     * fresh instance of each and calls onReceive directly. It then idles so any work they post
     * runs.
     */
    private void broadcast(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        TestSupport.idle();
    }

    /**
     * Creates, starts and resumes the activity, then idles so both tabs finish loading.
     */
    private static AppBackupActivity open() {
        AppBackupActivity a = Robolectric.buildActivity(AppBackupActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    /** Holds back the AsyncTasks' background work in the returned list, until run. */
    private static List<Runnable> holdTasks() {
        // AsyncTask background work is added to the list instead of being executed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Switches the executor to run inline before replaying. A task started while the held ones run
     * then executes at once instead of being added to the list being iterated, which would throw.
     * Held tasks run in submission order, and a final idle delivers their results.
     */
    private static void run(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) {
            task.run();
        }
        TestSupport.idle();
    }

    /**
     * Draws 50 frames with 20 ms of looper time each, so one second of animation plays out.
     */
    private static void frames(AppBackupActivity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size so every view is drawn into it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    private static View frag(AppBackupActivity a, int tab) {
        // fragmentslist holds Installed at index 0 and Archived at index 1.
        return a.fragmentslist.get(tab).getView();
    }

    private static ListView list(AppBackupActivity a, int tab) {
        // Idles first so pending adapter updates have produced the child rows.
        TestSupport.idle();
        return (ListView) frag(a, tab).findViewById(tab == 0 ? R.id.installed_list : R.id.archived_list);
    }

    private static void click(AppBackupActivity a, int tab, int id) {
        frag(a, tab).findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void check(ListView list, int pos) {
        // Goes through the list's item-click listener, which toggles the row's check; the id
        // argument is unused here and passed as 0.
        list.performItemClick(list.getChildAt(pos), pos, 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only attached child views; the 1000dp-tall screen set on the class keeps every test
     * row attached.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : apps) {
            names.add(info.getPackageName());
        }
        return names;
    }

    /**
     * Expects a chooser that wraps ACTION_SEND_MULTIPLE with the APK type and exactly the one
     * given file as its stream.
     */
    private static void assertShared(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(APK_TYPE, share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(file)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
