/*
 * Shows a single-button dialog over an otherwise empty activity, titled with the app name and
 * carrying the message text from the starting intent. The activity exists only to host this
 * dialog.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the text a push message carried (extra MainLauncher.INAPP_Text); OK closes it.
 */
public class InAppPrompt extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        // A missing extra yields null, and the dialog then shows only the title and the button.
        builder.setMessage(getIntent().getStringExtra(MainLauncher.INAPP_Text));
        // Not cancelable, so the screen only closes through OK.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
