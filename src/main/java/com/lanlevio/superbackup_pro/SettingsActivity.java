/*
 * Shows the backup settings screen: it loads stored preferences into checkboxes and summary
 * labels, toggles or edits them when a row is tapped, and can move the backup folder to a new name
 * under external storage. onCreate sets the layout, loads the two choice arrays and then calls
 * initViews, which binds views, fills them from AppPreference and registers this activity as the
 * click listener for every row. Frequency and max-count choices made in dialogs are written to
 * AppPreference at once, while the five checkbox states are written only in onDestroy. Relocating
 * the folder reassigns the shared static MainLauncher.DIR and resets AllBackupActivity's adapter
 * when one exists.
 */
package com.lanlevio.superbackup_pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Implements View.OnClickListener so the single onClick below handles every row that initViews
 * registers.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The stored auto-backup selection is the label text itself, so the dialogs find the
     * preselected item with indexOf on this array; a stored value not in the array gives -1, and
     * no item starts checked.
     */
    private String[] autobackup_array;
    /**
     * The last entry is the only choice saved without a confirmation warning; every other index
     * goes through showMaxLimitOverrideWarning first.
     */
    private String[] maxbackup_array;
    private AppPreference appPreference;
    private RelativeLayout rlayout_backup_override, rlayout_backup_settings, rlayout_backup_reminder, rlayout_appbackup_settings, rlayout_autoappbackup;
    private RelativeLayout rlayout_contactbackup, rlayout_contactmax, rlayout_smsbackup, rlayout_smsmax;
    private RelativeLayout rlayout_calllogbackup, rlayout_calllogmax, rlayout_playlistbackup, rlayout_playlistmax;
    private RelativeLayout rlayout_bmarkbackup, rlayout_bmarkmax;
    /**
     * These reflect boolean preferences only in memory until onDestroy saves them.
     */
    private CheckBox chk_backup_reminder, chk_deleteoldversion, chk_autoappbackup, chk_override;
    private CheckBox ramuselayout_ck;
    private TextView txt_autocontact, txt_maxcontact;
    private TextView txt_autosms, txt_maxsms;
    private TextView txt_autocalllog, txt_maxcalllog;
    private TextView txt_autoplayllist, txt_maxplaylist;
    private TextView txt_autobmark, txt_bmarkmax;
    /**
     * Stays null when the device was offline in onCreate, so onClick shows no full-screen ad then.
     */
    AHandler aHandler;
    LinearLayout adslayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which reads every stored value through it.
        appPreference = AppPreference.getInstance(this);
        setContentView(R.layout.appsettings);
        autobackup_array = getResources().getStringArray(R.array.settings_autobackup);
        maxbackup_array = getResources().getStringArray(R.array.settings_cyclecountvalues);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings_page));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs after setContentView because findViewById needs the inflated layout.
        initViews();

        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);

        // Called only after adslayout1 is looked up, since it adds the banner into that layout.
        doEngineWork();
    }

    /**
     * Only when online: shows the banner container, adds a banner header built by one AHandler and
     * keeps a second AHandler for the full-screen ads shown on clicks.
     */
    private void doEngineWork() {
        if (Utility.isOnline(SettingsActivity.this)) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(new AHandler().getBannerHeader(SettingsActivity.this));
            aHandler = new AHandler();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button; the call still falls through to
            // the superclass result.
            case android.R.id.home:
                super.onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Prefills the input with the current folder name and passes the trimmed text to changePath on
     * confirm; changePath's boolean result is ignored, so a rejected name closes the dialog with
     * no message.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setHint(R.string.settings_storagelocation_hint);
        String tmpPath = appPreference.getStorageLocation();
        // Keeps only the last path segment, e.g. "/storage/emulated/0/MyBackups" yields
        // "MyBackups"; String.split drops trailing empty pieces, so a trailing slash still yields
        // the folder name.
        final String[] tmpArray = tmpPath.split("/");
        input.setText(tmpArray[tmpArray.length - 1]);
        builder.setView(input);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changePath(input.getText().toString().trim());
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns true after moving backups and saving the new location, and false for null input, a
     * target equal to the current folder, or a target that is an existing regular file.
     */
    private boolean changePath(String folder_name) {
        if (folder_name == null) {
            return false;
        }
        String newLocation = folder_name;
        if (TextUtils.isEmpty(newLocation)) {
            // An empty entry means the standard folder name.
            newLocation = Utility.STANDARD_DIRNAME;
        }
        File destiny = new File(newLocation);
        // A relative name is resolved under the external storage root for the checks below.
        if (!destiny.isAbsolute()) {
            destiny = new File(android.os.Environment.getExternalStorageDirectory(), newLocation);
        }
        System.out.println("<<<checking SettingsActivity.changePath() " + destiny.getAbsolutePath());
        // File.equals compares the path strings, so choosing the current folder again moves
        // nothing and returns false.
        if ((!MainLauncher.DIR.equals(destiny)) && (!destiny.isFile())) {
            // Only names accepted by BackupFileNameFilter are moved; any other files stay in the
            // old folder.
            File[] contents = MainLauncher.DIR.listFiles(new BackupFileNameFilter());
            // A fresh install has no backup folder yet, so there is nothing to move.
            for (File f : contents == null ? new File[0] : contents) {
                // Each matching backup file is copied out of the stored location into external
                // storage plus the new name, then deleted from the old place.
                moveFile(AppPreference.getInstance(this).getStorageLocation(), f.getName(),
                        android.os.Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + newLocation);
            }
            // Resets the backup list only when that activity instance and its adapter exist, so it
            // stops listing files that were just moved away.
            if (AllBackupActivity.INSTANCE != null && AllBackupActivity.INSTANCE.adapter != null) {
                AllBackupActivity.INSTANCE.adapter.reset();
            }
            // The stored location is always the external storage root plus a separator plus the
            // entered text, e.g. "NewBak" becomes "<external root>/NewBak".
            final StringBuilder sb = new StringBuilder(
                    android.os.Environment.getExternalStorageDirectory()
                            .toString());
            sb.append(File.separator + newLocation);
            // The loop above reads the old location from the preference, so this update has to
            // come after it.
            appPreference.setStorageLocation(sb.toString());
            // DIR is rebuilt from the saved preference so the static folder and the stored setting
            // agree.
            MainLauncher.DIR = new File(appPreference.getStorageLocation());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The checkbox states are saved only here, so a toggle in onClick reaches the preferences
        // only when the activity is destroyed.
        appPreference.setOverrideBackup(chk_override.isChecked());
        appPreference.setBackupReminder(chk_backup_reminder.isChecked());
        appPreference.setAutoAppBackup(chk_autoappbackup.isChecked());
        appPreference.setRamUsealert(ramuselayout_ck.isChecked());
        appPreference.setDeleteOldApk(chk_deleteoldversion.isChecked());
        super.onDestroy();
    }

    /**
     * Binds every row, checkbox and label, loads their stored values and then registers the click
     * listener on each row.
     */
    private void initViews() {
        rlayout_backup_override = (RelativeLayout) findViewById(R.id.rlayout_backup_override);
        rlayout_backup_settings = (RelativeLayout) findViewById(R.id.rlayout_backup_settings);
        rlayout_backup_reminder = (RelativeLayout) findViewById(R.id.rlayout_backup_reminder);
        rlayout_appbackup_settings = (RelativeLayout) findViewById(R.id.rlayout_appbackup_settings);
        rlayout_autoappbackup = (RelativeLayout) findViewById(R.id.rlayout_autoappbackup);
        rlayout_contactbackup = (RelativeLayout) findViewById(R.id.rlayout_contactbackup);
        rlayout_contactmax = (RelativeLayout) findViewById(R.id.rlayout_contactmax);
        rlayout_smsbackup = (RelativeLayout) findViewById(R.id.rlayout_smsbackup);
        rlayout_smsmax = (RelativeLayout) findViewById(R.id.rlayout_smsmax);
        rlayout_calllogbackup = (RelativeLayout) findViewById(R.id.rlayout_calllogbackup);
        rlayout_calllogmax = (RelativeLayout) findViewById(R.id.rlayout_calllogmax);
        rlayout_playlistbackup = (RelativeLayout) findViewById(R.id.rlayout_playlistbackup);
        rlayout_playlistmax = (RelativeLayout) findViewById(R.id.rlayout_playlistmax);
        rlayout_bmarkbackup = (RelativeLayout) findViewById(R.id.rlayout_bmarkbackup);
        rlayout_bmarkmax = (RelativeLayout) findViewById(R.id.rlayout_bmarkmax);

        chk_override = (CheckBox) findViewById(R.id.chk_override);
        chk_backup_reminder = (CheckBox) findViewById(R.id.chk_backup_reminder);
        chk_deleteoldversion = (CheckBox) findViewById(R.id.chk_deleteoldversion);
        chk_autoappbackup = (CheckBox) findViewById(R.id.chk_autoappbackup);
        ramuselayout_ck = (CheckBox) findViewById(R.id.ramuselayout_ck);

        txt_autocontact = (TextView) findViewById(R.id.txt_autocontact);
        txt_maxcontact = (TextView) findViewById(R.id.txt_maxcontact);
        txt_autosms = (TextView) findViewById(R.id.txt_autosms);
        txt_maxsms = (TextView) findViewById(R.id.txt_maxsms);
        txt_autocalllog = (TextView) findViewById(R.id.txt_autocalllog);
        txt_maxcalllog = (TextView) findViewById(R.id.txt_maxcalllog);
        txt_autoplayllist = (TextView) findViewById(R.id.txt_autoplayllist);
        txt_maxplaylist = (TextView) findViewById(R.id.txt_maxplaylist);
        txt_autobmark = (TextView) findViewById(R.id.txt_autobmark);
        txt_bmarkmax = (TextView) findViewById(R.id.txt_bmarkmax);

        // Checkboxes are filled from preferences before any listener runs, so the first toggle
        // starts from the stored value.
        chk_override.setChecked(appPreference.getOverrideBackup());
        chk_backup_reminder.setChecked(appPreference.getBackupReminder());
        chk_deleteoldversion.setChecked(appPreference.getDeleteOldApk());
        chk_autoappbackup.setChecked(appPreference.getAutoAppBackup());
        ramuselayout_ck.setChecked(appPreference.getRamUsealert());


        // The whole row is the click target; onClick flips the matching checkbox for the boolean
        // settings.
        rlayout_backup_override.setOnClickListener(this);
        rlayout_backup_reminder.setOnClickListener(this);
        rlayout_backup_settings.setOnClickListener(this);
        rlayout_appbackup_settings.setOnClickListener(this);
        rlayout_autoappbackup.setOnClickListener(this);
        rlayout_contactbackup.setOnClickListener(this);
        rlayout_contactmax.setOnClickListener(this);
        rlayout_smsbackup.setOnClickListener(this);
        rlayout_smsmax.setOnClickListener(this);
        rlayout_calllogbackup.setOnClickListener(this);
        rlayout_calllogmax.setOnClickListener(this);
        rlayout_playlistbackup.setOnClickListener(this);
        rlayout_playlistmax.setOnClickListener(this);
        rlayout_bmarkbackup.setOnClickListener(this);
        rlayout_bmarkmax.setOnClickListener(this);
        // The RAM-use row has no field and is looked up only to register the listener.
        findViewById(R.id.ramuselayout).setOnClickListener(this);

        // Backup type ids: 8 contacts, 3 SMS, 2 call log, 5 playlist, 1 bookmarks
        txt_autocontact.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(8))));
        // Each label is the auto_backup_msg format filled with the stored choice for one type id;
        // Html.fromHtml lets the string resource carry markup.
        txt_autosms.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(3))));
        txt_autocalllog.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(2))));
        txt_autoplayllist.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(5))));
        txt_autobmark.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(1))));
        // Same pattern for the stored maximum file count of each type.
        txt_maxcontact.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(8))));
        txt_maxsms.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(3))));
        txt_maxcalllog.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(2))));
        txt_maxplaylist.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(5))));
        txt_bmarkmax.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(1))));

    }

    @Override
    public void onClick(View v) {
        // Every row tap may first show a full-screen ad, but only when aHandler was created while
        // online.
        if (aHandler != null)
            aHandler.showFullAds(SettingsActivity.this, false);
        switch (v.getId()) {
            case R.id.rlayout_backup_settings:
                showDialog();
                break;
            case R.id.rlayout_backup_override:
                // Only flips the checkbox; the preference is written in onDestroy.
                chk_override.setChecked(!chk_override.isChecked());
                break;
            case R.id.ramuselayout:
                ramuselayout_ck.setChecked(!ramuselayout_ck.isChecked());
                break;
            case R.id.rlayout_appbackup_settings:
                chk_deleteoldversion.setChecked(!chk_deleteoldversion.isChecked());
                break;
            case R.id.rlayout_autoappbackup:
                chk_autoappbackup.setChecked(!chk_autoappbackup.isChecked());
                break;
            case R.id.rlayout_contactbackup:
                // Each backup row passes its type id, so the dialog reads and writes that type's
                // preferences.
                showAutoBackup(8);
                break;
            case R.id.rlayout_contactmax:
                showMaxBackup(8);
                break;
            case R.id.rlayout_smsbackup:
                showAutoBackup(3);
                break;
            case R.id.rlayout_smsmax:
                showMaxBackup(3);
                break;
            case R.id.rlayout_calllogbackup:
                showAutoBackup(2);
                break;
            case R.id.rlayout_calllogmax:
                showMaxBackup(2);
                break;
            case R.id.rlayout_playlistbackup:
                showAutoBackup(5);
                break;
            case R.id.rlayout_playlistmax:
                showMaxBackup(5);
                break;
            case R.id.rlayout_bmarkbackup:
                showAutoBackup(1);
                break;
            case R.id.rlayout_bmarkmax:
                showMaxBackup(1);
                break;
            case R.id.rlayout_backup_reminder:
                chk_backup_reminder.setChecked(!chk_backup_reminder.isChecked());
                break;

            default:
                break;
        }
    }

    /**
     * Shows a single-choice frequency dialog titled with Utility.getBackupName(id); one tap saves
     * the choice and its time, refreshes the label and closes the dialog.
     */
    private void showAutoBackup(final int id) {
        final AlertDialog autoBackupDialog = new AlertDialog.Builder(SettingsActivity.this)
                .setTitle(Html.fromHtml(String.format(getString(R.string.regular_backup_title), getString(Utility.getBackupName(id)))))
                .setSingleChoiceItems(autobackup_array, Arrays.asList(autobackup_array).indexOf(appPreference.getAutoBackupSelection(id)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos) {
                                // Stores the chosen label text, which is what the next dialog's
                                // indexOf lookup matches against.
                                appPreference.setAutoBackupSelection(id, autobackup_array[pos]);
                                // Only a label equal to "Never", ignoring case, stores time 0; any
                                // other choice records the current time in milliseconds.
                                if (autobackup_array[pos].equalsIgnoreCase("Never")) {
                                    appPreference.setAutoBackupTime(id, 0L);
                                } else {
                                    appPreference.setAutoBackupTime(id, System.currentTimeMillis());
                                }
                                // Only the label of this id is refreshed; an id with no case still
                                // gets its preference saved but no label change.
                                switch (id) {
                                    case 8:
                                        txt_autocontact.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(8))));
                                        break;
                                    case 3:
                                        txt_autosms.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(3))));
                                        break;
                                    case 2:
                                        txt_autocalllog.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(2))));
                                        break;
                                    case 5:
                                        txt_autoplayllist.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(5))));
                                        break;
                                    case 1:
                                        txt_autobmark.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSelection(1))));
                                        break;

                                    default:
                                        break;
                                }
                                // Dismissing here makes a single tap commit the choice without an
                                // OK button.
                                dialog.dismiss();
                            }
                        }
                ).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                ).create();

        autoBackupDialog.show();
    }

    /**
     * Shows a single-choice dialog of maximum file counts preselected with the stored value for
     * this id.
     */
    private void showMaxBackup(final int id) {
        final AlertDialog maxBackupDialog = new AlertDialog.Builder(SettingsActivity.this)
                .setTitle(getString(R.string.max_backup_title))
                .setSingleChoiceItems(maxbackup_array, Arrays.asList(maxbackup_array).indexOf(appPreference.getMaxBackup(id)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos) {
                                // Every choice except the last one asks for confirmation first
                                if (pos != (maxbackup_array.length - 1)) {
                                    // With a four-item array, positions 0 to 2 open the warning
                                    // and only position 3 saves directly; cancelling the warning
                                    // leaves the stored value unchanged.
                                    showMaxLimitOverrideWarning(id, pos);
                                } else {
                                    setMaxValue(id, pos);
                                }
                                // The picker closes right away, before the warning dialog is
                                // answered.
                                dialog.dismiss();
                            }
                        }
                ).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                ).create();

        maxBackupDialog.show();
    }

    private void showMaxLimitOverrideWarning(final int id, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(android.R.string.dialog_alert_title);
        // Only the OK button saves the chosen count; cancel just closes.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setMaxValue(id, pos);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage("");
        AlertDialog maxlimitreached = builder.create();
        // The warning text is set on the built dialog, formatted with the backup type's name.
        maxlimitreached.setMessage(Html.fromHtml(String.format(getString(R.string.max_limit_setting_warning), getString(Utility.getBackupName(id)))));
        maxlimitreached.show();
    }

    /**
     * Saves the label at pos as this type's maximum and redraws the matching summary; an id with
     * no case is saved without any label update.
     */
    private void setMaxValue(int id, int pos) {
        // The stored value is the label string, which showMaxBackup later finds with indexOf.
        appPreference.setMaxBackup(id, maxbackup_array[pos]);
        switch (id) {
            case 8:
                txt_maxcontact.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(8))));
                break;
            case 3:
                txt_maxsms.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(3))));
                break;
            case 2:
                txt_maxcalllog.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(2))));
                break;
            case 5:
                txt_maxplaylist.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(5))));
                break;
            case 1:
                txt_bmarkmax.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(1))));
                break;
        }
    }

    /**
     * Copies one file from inputPath to outputPath and deletes the source only after the copy is
     * closed; any exception is logged, and the source file then stays in place.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, the
                // FileOutputStream constructor throws and the catch below logs it.
                outputDir.mkdirs();
            }
            in = new FileInputStream(inputPath + File.separator + inputFile);
            out = new FileOutputStream(outputPath + File.separator + inputFile);

            // Copies in 1024-byte chunks, e.g. a 2500-byte file is read as 1024, 1024 and 452
            // bytes.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writes only the count just read, so the shorter last chunk adds no stale bytes
                // from the buffer.
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            // delete the original file
            new File(inputPath + File.separator + inputFile).delete();

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Streams left open by a failed read or write are closed here.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Selects files to move: the name must end in ".xml" and contain "_export_" after its first
     * character.
     */
    private final class BackupFileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // indexOf must be greater than 0, so "sms_export_1.xml" matches, while "_export_a.xml"
            // (index 0) and "sms_export_1.txt" do not.
            return filename.endsWith(".xml") && filename.indexOf("_export_") > 0;
        }
    }
}
