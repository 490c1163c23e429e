/*
 * Shows the details of one backup file named by the launching intent's data URI and lets the user
 * restore it. onCreate turns the URI path into a file; only if that file exists does getData read
 * its head for the item count and date and fill the details text and icon, and only then is the
 * restore button wired. A click reuses one ProgressDialog, resets it and hands it, the file and
 * the parsed count to ImportTask. If reading fails, the activity finishes and opens MainLauncher.
 */
package com.lanlevio.superbackup_pro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.systembackup.parser.ImportTask;
import com.lanlevio.superbackup_pro.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup_pro.util.TimeAgo;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class BackupViewerActivity extends AppCompatActivity {

    /**
     * Set only when a count attribute was found.
     */
    private String path;
    /**
     * From the date attribute if present, else the name's timestamp suffix, else the file's
     * lastModified.
     */
    private long backup_date;
    /**
     * Stays -1 if no count is parsed and is passed to ImportTask as it stands.
     */
    private int count = -1;
    private TextView backup_details;
    private ImageView backup_image;
    private ProgressDialog importDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_viewer);

        Button btn_restore = (Button) findViewById(R.id.btn_restore);
        backup_details = (TextView) findViewById(R.id.backup_details);
        backup_image = (ImageView) findViewById(R.id.backup_image);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Backup Restore");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        Intent data = getIntent();
        if (data != null) {

            Uri uri = data.getData();

            if (uri != null) {

                // Uses only the URI's path component as a local file path.
                final File file = new File(uri.getPath());
                if (file.exists()) {

                    getData(file);

                    btn_restore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Created on the first click and reused for later ones, so repeated
                            // restores share one dialog.
                            if (importDialog == null) {
                                importDialog = new ProgressDialog(BackupViewerActivity.this);
                            }
                            resetProgressDialog(importDialog);
                            new ImportTask(importDialog, file, count);
                        }
                    });
                }
            }

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow acts as back.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(File file) {

        String backup_name;

        backup_date = file.lastModified();

        String filePath = file.toString();

        try {

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);

            // Only the first 100 characters are searched; slots not filled by read stay '\0'.
            char[] ca = new char[100];
            int read = isr.read(ca);
            isr.close();

            String firstLine = new String(ca);

            int start = firstLine.indexOf("count=\"");

            // For <calls count="7" ... the text between the quotes gives 7; an attribute at index
            // 0 is not accepted.
            if (start > 0) {
                int end = firstLine.indexOf('"', start + 8);
                String text = firstLine.substring(start + 7, end);
                count = Integer.parseInt(text);

                path = filePath;


            }

            start = firstLine.indexOf("date=\"");

            if (start > 0) {
                int end = firstLine.indexOf('"', start + 7);
                String text = firstLine.substring(start + 6, end);
                backup_date = Long.parseLong(text);

            } else {
                int i1 = filePath.lastIndexOf('_');
                int i2 = filePath.lastIndexOf(".xml");

                try {
                    backup_date = Long.parseLong(filePath.substring(i1 + 1, i2));
                } catch (Exception e) {
                    // No timestamp in the name either: backup_date keeps lastModified.
                }
            }

            // getBackupName also sets the icon as a side effect.
            backup_name = getBackupName(SimpleParser.getTranslatedParserName(file.toString()));

            String items = String.valueOf(count);
            String date = Utility.getDate(backup_date);
            String relative_time = TimeAgo.toRelative(new Date(backup_date), new Date(
                            System.currentTimeMillis()),
                    1);

            backup_details.setText("\nBackup Name : " + backup_name +
                            "\n\nBackup Items : " + items +
                            "\n\nBackup Date  : " + date + " (" + relative_time + ")" + "\n");

        } catch (Exception e) {
            e.printStackTrace();
            Utility.display(this, "Unable to read backup");
            callMain();
        }


    }

    /**
     * Maps the kind's string resource id to Utility's numeric code, unknown ids giving 0, and sets
     * backup_image before returning the name.
     */
    private String getBackupName(int backup_name_id) {
        int id = 0;
        switch (backup_name_id) {
            case R.string.bookmarks:
                id = 1;
                break;
            case R.string.calllogs:
                id = 2;
                break;
            case R.string.smsmessages:
                id = 3;
                break;
            case R.string.contacts:
                id = 8;
                break;
            case R.string.settings:
                id = 6;
                break;
            case R.string.playlists:
                id = 5;
                break;

        }
        backup_image.setImageResource(Utility.getBackupImageNew(id));
        return this.getString(Utility.getBackupName(id));

    }

    /**
     * Closes this screen and opens MainLauncher as a new activity.
     */
    private void callMain() {
        this.finish();
        Intent to = new Intent(this, MainLauncher.class);
        this.startActivity(to);
    }


    /**
     * Puts the shared dialog back to horizontal style, 0 of 100, with no message, before each
     * import.
     */
    private void resetProgressDialog(ProgressDialog dialog) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

}
