/*
 * Lists the saved backups of one category, chosen by the "id" extra, and imports a backup when its
 * row is tapped. A long press switches to a selection mode in which ticks are kept in
 * adapter.mCheckStates and in selected_counter, which the title shows; these drive multi-share and
 * delete. Backups run through ExportTask with a reused progress dialog, and its onBackupComplete
 * callback offers to share the new file and registers it with MediaStore. The adapter reports its
 * file count through onFilesCounterChange, which switches between the list and the empty message.
 * When online, a banner is shown and most actions also ask AHandler for a full-screen ad.
 */
package com.lanlevio.superbackup_pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup_pro.systembackup.parser.ImportTask;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AllBackupActivity extends Activity implements View.OnClickListener,
        AllBackupAdapter.onCountComplete, ExportTask.onBackupComplete {
    private TextView no_backup_msg;
    private LinearLayout no_backup_layout;
    private ListView backup_list;
    private RelativeLayout backup_layout;
    private TextView total_backups;
    public AllBackupAdapter adapter;
    /**
     * id picks the backup category used for titles, messages and ExportTask; nameid is only passed
     * on to the adapter and the scanning screen; selected_counter is the number of ticked rows
     * shown in the title.
     */
    private int id, selected_counter, nameid;
    private ProgressDialog importDialog, exportDialog;
    private TextView txt_backupname;
    private ImageButton btn_selectall, btn_share, btn_delete, btn_sdscan;
    private Button btn_backup, btn_first_backup;
    /**
     * Rebuilt by every getList call with the adapter positions of the ticked rows, in the same
     * order as the returned files.
     */
    private ArrayList<Integer> selected_pos = new ArrayList<Integer>();
    /**
     * Holds only the most recent completed backup, which the share button of the completion dialog
     * sends.
     */
    private List<File> backup_cmplte_file = new ArrayList<File>();
    /**
     * Each dialog is built once and reused; its positive-button handler is attached again every
     * time it is shown.
     */
    private AlertDialog deleteFileDialog, overridewarning, onbackupComplete;
    /**
     * Set only by doEngineWork when the device is online; while it is null, every full-screen ad
     * request is skipped.
     */
    AHandler aHandler;
    public static AllBackupActivity INSTANCE;
    LinearLayout adslayout1final;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        // Loaded before initViews, which applies this typeface to the title, backup button and
        // empty message.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/simple.ttf");
        INSTANCE = this;
        // Both extras fall back to 0 when the starting intent does not carry them.
        nameid = getIntent().getIntExtra("nameid", 0);
        id = getIntent().getIntExtra("id", 0);
        setContentView(R.layout.allbackup);
        adslayout1final = (LinearLayout) findViewById(R.id.adsbanner);
        total_backups = (TextView) findViewById(R.id.total_backups);
        no_backup_msg = (TextView) findViewById(R.id.no_backup_msg);
        no_backup_layout = (LinearLayout) findViewById(R.id.no_backup_layout);
        backup_layout = (RelativeLayout) findViewById(R.id.backup_layout);
        btn_share = (ImageButton) findViewById(R.id.btn_share);
        btn_delete = (ImageButton) findViewById(R.id.btn_delete);
        btn_sdscan = (ImageButton) findViewById(R.id.btn_sdscan);
        // The adapter must exist before initViews, which attaches it to the list.
        adapter = new AllBackupAdapter(this, nameid);
        initViews();
        setPageTitle(0);
        doEngineWork();
    }

    private void doEngineWork() {

        // aHandler is kept for later full-screen ads, while the banner comes from a separate new
        // AHandler.
        if (Utility.isOnline(this)) {
            aHandler = new AHandler();
            adslayout1final.setVisibility(View.VISIBLE);
            adslayout1final.addView(new AHandler().getBannerHeader(this));
        }
    }

    @SuppressLint("NewApi")
    private void MultiShare(List<File> filestoshare) {
        // A single file is shared with the subject "All Backup Files"; two or more use the
        // category name, e.g. "<category> Backup Files".
        String name = "All";
        if (filestoshare.size() > 1)
            name = getString(Utility.getBackupName(id));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application");
        intent.putExtra(Intent.EXTRA_SUBJECT, name + " Backup Files");
        // This second setType replaces the first, so the chooser filters on text/xml.
        intent.setType("text/xml");
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (File file : filestoshare) {
            // Making each file readable by every user lets the receiving app open the file Uri
            // built from its path.
            file.setReadable(true, false);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private Typeface typeface;

    /**
     * Starts the list in import mode, with taps going to importlistener; a long press switches it
     * to selection mode, and every button is routed to onClick.
     */
    private void initViews() {
        backup_list = (ListView) findViewById(R.id.backup_list);
        btn_selectall = (ImageButton) findViewById(R.id.btn_selectall);
        txt_backupname = (TextView) findViewById(R.id.txt_backupname);
        btn_backup = (Button) findViewById(R.id.btn_backup);
        btn_first_backup = (Button) findViewById(R.id.btn_first_backup);
        backup_list.setAdapter(adapter);
        btn_backup.setOnClickListener(this);
        btn_sdscan.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_first_backup.setOnClickListener(this);
        txt_backupname.setTypeface(typeface);
        btn_backup.setTypeface(typeface);
        no_backup_msg.setTypeface(typeface);
        backup_list.setOnItemClickListener(importlistener);
        backup_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int position, long arg3) {
                // Enters selection mode and marks the pressed row; returning false leaves the long
                // click unconsumed.
                enableSelection();
                AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
                holder.row_selector.setSelected(true);
                return false;
            }
        });
    }

    /**
     * Tapping a row in import mode builds an ImportTask for that row's file and stored count,
     * using the shared import dialog, then asks for a full-screen ad.
     */
    AdapterView.OnItemClickListener importlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {
            AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
            if (importDialog == null)
                importDialog = new ProgressDialog(AllBackupActivity.this);
            // The dialog is reused between imports, so its progress and message are reset first.
            resetProgressDialog(importDialog);
            new ImportTask(importDialog, adapter.files.get(position), holder.backup_count);
            if (aHandler != null)
                aHandler.showFullAds(AllBackupActivity.this, false);
        }
    };
    /**
     * Replaces importlistener while selection mode is on, so taps toggle ticks instead of
     * importing.
     */
    AdapterView.OnItemClickListener selectlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {
            selectRow(view, position);
        }
    };

    /**
     * Toggles the row's ticked state, copies it into adapter.mCheckStates and adjusts the counter;
     * e.g. with 2 ticked rows, ticking another gives 3 and the title "<category>(3)".
     */
    private void selectRow(View view, int position) {
        AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
        boolean select = !holder.row_selector.isSelected();
        adapter.mCheckStates[position] = select;
        holder.row_selector.setSelected(select);
        if (select)
            selected_counter++;
        else
            selected_counter--;
        setPageTitle(selected_counter);
    }

    /**
     * ExportTask gets the adapter and this activity as its completion callback, so a finished
     * backup reaches onBackupComplete.
     */
    private void takeBackup(int id) {
        if (exportDialog == null)
            exportDialog = new ProgressDialog(this);
        resetProgressDialog(exportDialog);
        ExportTask task = new ExportTask(adapter, exportDialog, this, id);
        runExportTask(task);
    }

    /**
     * Makes a reused dialog start each run at 0 of 100 with no leftover message.
     */
    private void resetProgressDialog(ProgressDialog dialog) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

    private void runExportTask(ExportTask exportTask) {
        exportTask.execute();
    }

    /**
     * Each branch except the scan button also asks for a full-screen ad when aHandler is set.
     */
    public void onClick(View v) {
        if (v == btn_sdscan) {
            startActivity((new Intent(this, ScanningActivity.class)).putExtra(
                    "nameid", nameid));
        } else if (v == btn_backup) {
            // With the override preference on, the user must confirm in the warning dialog before
            // the backup runs; otherwise it starts at once.
            if (AppPreference.getInstance(this).getOverrideBackup()) {
                showOverrideWarning();
            } else
                takeBackup(id);
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        } else if (v == btn_share) {
            List<File> tempList = getList();
            // When nothing is ticked, a hint explaining how to share is shown instead.
            if (tempList.size() > 0)
                MultiShare(getList());
            else
                Utility.display(this, getString(R.string.share_steps));
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        } else if (v == btn_selectall) {
            // Select-all flips its own state; the counter becomes the full row count or 0, e.g. 5
            // rows gives the title "<category>(5)".
            boolean isSelected = !btn_selectall.isSelected();
            adapter.fillCheckbox(isSelected);
            btn_selectall.setSelected(isSelected);
            if (isSelected)
                selected_counter = adapter.getCount();
            else
                selected_counter = 0;
            setPageTitle(selected_counter);
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        } else if (v == btn_delete) {
            List<File> tempList = getList();
            if (tempList.size() > 0) {
                deleteMultiple(tempList);
            } else {
                Utility.display(this, getString(R.string.delete_steps));
            }
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        } else if (v == btn_first_backup) {
            takeBackup(id);
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        }

    }

    /**
     * A count above 0 shows the list, share and delete buttons and the formatted total; 0 shows
     * the empty layout naming the category. The options menu is then rebuilt.
     */
    public void onFilesCounterChange(int backup_count) {
        if (backup_count > 0) {
            no_backup_layout.setVisibility(View.GONE);
            backup_layout.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            total_backups.setText(Html.fromHtml(String.format(getResources()
                    .getString(R.string.total_backups), String
                    .valueOf(backup_count))));
        } else {
            no_backup_layout.setVisibility(View.VISIBLE);
            backup_layout.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            no_backup_msg.setText(Html.fromHtml(String.format(getResources()
                    .getString(R.string.no_backup_found), getString(Utility
                    .getBackupName(id)))));
        }
        invalidateOptionsMenu();
    }

    /**
     * While selection mode is on, Back leaves that mode instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isSelectorEnabled)
            disableSelection();
        else
            super.onBackPressed();
    }

    /**
     * A count of 0 gives "<category> <backup>"; any other count gives "<category>(n)", e.g.
     * "<category>(2)".
     */
    private void setPageTitle(int count) {
        if (count == 0)
            txt_backupname.setText(getString(Utility.getBackupName(id)) + " "
                    + getString(R.string.backup));
        else
            txt_backupname.setText(getString(Utility.getBackupName(id)) + "("
                    + count + ")");
    }

    /**
     * Picks a per-category font for ids 1, 2, 3, 5 and 6; any other id leaves the current typeface
     * unchanged.
     */
    void loadTypeface() {
        switch (id) {
            case 1:
                typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/e.otf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/c.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/a.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/d.ttf");
                break;
            case 6:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/g.ttf");
                break;

        }
    }

    /**
     * Shows the select-all and delete buttons and sends taps to selectlistener, then redraws so
     * the rows show their selectors.
     */
    private void enableSelection() {
        adapter.enableSelector(true);
        btn_selectall.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.VISIBLE);
        backup_list.setOnItemClickListener(selectlistener);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every tick and the counter, hides the selection buttons, sends taps back to
     * importlistener and restores the plain title.
     */
    private void disableSelection() {
        selected_counter = 0;
        btn_selectall.setSelected(false);
        btn_selectall.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        adapter.enableSelector(false);
        adapter.fillCheckbox(false);
        backup_list.setOnItemClickListener(importlistener);
        setPageTitle(0);
    }

    /**
     * Walks positions 0 to count-1 and collects the ticked files; e.g. states [true, false, true]
     * return files 0 and 2 with selected_pos [0, 2]. Returns an empty list when nothing is ticked.
     */
    public List<File> getList() {
        selected_pos.clear();
        List<File> selec = new ArrayList<File>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.mCheckStates[i]) {
                selec.add(adapter.files.get(i));
                selected_pos.add(i);
            }
        }
        return selec;
    }

    /**
     * Button handlers are read with getButton only after show(), because the buttons exist only
     * then; setting the handler on the Button itself stops the automatic dismiss, so the handler
     * dismisses the dialog itself.
     */
    private void deleteMultiple(final List<File> files) {
        if (deleteFileDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            deleteFileDialog = builder.create();
        }
        deleteFileDialog.show();
        deleteFileDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A file counts as removed when it is deleted or already gone; files whose delete
                // fails stay in the list.
                Vector<File> deletedFiles = new Vector<File>();
                for (File file : files) {
                    if (file.exists()) {
                        if (file.delete()) {
                            deletedFiles.add(file);
                        }
                    } else {
                        deletedFiles.add(file);
                    }
                }
                // The adapter drops the removed files, selection mode ends, and the counts and
                // empty-state views are refreshed.
                adapter.remove(deletedFiles);
                disableSelection();
                onFilesCounterChange(adapter.getCount());
                deleteFileDialog.dismiss();
            }
        });
        // The empty message set when the dialog was built keeps the message view in place, so this
        // later setMessage can fill it.
        deleteFileDialog.setMessage(getString(R.string.delete_alert));
    }

    /**
     * Confirming runs the backup for the current category; the neutral button opens settings
     * instead.
     */
    private void showOverrideWarning() {
        if (overridewarning == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setNeutralButton(R.string.action_settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showSettingsPage();
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            overridewarning = builder.create();
        }
        overridewarning.show();
        overridewarning.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeBackup(id);
                overridewarning.dismiss();
            }
        });
        overridewarning.setMessage(getString(R.string.override_message));
    }

    /**
     * Its share button sends backup_cmplte_file; a full-screen ad is then requested with true
     * instead of the false passed everywhere else.
     */
    private void showOnBackupComplete() {
        if (onbackupComplete == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.backup_complete);
            builder.setPositiveButton(R.string.share_msg,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setNeutralButton(R.string.done,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            onbackupComplete = builder.create();
        }
        onbackupComplete.show();
        onbackupComplete.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiShare(backup_cmplte_file);
                onbackupComplete.dismiss();
            }
        });
        onbackupComplete.setMessage(getString(R.string.backup_complete_dialog));
        if (aHandler != null)
            aHandler.showFullAds(this, true);
    }

    private void showSettingsPage() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onBackupComplete(File file) {
        // The list is replaced so the share button sends only the backup just made.
        backup_cmplte_file.clear();
        backup_cmplte_file.add(file);
        showOnBackupComplete();
        updateADDataBase(file);
    }

    /**
     * Registers the backup in the external MediaStore files table as text/xml, using its name,
     * path and size. Its date columns hold seconds.
     */
    private void updateADDataBase(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED,
                System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED,
                System.currentTimeMillis() / 1000);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/xml");
        getContentResolver().insert(
                MediaStore.Files.getContentUri("external"), values);
    }
}
