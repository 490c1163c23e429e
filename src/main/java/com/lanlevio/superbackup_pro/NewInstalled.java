/*
 * Opens NewAppInstalledPrompt in a new task when the auto app backup preference is on, and
 * otherwise ignores the broadcast. The incoming intent's contents are never read.
 */
package com.lanlevio.superbackup_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlevio.superbackup_pro.util.AppPreference;

public class NewInstalled extends BroadcastReceiver {
    @Override
    public void onReceive( Context context,Intent arg1) {
          if(AppPreference.getInstance(context).getAutoAppBackup())
           {
               Intent intent1 = new Intent(context, NewAppInstalledPrompt.class);
               intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(intent1);
           }
     }
}
