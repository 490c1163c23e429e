/*
 * Runs the app's home screen: backup tiles, two arcs animated to percentages from Utility, a
 * navigation drawer and a profile picture. onCreate wires the toolbar and drawer; oldOnCreate then
 * applies the saved language, builds the views, sets the static DIR, starts any due automatic
 * backups and loads ads; finally updatePreviousBackupFiles registers old backup files with the
 * media store once. Worker threads step counters and post what codes 0, 1 and 2 to a main-thread
 * handler, which alone touches the views. Tiles open AllBackupActivity with a numeric type id, and
 * checkAutoBackup uses the same ids for scheduled exports.
 */
package com.lanlevio.superbackup_pro;

import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the drawer item listener and the click listener for every backup tile and the RAM
 * arc, so one onClick dispatches by comparing the clicked view with the stored fields.
 */
public class MainLauncher extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    public static final int API_LEVEL = Build.VERSION.SDK_INT;
    /**
     * Content URI of the system SMS provider.
     */
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static boolean CANHAVEROOT = false;
    /**
     * Backup folder, assigned in oldOnCreate from the stored storage location; it must be set
     * before updatePreviousBackupFiles lists it.
     */
    public static File DIR;
    public static final String INAPP_Text = "text_shared";
    private LinearLayout backup_sms, backup_contact, backup_call_log, backup_app, backup_settings, backup_playlist, backup_bookmarks;
    private SeekArc mSeekArc, mSeekArc2;
    private TextView mSeekArcProgress, mSeekArcProgress2;
    /**
     * Arc targets written by worker threads and read by the handler when it sets progress;
     * clearRam resets counter2 to 0 before a new RAM pass.
     */
    private int counter, counter2;
    private ProgressBar clean_progress;
    private CircleImageView user_image;
    /**
     * Opens the gallery picker; request code 101 must match the check in onActivityResult.
     */
    private View.OnClickListener pick_image = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 101);
        }
    };
    private Bitmap user_pic;
    private String[] languages_arr;
    /**
     * Kept so the language confirmation can dismiss the list dialog along with itself.
     */
    private AlertDialog pre_dialog;
    private AppPreference appPreference;
    /**
     * Built on the main thread, so handleMessage runs there: code 0 moves the first arc, 1 the
     * second, and 2 ends a RAM clean by hiding the spinner, replaying the RAM arc and showing a
     * message.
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
                setRamSeek();
                Utility.displayMessage(MainLauncher.this, "Ram Cleaned");
            }
        }
    };
    private TextView txt_space;
    /**
     * Guards onPostResume so the arcs animate only on the first resume of this instance, not each
     * time the screen returns.
     */
    private boolean isCalculated = false;
    private CountDownTimer timer;
    /**
     * Kept as fields so the timer's callbacks can reach the toast and cancel the timer.
     */
    private Toast toast;
    LinearLayout adslayout1;
    AHandler aHandler;
    PromptHander promptHander;
    Utils utils, utilsserver;
    /**
     * Identifiers passed to MasterData when ads are loaded in doEngineWork.
     */
    String App_PID="04_New";
    String PID_CP="04_CP";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_launcher);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Looked up here, before oldOnCreate, because initViews attaches the picker and loads the
        // saved picture into it.
        user_image = (CircleImageView) navigationView.findViewById(R.id.user_image);

        // oldOnCreate must run first: it sets appPreference and DIR, which
        // updatePreviousBackupFiles reads.
        oldOnCreate();
        updatePreviousBackupFiles();
    }

    private void oldOnCreate() {
        appPreference = AppPreference.getInstance(this);
        // Applies the stored language index before any view text is read, so the restart in
        // showLanguageAlert shows the new language.
        Utility.changeLang(Utility.getLcode(appPreference.getAppLanguage()), this);
        languages_arr = getResources().getStringArray(R.array.languages_arr);
        utils = new Utils();
        initViews();

        DIR = new File(AppPreference.getInstance(this).getStorageLocation());
        checkAutoBackup();
        // Launch counter: the tip toast shows on launches 1 to 5 and then on every tenth, so a
        // count of 6 shows nothing and 20 shows it.
        appPreference.setAppCount(appPreference.getAppCount() + 1);
        if (appPreference.getAppCount() <= 5 || appPreference.getAppCount() % 10 == 0)
            showToast();
        startService(new Intent(this, PasswordService.class));
        doEngineWork();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_language) {
            showLanguagePrompt();
        } else if (id == R.id.nav_rate_us) {
            utils.rateUs(this);
        } else if (id == R.id.nav_more_apps) {
            utils.moreApps(this);
        } else if (id == R.id.nav_share) {
            utils.shareUrl(this);
        } else if (id == R.id.nav_feedback) {
            utils.sendFeedback(this);
        } else if (id == R.id.nav_app_lock) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pnd.app2.vault5"));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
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
     * A single toast stays up only briefly, so the timer shows it again on every one-second tick
     * of a five-second countdown, keeping the tip on screen for about that long.
     */
    private void showToast() {
        View layout = LayoutInflater.from(this).inflate(R.layout.toastlayout, null);
        TextView message = (TextView) layout.findViewById(R.id.txt);
        message.setText(getString(R.string.phone_slow));
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, -40);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                timer.cancel();
            }
        };
        timer.start();
    }


    /**
     * Binds the tiles and arcs, routes their clicks to this activity, applies the asset font,
     * fills the storage text and restores the profile picture.
     */
    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/main.ttf");

        String img_path = AppPreference.getInstance(this).getUserImagePath();
        backup_contact = (LinearLayout) findViewById(R.id.backup_contact);
        backup_sms = (LinearLayout) findViewById(R.id.backup_sms);
        backup_call_log = (LinearLayout) findViewById(R.id.backup_call_log);
        backup_settings = (LinearLayout) findViewById(R.id.backup_settings);
        backup_app = (LinearLayout) findViewById(R.id.backup_app);
        backup_playlist = (LinearLayout) findViewById(R.id.backup_playlist);
        backup_bookmarks = (LinearLayout) findViewById(R.id.backup_bookmarks);
        TextView txt_backup_contact = (TextView) findViewById(R.id.txt_backup_contact);
        TextView txt_backup_sms = (TextView) findViewById(R.id.txt_backup_sms);
        TextView txt_backup_call_log = (TextView) findViewById(R.id.txt_backup_call_log);
        TextView txt_backup_settings = (TextView) findViewById(R.id.txt_backup_settings);
        TextView txt_backup_app = (TextView) findViewById(R.id.txt_backup_app);
        TextView txt_backup_playlist = (TextView) findViewById(R.id.txt_backup_playlist);
        TextView txt_backup_bookmarks = (TextView) findViewById(R.id.txt_backup_bookmarks);

        TextView txt_space = (TextView) findViewById(R.id.txt_space);
        // Shows two values from Utility.getExternalDetails, each formatted by
        // humanReadableByteCount and joined by a slash.
        txt_space.setText(Utility.humanReadableByteCount(Utility.getExternalDetails(1), true) + "/" + Utility.humanReadableByteCount(Utility.getExternalDetails(3), true));

        mSeekArc = (SeekArc) findViewById(R.id.seekArc);
        mSeekArcProgress = (TextView) findViewById(R.id.seekArcProgress);
        mSeekArc2 = (SeekArc) findViewById(R.id.seekArc2);
        clean_progress = (ProgressBar) findViewById(R.id.clean_progress);
        mSeekArcProgress2 = (TextView) findViewById(R.id.seekArcProgress2);

        backup_contact.setOnClickListener(this);
        backup_sms.setOnClickListener(this);
        backup_call_log.setOnClickListener(this);
        backup_settings.setOnClickListener(this);
        backup_app.setOnClickListener(this);
        backup_playlist.setOnClickListener(this);
        backup_bookmarks.setOnClickListener(this);
        mSeekArc2.setOnClickListener(this);


        mSeekArcProgress.setTypeface(typeface);
        mSeekArcProgress2.setTypeface(typeface);
        txt_backup_contact.setTypeface(typeface);
        txt_backup_sms.setTypeface(typeface);
        txt_backup_call_log.setTypeface(typeface);
        txt_backup_settings.setTypeface(typeface);
        txt_backup_app.setTypeface(typeface);
        txt_backup_playlist.setTypeface(typeface);
        txt_backup_bookmarks.setTypeface(typeface);
        // Both arc listeners copy every progress change into the number under the arc, so the
        // handler only needs to set progress.
        mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                mSeekArcProgress.setText(String.valueOf(progress));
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
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                mSeekArcProgress2.setText(String.valueOf(progress));
            }
        });
        user_image.setOnClickListener(pick_image);
        // The picture loads only when a real path is stored and the file still exists; it is
        // decoded with a size of 128, then cropped to a 160 by 160 thumbnail.
        if (img_path != null && !img_path.equalsIgnoreCase("NA") && !img_path.equalsIgnoreCase("")) {
            File imgFile = new File(img_path);
            if (imgFile.exists()) {
                Bitmap myBitmap = Utility.decodeFile(imgFile, 128);
                if (myBitmap != null) {
                    myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 160, 160);
                    user_image.setImageBitmap(myBitmap);
                }
            }
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    /**
     * Styles the first arc, then counts up to Utility.getMemoryPerent on a worker thread, sleeping
     * 8 ms per step and posting code 0 so the main thread moves the arc; a value of 40 takes about
     * 320 ms.
     */
    private void setSpaceSeek() {
        mSeekArc.setProgress(0);
        mSeekArc.setArcWidth(10);
        mSeekArc.setProgressWidth(8);
        mSeekArc.setRoundedEdges(true);
        mSeekArc.setTouchInSide(false);
        mSeekArc.invalidate();

        mSeekArc.setProgress(50);
        new Thread(new Runnable() {
            public void run() {
                int counter_chk = Utility.getMemoryPerent();
                for (int i = 0; i < counter_chk; i++) {
                    counter++;
                    try {
                        Thread.sleep(8);
                        handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Same stepped animation for the RAM arc, driven by Utility.getRamPercent at 7 ms per step
     * with code 1; it runs again after every RAM clean.
     */
    private void setRamSeek() {
        mSeekArc2.setProgress(0);
        mSeekArc2.setArcWidth(10);
        mSeekArc2.setProgressWidth(8);
        mSeekArc2.setRoundedEdges(true);
        mSeekArc2.setTouchInSide(false);
        mSeekArc2.invalidate();

        new Thread(new Runnable() {
            public void run() {
                int counterchk = Utility.getRamPercent(MainLauncher.this);
                for (int i = 0; i < counterchk; i++) {
                    // Set, not counted up, so a second run started by another tap cannot push
                    // the arc past the real usage.
                    counter2 = i + 1;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick from pick_image is handled; a cancelled pick leaves the current
        // picture.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            user_pic = picImageFromGallery(data);
            user_pic = ThumbnailUtils.extractThumbnail(user_pic, 160, 160);
            user_image.setImageBitmap(user_pic);
            // The thumbnail is written to the .allbackup folder and its path is saved, and
            // initViews reads that path on the next launch.
            if (user_pic != null) {
                String path = Utility.saveImagetoSD(user_pic, ".allbackup", "user_profile.jpg");
                AppPreference.getInstance(this).setUserImagePath(path);
            }
        }
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column, then decodes that
     * file. Gives null when the provider has no row, no DATA column or no path for it.
     */
    private Bitmap picImageFromGallery(Intent data) {
        Uri uri = data.getData();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        boolean found = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(projection[1]);
        String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return picturePath == null ? null : getBitmap(picturePath, 0, 0);
    }

    /**
     * Decodes the file through Utility.decodeFile with a size of 128.
     */
    private Bitmap getBitmap(String path, int WIDTH, final int HIGHT) {
        return Utility.decodeFile(new File(path), 128);
    }

    /**
     * Lists the languages with the stored index checked; picking one does not apply it yet but
     * asks for confirmation in showLanguageAlert.
     */
    private void showLanguagePrompt() {
        pre_dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.language))
                .setSingleChoiceItems(languages_arr, appPreference.getAppLanguage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        showLanguageAlert(pos);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }).create();
        pre_dialog.show();
    }

    /**
     * On OK the index is saved, both dialogs close, and the activity finishes and restarts so
     * oldOnCreate applies the new language; Cancel closes only this dialog and leaves the list
     * open.
     */
    private void showLanguageAlert(final int pos) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.phone_restart_alert))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        appPreference.setAppLanguage(pos);
                        pre_dialog.dismiss();
                        dialog.dismiss();
                        finish();
                        startActivity(new Intent(MainLauncher.this, MainLauncher.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alert.show();
    }

    @Override
    public void onClick(View view) {
        // aHandler exists only when doEngineWork found the device online, so offline taps show no
        // full-screen ad.
        if(aHandler!=null){
            aHandler.showFullAds(this,false);
        }
        // The second argument is the backup type id sent to AllBackupActivity: 2 call logs, 8
        // contacts, 6 settings, 3 SMS, 5 playlists and 1 bookmarks, while apps have their own
        // screen.
        if (view == backup_call_log) {
            callBackupPage(R.string.calllogs, 2);

        } else if (view == backup_contact) {
            callBackupPage(R.string.contacts, 8);

        } else if (view == backup_settings) {
            callBackupPage(R.string.settings, 6);

        } else if (view == backup_sms) {
            callBackupPage(R.string.smsmessages, 3);

        } else if (view == backup_app) {
            startActivity(new Intent(this, AppBackupActivity.class));

        } else if (view == backup_playlist) {
            callBackupPage(R.string.playlists, 5);

        } else if (view == backup_bookmarks) {
            callBackupPage(R.string.bookmarks, 1);

        } else if (view == mSeekArc2) {
            new clearRam().execute();
        }
    }

    /**
     * AllBackupActivity receives the title string resource as nameid and the backup type as id.
     */
    private void callBackupPage(int nameId, int id) {
        Intent intent = new Intent(this, AllBackupActivity.class);
        intent.putExtra("nameid", nameId);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * For each backup type id, a stored time of 0 means automatic backup is off; otherwise, once
     * the interval for that type's selection has passed since the last run, an ExportTask starts
     * and the current time is stored as the new last run. With a one-day interval, a last run 25
     * hours ago starts the export, while one 23 hours ago waits.
     */
    private void checkAutoBackup() {
        if (appPreference.getAutoBackupTime(8) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(8));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(8)) >= time) {
                new ExportTask(null, null, this, 8).execute();
                appPreference.setAutoBackupTime(8, System.currentTimeMillis());
            }
        }
        if (appPreference.getAutoBackupTime(3) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(3));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(3)) >= time) {
                new ExportTask(null, null, this, 3).execute();
                appPreference.setAutoBackupTime(3, System.currentTimeMillis());
            }
        }
        if (appPreference.getAutoBackupTime(2) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(2));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(2)) >= time) {
                new ExportTask(null, null, this, 2).execute();
                appPreference.setAutoBackupTime(2, System.currentTimeMillis());
            }
        }
        if (appPreference.getAutoBackupTime(5) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(5));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(5)) >= time) {
                new ExportTask(null, null, this, 5).execute();
                appPreference.setAutoBackupTime(5, System.currentTimeMillis());
            }
        }
        if (appPreference.getAutoBackupTime(1) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(1));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(1)) >= time) {
                new ExportTask(null, null, this, 1).execute();
                appPreference.setAutoBackupTime(1, System.currentTimeMillis());
            }
        }
        if (appPreference.getAutoBackupTime(6) != 0) {
            long time = Utility.getSelectionMillis(appPreference.getAutoBackupSelection(6));
            if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(6)) >= time) {
                new ExportTask(null, null, this, 6).execute();
                appPreference.setAutoBackupTime(6, System.currentTimeMillis());
            }
        }
    }

    /**
     * Runs the RAM clean off the main thread: onPreExecute resets counter2 and shows the spinner,
     * doInBackground calls Utility.clearMem and then Utility.KillBackground for each installed
     * non-system package, and onPostExecute schedules the handler's code 2.
     */
    private class clearRam extends AsyncTask<Void, Void, Void> {
        List<PackageInfo> all_installed_apps;

        clearRam() {
            all_installed_apps = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            counter2 = 0;
            clean_progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            Utility.clearMem(MainLauncher.this);
            all_installed_apps.addAll(getPackageManager().getInstalledPackages(0));
            for (PackageInfo pi : all_installed_apps) {
                if (!Utility.isSystemPackage(pi)) {
                    // A failure for one package is swallowed so the loop goes on with the rest.
                    try {
                        Utility.KillBackground(MainLauncher.this, pi.packageName);
                    } catch (Exception ignored) {
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The three-second pause runs on its own thread so the main thread is not blocked
            // while the handler's code 2 waits to be sent.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                        handler.sendEmptyMessage(2);
                    } catch (Exception ignored) {
                    }
                }
            }.start();

        }
    }

    /**
     * Ads load only when Utility.isOnline is true: aHandler is then created and the banner layout
     * is shown and filled through MasterData; offline, aHandler stays null.
     */
    private void doEngineWork()
    {
 promptHander=new PromptHander();
utilsserver=new Utils();
  if(Utility.isOnline(MainLauncher.this))
  {
      aHandler=new AHandler();
   adslayout1=(LinearLayout)findViewById(R.id.adsbanner);
   adslayout1.setVisibility(View.VISIBLE);
 new MasterData(MainLauncher.this).getMasterData(MainLauncher.this,App_PID,adslayout1,PID_CP,null,true);

  }
    }

    /**
     * Runs once per install: each matching file is inserted into the media store files table with
     * its name, path, size, dates and XML MIME type, and the preference flag is set after the pass
     * even when no backups are found.
     */
    private void updatePreviousBackupFiles(){
        if(!appPreference.isPrevDataWritten()){
            File[] backups = DIR.listFiles(new BackupFileNameFilter());
            // listFiles gives null when DIR is not a readable directory; the flag below is still
            // set in that case.
            if(backups != null){
                for(File backup:backups){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.TITLE, backup.getName());
                    values.put(MediaStore.Files.FileColumns.DATA, backup.getAbsolutePath());
                    values.put(MediaStore.Files.FileColumns.SIZE, backup.length());
                    // The media store keeps its dates in seconds.
                    values.put(MediaStore.Files.FileColumns.DATE_ADDED, getBackupDate(backup) / 1000);
                    values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, backup.lastModified() / 1000);
                    values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/xml");
                    getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                }
            }
            appPreference.setPreviousDataWritten(true);
        }
    }

    // Reads the date attribute from the file header, falling back to the timestamp in the file name.
    private long getBackupDate(File backup){
        String fileName = backup.getName();
        // Starts as the current time, which is what gets returned if reading or parsing fails at
        // any step.
        long date = System.currentTimeMillis();
        try{
            InputStreamReader isr= new InputStreamReader(new FileInputStream(backup));
            // Only the first 100 characters are read, so the date attribute must fall within that
            // header.
            char[] contents = new char[100];
            isr.read(contents);
            isr.close();
            String firstLine = new String(contents);
            int datePos = firstLine.indexOf("date=\"");
            if(datePos>0){
                // The value runs from just after date=" to the next quote, so a header holding
                // date="12345" gives 12345.
                date =  Long.parseLong(firstLine.substring(datePos+6,firstLine.indexOf('"',datePos+7)));
            }else{
                // The fallback takes the text between the last underscore and .xml, so
                // sms_export_12345.xml gives 12345.
                date = Long.parseLong(fileName.substring(fileName.lastIndexOf('_')+1,fileName.lastIndexOf(".xml")));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Accepts names ending in .xml that contain _export_ after at least one character:
     * sms_export_1.xml passes, while _export_1.xml and notes.txt do not.
     */
    private static final class BackupFileNameFilter implements FilenameFilter{
        @Override
        public boolean accept(File dir, String filename){
            return (filename.endsWith(".xml") && filename.indexOf("_export_")>0);
        }
    }
}
