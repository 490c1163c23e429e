/*
 * Shows two pager tabs: installed non-system apps read from a cache database, and APK copies found
 * in a backup folder on external storage. LoadData runs first on a background thread. It fills the
 * cache once (guarded by a preference flag), scans the backup folder, marks each installed app
 * whose package appears among the scanned files, sorts both lists by name, then builds the two
 * fragments and the pager adapter. Later the callbacks reloadFrag, oncheckchange and
 * onBackupComplete refresh one list or one tab label. fragmentslist is read by fixed index: 0 is
 * InstalledFrag and 1 is ArchivedFrag, and the back, share and reload paths cast by that index.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.R;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class AppBackupActivity extends AppCompatActivity implements View.OnClickListener, onCheckChange, ReloadInterface, InstalledFrag.BackupComplete {

	/**
	 * Empty until LoadData finishes, then holds exactly two fragments in tab order; the back and
	 * share handlers test for size 2 before casting, while the reload tasks call get(0) and get(1)
	 * directly.
	 */
	public List<Fragment> fragmentslist = new ArrayList<Fragment>();
	private LinearLayout tab_archived, tab_installed;
	private ProgressBar progress_bar;

	private TextView txt_installed, txt_archived, txt_backupname;
	private View archived_selector, installed_selector;
	private ViewPager vpager;
	private TabsAdapter tabsAdapter;
	private ImageButton btn_share;
	/**
	 * Both the folder extractapk copies into and the only folder getArchivedFiles scans.
	 */
	public static String PATH = Environment.getExternalStorageDirectory()
			.toString() + "/AllInOne";

	private Typeface typeface;
	/**
	 * Filled by fetchInstalledApps with every package, system ones included, and only read inside
	 * that method.
	 */
	private List<PackageInfo> all_installed_apps = new ArrayList<PackageInfo>();

	/**
	 * archived_apps and archived_packages are cleared and refilled together in getArchivedFiles;
	 * the package list exists for the contains() lookups that mark installed apps as archived.
	 */
	private List<AppInfo> archived_apps = new ArrayList<AppInfo>();
	private List<String> archived_packages = new ArrayList<String>();
	private List<AppInfo> installed_apps = new ArrayList<AppInfo>();
	LinearLayout adslayout1;
	/**
	 * Set by onBackupComplete and cleared when the swipe starts LoadArchived (and when it finishes),
	 * so the archived tab is rescanned once on the next swipe to it after a backup.
	 */
	private boolean anybackup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LoadData builds the fragments anew with their lists, so none are restored from saved state:
		// they have no constructor that the system could call.
		super.onCreate(null);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/simple.ttf");
		setContentView(R.layout.activity_main);
		initViews();
		ActionBar actionbars = getSupportActionBar();
		if (actionbars != null) {
			actionbars.setTitle("App Backup");
			actionbars.setDisplayHomeAsUpEnabled(true);
			actionbars.setElevation(0);
		}
		// Must follow initViews, because LoadData's onPreExecute shows progress_bar.
		new LoadData().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With items checked in the current tab, the first back press only clears them; with none
	 * checked it leaves. Before LoadData has added both fragments it leaves at once.
	 */
	public void onBackPressed() {
		if (fragmentslist != null && fragmentslist.size() == 2) {
			if (vpager.getCurrentItem() == 0) {
				InstalledFrag frag = (InstalledFrag) fragmentslist.get(0);
				InstalledAdapter adapter = frag.apkAdapter;
				if (adapter.selected_counter > 0) {
					adapter.fillCheckbox(false);
					frag.btn_selectall.setSelected(false);

				} else
					super.onBackPressed();
			} else {
				ArchivedFrag frag = (ArchivedFrag) fragmentslist.get(1);
				ArchivedAdapter adapter = frag.archivedAdapter;
				if (adapter.selected_counter > 0) {
					adapter.fillCheckbox(false);

				} else
					super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		vpager = (ViewPager) findViewById(R.id.vpager);
		tab_archived = (LinearLayout) findViewById(R.id.tab_archived);
		tab_installed = (LinearLayout) findViewById(R.id.tab_installed);
		txt_installed = (TextView) findViewById(R.id.txt_installed);
		txt_archived = (TextView) findViewById(R.id.txt_archived);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		txt_backupname = (TextView) findViewById(R.id.txt_backupname);
		txt_backupname.setText(getString(R.string.backup_app));
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		txt_backupname.setTypeface(typeface);
		archived_selector = findViewById(R.id.archived_selector);
		installed_selector = findViewById(R.id.installed_selector);

		tab_archived.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		tab_installed.setOnClickListener(this);
		vpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the first visible page, so with two pages it stays 0 while any of page 0
				// shows, and the archived tab is highlighted only once page 1 fills the screen.
				// The flag is cleared before execute() because this callback fires many times per
				// scroll, and only one LoadArchived should start.
				if (arg0 == 0) {
					activateInstall();
				} else if (arg0 == 1) {
					activateArchived();
					// reload the archived list after a new backup was made
					if (anybackup) {
						anybackup = false;
						new LoadArchived().execute();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Copies the app's APK from publicSourceDir to root/<packageName>.apk, where root is PATH when
	 * external storage is mounted and the cache dir otherwise. For package com.example.app the
	 * target is PATH + "/com.example.app.apk". An existing target is kept without recopying, and
	 * any I/O failure returns null.
	 */
	public String extractapk(PackageInfo packageInfo) {

		File sourceLocation = new File(packageInfo.applicationInfo.publicSourceDir);
		String filename = packageInfo.packageName;

		try {

			File root;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				root = new File(PATH);

			} else {
				root = getCacheDir();
			}
			if (!root.exists()) {
				root.mkdirs();
			}
			File target = new File(root.getPath() + "/" + filename + ".apk");
			if (!target.exists()) {
				target.createNewFile();

				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(target);

				byte[] buf = new byte[1024];

				int len;
				// read returns -1 at end of stream, which ends the loop; chunks are at most 1024
				// bytes.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				System.out.println("File Copied");
			}
		} catch (FileNotFoundException ex) {
			System.out.println("AppBackupActivity.extractapk() " + ex);
			return null;
		} catch (IOException e) {
			System.out.println("AppBackupActivity.extractapk() " + e);
			return null;
		}
		return PATH;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initViews.
		if (v == tab_installed) {
			vpager.setCurrentItem(0);

		} else if (v == tab_archived) {
			vpager.setCurrentItem(1);

		} else if (v == btn_share && fragmentslist.size() == 2) {
			// Until LoadData has added both fragments, share does nothing.
			int item = vpager.getCurrentItem();
			if (item == 0) {
				InstalledFrag frag = (InstalledFrag) fragmentslist.get(0);
				shareList(frag.getList());
			} else if (item == 1) {
				ArchivedFrag frag = (ArchivedFrag) fragmentslist.get(1);
				shareList(frag.getList());
			}

		}
	}

	/**
	 * The MIME type comes from the first path's extension only. If the extension is unknown, the
	 * type is null and MultiShare falls back to the APK type. An empty list shows the pls_select
	 * message instead of opening the chooser.
	 */
	public void shareList(List<AppInfo> apps) {
		if (apps.size() > 0) {
			List<String> pathofFile = new ArrayList<String>();
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String typeofdata = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apps.get(0).getPath()));

			for (AppInfo p : apps) {
				pathofFile.add(p.getPath());
			}
			MultiShare(pathofFile, typeofdata);
		} else
			Utility.displayMessage(AppBackupActivity.this, getString(R.string.pls_select));

	}

	private void activateInstall() {
		txt_installed.setTypeface(Typeface.DEFAULT_BOLD);
		installed_selector.setVisibility(View.VISIBLE);
		archived_selector.setVisibility(View.GONE);
		txt_archived.setTypeface(Typeface.DEFAULT);
	}

	private void activateArchived() {
		txt_archived.setTypeface(Typeface.DEFAULT_BOLD);
		archived_selector.setVisibility(View.VISIBLE);
		installed_selector.setVisibility(View.GONE);
		txt_installed.setTypeface(Typeface.DEFAULT);
	}

	@SuppressLint("NewApi")
	private void MultiShare(List<String> filestoshare, String datatype) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND_MULTIPLE);
		share.setType("application");
		share.putExtra(Intent.EXTRA_SUBJECT, "Files to Share");

		if (datatype != null) {
			share.setType(datatype);
		} else {
			share.setType("application/vnd.android.package-archive");
		}
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (String path : filestoshare) {

			File file = new File(path);
			// The second argument false makes the file readable by everyone, so receiving apps can
			// open it through its file Uri.
			file.setReadable(true, false);
			files.add(Uri.fromFile(file));
		}
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(Intent.createChooser(share, getString(R.string.share)));
	}

	/**
	 * key selects the tab label: 0 is installed, 1 is archived, and any other value is ignored. For
	 * example, 3 selected of 12 installed gives "(3/12)".
	 */
	public void oncheckchange(int key, int counter) {

		if (key == 0) {
			// The counter text fills the placeholder of the string resource; the total is the
			// current size of the matching list.
			txt_installed.setText(String.format(getString(R.string.installed_count), "(" + counter + "/" + installed_apps.size() + ")"));
		} else if (key == 1) {
			txt_archived.setText(String.format(getString(R.string.archived_count), "(" + counter + "/" + archived_apps.size() + ")"));
		}

	}

	/**
	 * Refreshes only the installed list. It reuses archived_packages from the last folder scan, so
	 * the archived marks reflect that scan.
	 */
	private class LoadInstalled extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar.setIndeterminate(true);
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			installed_apps.clear();

			// While the flag stays set, this reads only the cache and does not query the package
			// manager again.
			if (!AppPreference.getInstance(AppBackupActivity.this).fetchAppsInfo()) {
				fetchInstalledApps();
			}
			installed_apps = AppCacheDBHelper.getInstance(AppBackupActivity.this).fetchAppList(true);

			for (AppInfo appinfo : installed_apps) {
				appinfo.setAppArchived(archived_packages.contains(appinfo.getPackageName()));
			}
			sort(installed_apps);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress_bar.setIndeterminate(false);
			progress_bar.setVisibility(View.GONE);
			txt_installed.setText(getString(R.string.installed) + "(0/" + installed_apps.size() + ")");
			// onPostExecute already runs on the UI thread, where runOnUiThread runs the Runnable
			// at once.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					InstalledFrag frag = (InstalledFrag) fragmentslist.get(0);
					frag.reloadFrag(installed_apps);
				}
			});

		}
	}

	/**
	 * Stores each non-system package in the cache. A package whose insert throws is logged and
	 * skipped so the rest are still stored, and the flag is set afterwards either way.
	 */
	private void fetchInstalledApps() {

		final AppCacheDBHelper dbHelper = AppCacheDBHelper.getInstance(AppBackupActivity.this);
		all_installed_apps = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);

		for (PackageInfo pi : all_installed_apps) {

			boolean system = Utility.isSystemPackage(pi);

			if (!system) {
				try {
					System.out.println("<<<checking fetch apps");

					dbHelper.addPackageInfo(pi);

				} catch (Exception e) {
					System.out.println("<<<checking AppBackupActivity.fetchApps() " + e);
				}

			}
		}

		AppPreference.getInstance(AppBackupActivity.this).setfetchInfo(true);

	}

	private class LoadData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar.setIndeterminate(true);
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			installed_apps.clear();

			if (!AppPreference.getInstance(AppBackupActivity.this).fetchAppsInfo()) {
				fetchInstalledApps();
			}

			// Must run before the archived marks below, which read archived_packages.
			getArchivedFiles();

			installed_apps = AppCacheDBHelper.getInstance(AppBackupActivity.this).fetchAppList(true);

			for (AppInfo appinfo : installed_apps) {
				appinfo.setAppArchived(archived_packages.contains(appinfo.getPackageName()));
			}

			sort(installed_apps);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress_bar.setIndeterminate(false);
			progress_bar.setVisibility(View.GONE);
			txt_installed.setText(getString(R.string.installed) + "(0/" + installed_apps.size() + ")");
			txt_archived.setText(getString(R.string.archived) + "(0/" + archived_apps.size() + ")");

			// Fragments are created only here, so LoadData must run once. A second run would
			// append two more, and the size checks against 2 would then fail.
			fragmentslist.add(new InstalledFrag(installed_apps));
			fragmentslist.add(new ArchivedFrag(archived_apps));
			tabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragmentslist);
			vpager.setAdapter(tabsAdapter);

		}
	}

	/**
	 * Scans only top-level files in PATH ending in .apk. A missing folder gives null from
	 * listFiles and leaves both lists empty. Each APK is parsed for its package name, then looked
	 * up in the cache. For example, a folder holding a.apk (package cached), b.apk (package not
	 * cached) and notes.txt yields one entry.
	 */
	private void getArchivedFiles() {
		archived_apps.clear();
		archived_packages.clear();
		File archivedDir = new File(PATH);

		File[] allFiles = archivedDir.listFiles();

		if (allFiles != null && allFiles.length > 0) {

			for (int i = 0; i < allFiles.length; i++) {
				File singleFile = allFiles[i];
				if (singleFile != null && singleFile.isFile()) {
					if (singleFile.getAbsolutePath().endsWith(".apk")) {

						PackageInfo pinfo = getPackageManager().getPackageArchiveInfo(singleFile.getAbsolutePath(), PackageManager.GET_PERMISSIONS);

						if (pinfo != null) {
							AppInfo appinfo = AppCacheDBHelper.getInstance(AppBackupActivity.this).getAppInfobyPackage(pinfo.packageName);
							if (appinfo != null) {
								// The path points at the backup copy, so sharing from the archived
								// tab sends that file.
								appinfo.setPath(singleFile.getAbsolutePath());
								archived_apps.add(appinfo);
								archived_packages.add(appinfo.getPackageName());
							}
						} else {
							// This runs on a background thread, so the message is posted to the UI
							// thread; it appears once per APK that cannot be parsed.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Utility.displayMessage(AppBackupActivity.this, getString(R.string.reload));
								}
							});

						}
					}
				}
			}
		}

		sort(archived_apps);

	}

	/**
	 * Orders by String.compareTo on app names, which is case-sensitive: "Zoo" sorts before "apple"
	 * because uppercase letters have lower code points.
	 */
	private void sort(List<AppInfo> list) {
		if (list.size() > 0) {
			Collections.sort(list, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo object1, AppInfo object2) {
					return object1.getAppName().compareTo(object2.getAppName());
				}
			});

		}
	}

	@Override
	public void onBackupComplete() {
		anybackup = true;

	}

	/**
	 * Rescans the backup folder and reloads the archived fragment, but leaves installed_apps and
	 * their archived marks as they were. After each rescan it calls AHandler.showFullAds.
	 */
	class LoadArchived extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress_bar.setIndeterminate(true);
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			getArchivedFiles();

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress_bar.setIndeterminate(false);
			progress_bar.setVisibility(View.GONE);

			txt_archived.setText(getString(R.string.archived) + "(0/" + archived_apps.size() + ")");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArchivedFrag frag = (ArchivedFrag) fragmentslist.get(1);
					frag.reloadFrag(archived_apps);

				}
			});
			anybackup = false;

			new AHandler().showFullAds(AppBackupActivity.this, false);

		}
	}

	@Override
	public void reloadFrag(int key) {
		if (key == 0) {
			new LoadInstalled().execute();
		} else {
			new LoadArchived().execute();
		}

	}
	
	/**
	 * Moving to page 1 triggers the same scroll callbacks as a swipe, so the tab highlight and the
	 * pending rescan check both run.
	 */
	public void swipePage(){
		vpager.setCurrentItem(1);
	}
}
