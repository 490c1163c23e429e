/*
 * Scans the device for backup files and lists them for import, showing the list only when a file
 * matches the expected kind. onCreate reads the expected parser id from the nameid extra, wires
 * the list and calls fetch, which runs FetchData for text media. Its callback waits 2 seconds,
 * builds a File array for AllBackupAdapter, and keeps the list visible only if at least one file's
 * parser id equals nameid. Tapping a row starts an ImportTask for that file with a reset, shared
 * progress dialog. The action bar title changes from the scanning label to the results label once
 * results arrive.
 */
package com.lanlevio.superbackup_pro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.search.FetchData;
import com.lanlevio.superbackup_pro.search.MediaData;
import com.lanlevio.superbackup_pro.systembackup.parser.ImportTask;
import com.lanlevio.superbackup_pro.systembackup.parser.SimpleParser;

import java.io.File;
import java.util.List;

public class ScanningActivity extends AppCompatActivity implements AllBackupAdapter.onCountComplete {

    /**
     * Parser id compared with SimpleParser.getTranslatedParserName for each found file. It is 0
     * when the nameid extra is absent.
     */
    private int nameid;
    private final String SCANNING = "Scanning Device";
    private final String SCAN_RESULTS = "Scanned Results";
    private ProgressBar progressBar;
    private ListView backup_list;
    private TextView no_data;
    private ProgressDialog importDialog;
    private AllBackupAdapter allBackupAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameid = getIntent().getIntExtra("nameid", 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(SCANNING);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.scanning_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backup_list= (ListView) findViewById(R.id.backup_list);
        no_data= (TextView) findViewById(R.id.no_data);
        backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's holder is read from the view's tag rather than looked up by position.
                AllBackupAdapter.AllBackupHolder holder =
                        (AllBackupAdapter.AllBackupHolder) view.getTag();
                // Created on the first tap and reused by every later tap.
                if (importDialog == null) {
                    importDialog = new ProgressDialog(ScanningActivity.this);
                }
                resetProgressDialog(importDialog);
                // backup_count comes from the tapped row's view tag. The dialog is reused across
                // taps and reset first by resetProgressDialog.
                new ImportTask(importDialog, allBackupAdapter.files.get(i), holder.backup_count);
            }
        });
        fetch();

    }
    /**
     * Restores a horizontal bar at 0 of 100 with a blank message, so a reused dialog does not
     * carry over the previous import's state.
     */
    private void resetProgressDialog(ProgressDialog importDialog) {
        importDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        importDialog.setProgress(0);
        importDialog.setMax(100);
        importDialog.setMessage("");
    }
    private void fetch() {
        new FetchData(this, new FetchData.IProgressUpdate() {

            @Override
            public void onUpdate(int type, List<MediaData> pList, String message, List<MediaData> filesData) {
                // postDelayed runs the Runnable on the UI thread after 2000 ms, so the views below
                // are touched on the main thread.
                backup_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean iscompatible=false;
                        if (pList != null && pList.size() > 0) {
                            // The array has the same length as pList, and a path that no longer
                            // exists leaves null at its index. For example, three results with the
                            // second missing give {f0, null, f2}, and the adapter receives that
                            // null.
                            File[] files = new File[pList.size()];
                            for (int i = 0; i < pList.size(); i++) {
                                MediaData data = pList.get(i);
                                File file = new File(data.getMediaPath());
                                if (file.exists()) {
                                    files[i] = file;
                                }
                                // Stops testing after the first match. Until then the parser check
                                // runs on every path, whether the file exists or not.
                                if(!iscompatible){
                                    int backup_type=SimpleParser.getTranslatedParserName(file.toString());
                                    if(nameid==backup_type){
                                        iscompatible=true;
                                    }
                                }
                            }
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setTitle(SCAN_RESULTS);
                            }
                            // The adapter is set even when no file matches, and in that case the
                            // list is only hidden.
                            allBackupAdapter = new AllBackupAdapter(ScanningActivity.this, nameid, files);
                            backup_list.setAdapter(allBackupAdapter);
                            if(!iscompatible){
                                backup_list.setVisibility(View.GONE);
                            }
                        } else {
                            // A null or empty result hides the list without creating an adapter.
                            backup_list.setVisibility(View.GONE);
                        }
                        // The progress bar is hidden in both branches once the delayed update
                        // runs.
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }).execute(FetchData.TEXT);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFilesCounterChange(int backup_count) {

    }
}
