/*
 * Runs the app's home screen. At creation it applies the saved language, builds the views, points
 * the storage folder at the saved location, starts any auto backups that are due, counts launches
 * to decide whether to show a toast, starts PasswordService and calls the ad classes. On the first
 * resume, two SeekArc gauges animate to the storage and RAM percentages: worker threads update
 * shared counters and post messages to a main-thread Handler, which copies the counters onto the
 * arcs. A single click listener sends taps to the backup screens, the drawer items, a language
 * dialog and a RAM-clean task, and that task ends by replaying the RAM gauge through the same
 * Handler.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.adshandler.AHandler;
import app.pnd.adshandler.MasterData;
import app.pnd.adshandler.PromptHander;
import app.serviceprovider.Utils;

import com.lanlevio.superbackup_pro.appbackup.AppBackupActivity;
import com.lanlevio.superbackup_pro.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.CircleImageView;
import com.lanlevio.superbackup_pro.util.SeekArc;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private DrawerLayout mDrawerLayout;
	private RelativeLayout leftDrawer;
	private LinearLayout backup_contact, backup_sms, backup_call_log,
			backup_settings, backup_app, backup_playlist, backup_bookmarks;
	private TextView txt_backup_contact, txt_backup_sms, txt_backup_call_log,
			txt_backup_settings, txt_backup_app, txt_backup_playlist,
			txt_backup_bookmarks, txt_space;
	private CircleImageView user_image;
	private ImageView imageView_menu;

	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static File DIR;
	// to get android version
	public static final int API_LEVEL = Build.VERSION.SDK_INT;

	public static boolean CANHAVEROOT = false;

	/**
	 * mSeekArc shows storage use and mSeekArc2 shows RAM use. Both run on a scale of three steps
	 * per percent, so 100% is 300.
	 */
	private SeekArc mSeekArc, mSeekArc2;
	private TextView settings, mSeekArcProgress, txt_rate_app, txt_more_app,
			txt_feedback, txt_share_app, txt_applock, mSeekArcProgress2,
			txt_noads;
	private TextView txt_language;
	Utils utils;

	/**
	 * Worker threads write these and the handler reads them on the main thread. clearRam sets
	 * counter2 back to 0 before the RAM gauge runs again.
	 */
	private int counter, counter2;
	private Toast toast;
	private CountDownTimer timer;

	/**
	 * Kept as a field so the confirm dialog in showLanguageAlert can dismiss the language list as
	 * well.
	 */
	private AlertDialog pre_dialog;
	/**
	 * Loaded after changeLang, so the names come from the chosen locale. Positions in this array
	 * are the language indexes kept in AppPreference.
	 */
	private String[] languages_arr;

	private AppPreference appPreference;
	private Bitmap user_pic;

	private ProgressBar clean_progress;
	/**
	 * Makes the gauges animate only on the first resume of this instance, not on every return to
	 * the screen.
	 */
	private boolean isCalculated = false;
	
	// engine related
	AHandler aHandler;
    LinearLayout adslayout1;
    LinearLayout adsbanner2;
    PromptHander promptHander;
    Utils utilsserver;
    /**
     * Passed to MasterData in doEngineWork.
     */
    public static String App_PID = "04_New", PID_CP = "04_CP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView adds content, otherwise the
		// framework throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		appPreference = AppPreference.getInstance(this);
		// Turns the stored language index into a locale code.
		String lcode = Utility.getLcode(appPreference.getAppLanguage());

		// The locale is switched before the layout is inflated and before languages_arr is read,
		// so both use the translated resources.
		Utility.changeLang(lcode, this);
		languages_arr = getResources().getStringArray(R.array.languages_arr);
		setContentView(R.layout.main);

		utils = new Utils();
		initViews();
		// The storage folder is set before checkAutoBackup starts any export.
		MainLauncher.DIR = new File(AppPreference.getInstance(this).getStorageLocation());
		checkAutoBackup();
		// The count is raised before the test, so the first launch counts as 1. The toast shows on
		// launches 1 to 5 and then on every tenth launch. For example, launch 7 shows nothing and
		// launch 20 shows it.
		appPreference.setAppCount(appPreference.getAppCount() + 1);
		if (appPreference.getAppCount() <= 5
				|| appPreference.getAppCount() % 10 == 0) {
			showToast();
		}
		startService(new Intent(this, PasswordService.class));
		// Has to run after setContentView, because it looks up the ad banner view.
		doEngineWork(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!isCalculated) {
			setSpaceSeek();
			setRamSeek();
			isCalculated = true;
		}
	}

	/**
	 * Keeps the long toast on screen by showing it again on each one-second tick of a five-second
	 * CountDownTimer, instead of letting it fade after a single duration.
	 */
	private void showToast() {
		View layout = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.toastlayout, null);

		TextView message = (TextView) layout.findViewById(R.id.txt);
		message.setText(getString(R.string.phone_slow));
		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, -40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				toast.show();
			}

			@Override
			public void onFinish() {
				timer.cancel();
			}
		};
		timer.start();
	}

	private void initViews() {

		// Loaded once and shared by the gauge labels and the backup tile labels.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/main.ttf");

		user_image = (CircleImageView) findViewById(R.id.user_image);
		String img_path = AppPreference.getInstance(this).getUserImagePath();
		imageView_menu = (ImageView) findViewById(R.id.imageView_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		backup_contact = (LinearLayout) findViewById(R.id.backup_contact);
		backup_sms = (LinearLayout) findViewById(R.id.backup_sms);
		backup_call_log = (LinearLayout) findViewById(R.id.backup_call_log);
		backup_settings = (LinearLayout) findViewById(R.id.backup_settings);
		backup_app = (LinearLayout) findViewById(R.id.backup_app);
		backup_playlist = (LinearLayout) findViewById(R.id.backup_playlist);
		backup_bookmarks = (LinearLayout) findViewById(R.id.backup_bookmarks);
		txt_backup_contact = (TextView) findViewById(R.id.txt_backup_contact);
		txt_backup_sms = (TextView) findViewById(R.id.txt_backup_sms);
		txt_backup_call_log = (TextView) findViewById(R.id.txt_backup_call_log);
		txt_backup_settings = (TextView) findViewById(R.id.txt_backup_settings);
		txt_backup_app = (TextView) findViewById(R.id.txt_backup_app);
		txt_backup_playlist = (TextView) findViewById(R.id.txt_backup_playlist);
		txt_backup_bookmarks = (TextView) findViewById(R.id.txt_backup_bookmarks);
		txt_space = (TextView) findViewById(R.id.txt_space);
		// Shows two external-storage figures, from getExternalDetails selector 1 and then selector
		// 3, joined by a slash. Each is formatted as a readable size.
		txt_space.setText(Utility.humanReadableByteCount(
				Utility.getExternalDetails(1), true)
				+ "/"
				+ Utility.humanReadableByteCount(
						Utility.getExternalDetails(3), true));
		leftDrawer = (RelativeLayout) findViewById(R.id.leftdrawer);
		settings = (TextView) findViewById(R.id.txt_settings);
		txt_rate_app = (TextView) findViewById(R.id.txt_rate_app);
		txt_more_app = (TextView) findViewById(R.id.txt_more_app);
		txt_feedback = (TextView) findViewById(R.id.txt_feedback);
		txt_share_app = (TextView) findViewById(R.id.txt_share_app);
		txt_applock = (TextView) findViewById(R.id.txt_applock);
		txt_noads = (TextView) findViewById(R.id.removeads);
		txt_language = (TextView) findViewById(R.id.txt_language);

		mSeekArc = (SeekArc) findViewById(R.id.seekArc);
		mSeekArcProgress = (TextView) findViewById(R.id.seekArcProgress);

		mSeekArc2 = (SeekArc) findViewById(R.id.seekArc2);
		clean_progress = (ProgressBar) findViewById(R.id.clean_progress);
		mSeekArcProgress2 = (TextView) findViewById(R.id.seekArcProgress2);

		// All of these views share this activity as their listener, and onClick tells them apart
		// by comparing references.
		imageView_menu.setOnClickListener(this);
		backup_contact.setOnClickListener(this);
		backup_sms.setOnClickListener(this);
		backup_call_log.setOnClickListener(this);
		backup_settings.setOnClickListener(this);
		leftDrawer.setOnClickListener(this);
		settings.setOnClickListener(this);
		backup_app.setOnClickListener(this);
		backup_playlist.setOnClickListener(this);
		backup_bookmarks.setOnClickListener(this);
		mSeekArc2.setOnClickListener(this);
		txt_rate_app.setOnClickListener(this);
		txt_more_app.setOnClickListener(this);
		txt_feedback.setOnClickListener(this);
		txt_share_app.setOnClickListener(this);
		txt_applock.setOnClickListener(this);
		txt_noads.setOnClickListener(this);
		txt_language.setOnClickListener(this);
		mSeekArcProgress.setTypeface(typeface);
		mSeekArcProgress2.setTypeface(typeface);

		txt_backup_contact.setTypeface(typeface);
		txt_backup_sms.setTypeface(typeface);
		txt_backup_call_log.setTypeface(typeface);
		txt_backup_settings.setTypeface(typeface);
		txt_backup_app.setTypeface(typeface);
		txt_backup_playlist.setTypeface(typeface);
		txt_backup_bookmarks.setTypeface(typeface);

		// seek arc labels show a third of the arc progress
		mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean user) {

				mSeekArcProgress.setText(String.valueOf(progress / 3));
			}
		});

		mSeekArc2.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean user) {

				mSeekArcProgress2.setText(String.valueOf(progress / 3));
			}
		});

		// user image
		user_image.setOnClickListener(pick_image);
		// A null path, "NA" or an empty path all mean no saved picture. A saved picture is decoded
		// with 128 as the decode argument and then cropped to a 160 by 160 thumbnail.
		if (img_path != null && !img_path.equalsIgnoreCase("NA")
				&& !img_path.equalsIgnoreCase("")) {
			user_image.setImageBitmap(ThumbnailUtils.extractThumbnail(
					Utility.decodeFile(new File(img_path), 128), 160, 160));
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Makes the drawer four fifths of the screen width. For example, 1080 - 1080/5 = 1080 -
		// 216 = 864 px.
		int px = displaymetrics.widthPixels - displaymetrics.widthPixels / 5;
		leftDrawer.getLayoutParams().width = px;
	}

	// space
	private void setSpaceSeek() {
		// Resets the arc to 0 and sets its style before the thread starts raising the progress.
		mSeekArc.setProgress(0);
		mSeekArc.setArcWidth(10);
		mSeekArc.setProgressWidth(8);
		mSeekArc.setRoundedEdges(true);
		mSeekArc.setTouchInSide(false);
		mSeekArc.invalidate();
		new Thread(new Runnable() {
			public void run() {
				// The percentage is multiplied by 3 to fit the arc's scale. For example, 40% gives
				// 120 steps at 8 ms each, so the arc fills in about 0.96 s.
				int comp = Utility.getMemoryPerent() * 3;
				for (int prog = 0; prog < comp; prog++) {
					counter++;
					try {
						Thread.sleep(8);
						// Views can only be changed on the main thread, so each step posts a
						// message and the handler applies whatever counter holds when the message
						// arrives.
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	// ram
	private void setRamSeek() {
		mSeekArc2.setProgress(0);
		mSeekArc2.setArcWidth(10);
		mSeekArc2.setProgressWidth(8);
		mSeekArc2.setRoundedEdges(true);
		mSeekArc2.setTouchInSide(false);
		mSeekArc2.invalidate();
		new Thread(new Runnable() {
			public void run() {
				// The same animation for RAM at 7 ms per step. For example, 65% gives 195 steps,
				// about 1.4 s.
				int comp = Utility.getRamPercent(MainActivity.this) * 3;
				for (int prog = 0; prog < comp; prog++) {
					// Set, not counted up, so a second run started by another tap cannot
					// push the arc past the real usage.
					counter2 = prog + 1;
					try {
						Thread.sleep(7);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Built while the activity is being constructed on the main thread, so handleMessage runs on
	 * the UI thread. Message 0 moves the storage arc, 1 moves the RAM arc, and 2 ends a RAM clean.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mSeekArc.setProgress(counter);
			} else if (msg.what == 1) {
				mSeekArc2.setProgress(counter2);
			} else if (msg.what == 2) {
				clean_progress.setVisibility(View.GONE);
				// Hides the spinner and replays the RAM gauge from 0 so it shows the usage after
				// cleaning.
				setRamSeek();
				Utility.displayMessage(MainActivity.this, "Ram Cleaned");
			}
		}
	};

	private View.OnClickListener pick_image = new View.OnClickListener() {
		public void onClick(View v) {
			// Asks for an image from external media storage. onActivityResult matches the answer
			// by request code 101.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 101);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled pick, is ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			user_pic = picImageFromGallery(data);
			user_pic = ThumbnailUtils.extractThumbnail(user_pic,
					160, 160);
			user_image.setImageBitmap(user_pic);
			if (user_pic != null) {
				// Saves the picture as user_profile.jpg under ".allbackup" and stores the returned
				// path, so initViews reloads it on the next start.
				String images_path = Utility.saveImagetoSD(user_pic,
						".allbackup", "user_profile.jpg");
				AppPreference.getInstance(this).setUserImagePath(images_path);
			}

		}

	}

	private Bitmap picImageFromGallery(Intent data) {
		Uri selectedImageUri = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.DATA };
		// This reads the file path from the DATA column; with no row, column or path there is no
		// picture.
		Cursor cursor = getContentResolver().query(selectedImageUri,
				filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		boolean found = cursor.moveToFirst();
		int column = cursor.getColumnIndex(filePathColumn[1]);
		String path_img = found && column >= 0 ? cursor.getString(column) : null;
		// Closed before the file is decoded, so the cursor is not held open during the slower
		// image work.
		cursor.close();
		return path_img == null ? null : getBitmap(path_img, 0, 0);
	}

	private Bitmap getBitmap(String path, int width, int height) {
		return Utility.decodeFile(new File(path), 128);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Only when the drawer is closed does it leave the
		// activity.
		if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawer(leftDrawer);
		} else {
			super.onBackPressed();
		}
	}

	private void showLanguagePrompt() {
		// The stored language index is preselected. The list has no OK button, so tapping a
		// language goes straight to the confirmation dialog.
		pre_dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.language))
				.setSingleChoiceItems(languages_arr,
						appPreference.getAppLanguage(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int pos) {
								showLanguageAlert(pos);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.cancel();
							}
						}).create();
		pre_dialog.show();
	}

	private void showLanguageAlert(final int pos) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.phone_restart_alert))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int position) {
								// Saves the new index, closes both dialogs, then finishes and
								// restarts this activity so that onCreate applies the new locale.
								appPreference.setAppLanguage(pos);
								pre_dialog.dismiss();
								dialog.dismiss();
								MainActivity.this.finish();
								startActivity(new Intent(MainActivity.this,
										MainActivity.class));
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.cancel();
							}
						}).create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// Every tap first calls showFullAds. aHandler is set in doEngineWork during onCreate, so
		// this relies on that order.
		aHandler.showFullAds(MainActivity.this, false);
		if (v == imageView_menu) {
			if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
				mDrawerLayout.closeDrawer(leftDrawer);
			}
			mDrawerLayout.openDrawer(leftDrawer);
		} else if (v == backup_call_log) {
			// The numbers select the backup type: 2 call logs, 8 contacts, 6 settings, 3 SMS, 5
			// playlists and 1 bookmarks. checkAutoBackup uses the same codes.
			callBackupPage(R.string.calllogs, 2);
		} else if (v == backup_contact) {
			callBackupPage(R.string.contacts, 8);
		} else if (v == backup_settings) {
			callBackupPage(R.string.settings, 6);
		} else if (v == backup_sms) {
			callBackupPage(R.string.smsmessages, 3);
		} else if (v == settings) {
			// These screens close the drawer before opening.
			mDrawerLayout.closeDrawer(leftDrawer);
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (v == backup_app) {
			mDrawerLayout.closeDrawer(leftDrawer);
			startActivity(new Intent(this, AppBackupActivity.class));
		} else if (v == backup_playlist) {
			callBackupPage(R.string.playlists, 5);
		} else if (v == backup_bookmarks) {
			callBackupPage(R.string.bookmarks, 1);
		} else if (v == mSeekArc2) {
			// Tapping the RAM gauge starts a clean.
			new clearRam().execute();
		} else if (v == txt_rate_app) {
			utils.rateUs(this);
		} else if (v == txt_more_app) {
			utils.moreApps(this);
		} else if (v == txt_feedback) {
			utils.sendFeedback(this);
		} else if (v == txt_share_app) {
			utils.shareUrl(this);
		} else if (v == txt_language) {
			showLanguagePrompt();
		} else if (v == txt_share_app) {
			utils.shareUrl(this);
		} else if (v == txt_applock) {
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=pnd.app2.vault5"));
			// NEW_TASK lets the store page open in its own task.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		} else if (v == txt_noads) {
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.lanlevio.superbackup_pro"));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		}
	}

	// ram
	private class clearRam extends AsyncTask<Void, Void, Void> {
		/**
		 * A new list for each task run, filled in doInBackground.
		 */
		private List<PackageInfo> all_installed_apps = new ArrayList<PackageInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work. It clears the RAM counter and
			// shows the spinner.
			counter2 = 0;
			clean_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears memory through Utility, then kills the background processes of every
			// non-system installed package. An exception for one package is swallowed so the loop
			// carries on with the rest.
			Utility.clearMem(MainActivity.this);
			all_installed_apps.addAll(getPackageManager().getInstalledPackages(0));
			for (PackageInfo pi : all_installed_apps) {
				if (!Utility.isSystemPackage(pi)) {
					try {
						Utility.KillBackground(MainActivity.this,
								pi.packageName);
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Waits three seconds on a plain thread so the main thread is not blocked, then sends
			// message 2 to finish the clean on the UI thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
					}
				}
			}.start();
		}

	}

	/**
	 * nameId is the title string resource. id selects the backup type, using the same numbers as
	 * checkAutoBackup.
	 */
	private void callBackupPage(int nameId, int id) {
		// AllBackupActivity receives the title resource under "nameid" and the type code under
		// "id".
		Intent intent = new Intent(MainActivity.this, AllBackupActivity.class);
		intent.putExtra("nameid", nameId);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	// runs an export for every backup type whose auto backup interval has passed
	private void checkAutoBackup() {
		// Each of the six blocks follows the same pattern. A stored time of 0 means no auto backup
		// for that type. Otherwise the interval comes from the saved selection, and an ExportTask
		// starts when now minus the last time is at least that interval. For example, if the last
		// time was 90,000,000 ms ago and the interval is 86,400,000 ms, the export runs.
		if (appPreference
				.getAutoBackupTime(8) != 0) {
			long auto_backup_millis = Utility.getSelectionMillis(appPreference
					.getAutoBackupSelection(8));
			long currentMillis = System.currentTimeMillis();
			long lastmodified_time = appPreference
					.getAutoBackupTime(8);
			long timetoexport = currentMillis - lastmodified_time;
			if (timetoexport >= auto_backup_millis) {
				new ExportTask(null, null, MainActivity.this,
						8).execute();
				// The timestamp is recorded as soon as the task is started, so the next interval
				// counts from this launch.
				appPreference
						.setAutoBackupTime(8,
								System.currentTimeMillis());
			}
		}
		// Same check for type 3.
		if (appPreference.getAutoBackupTime(3) != 0) {
			long auto_backup_millis_sms = Utility.getSelectionMillis(appPreference
					.getAutoBackupSelection(3));
			long currentMillis_sms = System.currentTimeMillis();
			long lastmodified_time_sms = appPreference
					.getAutoBackupTime(3);
			long timetoexport_sms = currentMillis_sms - lastmodified_time_sms;
			if (timetoexport_sms >= auto_backup_millis_sms) {
				new ExportTask(null, null, MainActivity.this,
						3).execute();
				appPreference.setAutoBackupTime(3,
						System.currentTimeMillis());
			}
		}

		// Same check for type 2.
		if (appPreference
				.getAutoBackupTime(2) != 0) {
			long auto_backup_millis_call_logs = Utility
					.getSelectionMillis(appPreference
							.getAutoBackupSelection(2));
			long currentMillis_call_logs = System.currentTimeMillis();
			long lastmodified_time_call_logs = appPreference
					.getAutoBackupTime(2);
			long timetoexport_call_logs = currentMillis_call_logs
					- lastmodified_time_call_logs;
			if (timetoexport_call_logs >= auto_backup_millis_call_logs) {
				new ExportTask(null, null, MainActivity.this,
						2).execute();
				appPreference.setAutoBackupTime(
						2,
						System.currentTimeMillis());
			}
		}
		// Same check for type 5.
		if (appPreference
				.getAutoBackupTime(5) != 0) {
			long auto_backup_millis_playlists = Utility
					.getSelectionMillis(appPreference
							.getAutoBackupSelection(5));
			long currentMillis_playlists = System.currentTimeMillis();
			long lastmodified_time_playlists = appPreference
					.getAutoBackupTime(5);
			long timetoexport_playlists = currentMillis_playlists
					- lastmodified_time_playlists;
			if (timetoexport_playlists >= auto_backup_millis_playlists) {
				new ExportTask(null, null, MainActivity.this,
						5).execute();
				appPreference.setAutoBackupTime(
						5,
						System.currentTimeMillis());
			}
		}
		// Same check for type 1.
		if (appPreference
				.getAutoBackupTime(1) != 0) {
			long auto_backup_millis_bookmarks = Utility
					.getSelectionMillis(appPreference
							.getAutoBackupSelection(1));
			long currentMillis_bookmarks = System.currentTimeMillis();
			long lastmodified_time_bookmarks = appPreference
					.getAutoBackupTime(1);
			long timetoexport_bookmarks = currentMillis_bookmarks
					- lastmodified_time_bookmarks;
			if (timetoexport_bookmarks >= auto_backup_millis_bookmarks) {
				new ExportTask(null, null, MainActivity.this,
						1).execute();
				appPreference.setAutoBackupTime(
						1,
						System.currentTimeMillis());
			}
		}
		// Same check for type 6. Each due type starts its own ExportTask, in the order 8, 3, 2, 5,
		// 1, 6.
		if (appPreference
				.getAutoBackupTime(6) != 0) {
			long auto_backup_millis_settings = Utility
					.getSelectionMillis(appPreference
							.getAutoBackupSelection(6));
			long currentMillis_settings = System.currentTimeMillis();
			long lastmodified_time_settings = appPreference
					.getAutoBackupTime(6);
			long timetoexport_settings = currentMillis_settings
					- lastmodified_time_settings;
			if (timetoexport_settings >= auto_backup_millis_settings) {
				new ExportTask(null, null, MainActivity.this,
						6).execute();
				appPreference.setAutoBackupTime(
						6,
						System.currentTimeMillis());
			}
		}
	}

	
	// for engine
    public void doEngineWork(Activity act)
    {    	
    	// Creates the AHandler that onClick calls on every tap.
    	aHandler = new AHandler();        
    	
		adslayout1 = (LinearLayout)findViewById(R.id.adsbanner);
		promptHander = new PromptHander();
        utilsserver = new Utils();
        
        // Calls MasterData with the App_PID and PID_CP ids and the banner layout found above.
        new MasterData(this).getMasterData(this, App_PID, adslayout1, PID_CP, null, true);
    }
	 
}
