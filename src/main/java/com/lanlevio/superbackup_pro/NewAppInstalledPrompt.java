/*
 * Hosts a yes/no dialog in an otherwise empty activity, so it can be started from outside any
 * screen. Its title comes from resources and its question is fixed text. Each answer ends the
 * activity; Yes first starts the app backup screen.
 */
package com.lanlevio.superbackup_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevio.superbackup_pro.appbackup.AppBackupActivity;

/**
 * Opened by NewInstalled after a package was added: asks whether to back up the apps now. Yes
 * opens AppBackupActivity, No just closes; either way this screen finishes.
 */
public class NewAppInstalledPrompt extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.backup_app));
        builder.setMessage("New app installed. Backup apps now?");
        // Not cancelable, so the screen only closes through one of the two answers.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The backup screen is started before finish, so it takes the place of this prompt
                // and the prompt is not left on the back stack.
                startActivity(new Intent(NewAppInstalledPrompt.this, AppBackupActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
