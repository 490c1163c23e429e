/*
 * Keeps the app cache database in step with package broadcasts. On add or install, it reads the
 * package's info with permissions and stores it through AppCacheDBHelper. On removal, it marks
 * that package's record as not installed. Errors in either branch are caught and printed, so a
 * broadcast cannot end with an exception.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the data URI. For example,
        // "package:com.example.app" gives "com.example.app".
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())) {
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                AppCacheDBHelper.getInstance(context.getApplicationContext()).addPackageInfo(packageInfo);
            } catch (Exception e) {
                System.out.println("<<<checking PackageReceiver.onReceive() " + e);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            System.out.println("<<<checking PackageReceiver.onReceive() removed ");
            try {
                // An AppInfo built from the package name alone identifies the record. The returned
                // flag from the update is only printed.
                AppInfo appInfo = new AppInfo(packageName);
                appInfo.setApkInstalled(false);
                boolean isMarked = AppCacheDBHelper.getInstance(context).updateAppInstallStatus(appInfo, false);
                System.out.println("<<<checking PackageReceiver.onReceive() " + isMarked);
            } catch (Exception e) {
                System.out.println("<<<checking PackageReceiver.onReceive() " + e);
            }
        }
    }
}
