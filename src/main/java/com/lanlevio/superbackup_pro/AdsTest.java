/*
 * Shows a title-less screen whose ads banner container is filled with the header banner built by
 * AHandler, while its click, count and backup-complete callbacks do nothing.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.systembackup.exporter.ExportTask;

import java.io.File;

public class AdsTest extends Activity implements View.OnClickListener, AllBackupAdapter.onCountComplete, ExportTask.onBackupComplete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adstest);
        LinearLayout adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        // The handler is local, so nothing can use it again after onCreate.
        AHandler aHandler = new AHandler();
        adslayout1.addView(aHandler.getBannerHeader(AdsTest.this));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFilesCounterChange(int backup_count) {

    }

    @Override
    public void onBackupComplete(File backupFile) {

    }


}
