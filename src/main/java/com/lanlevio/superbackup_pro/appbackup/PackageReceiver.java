package com.lanlevio.superbackup_pro.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Keeps the app cache database in step with package installs and removals.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // The broadcast data is a package: URI, so the scheme-specific part is the package name.
        String packageName = paramIntent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(paramIntent.getAction()) ||
                Intent.ACTION_PACKAGE_INSTALL.equals(paramIntent.getAction())) {
            try {
                PackageManager packageManager = paramContext.getApplicationContext().getPackageManager();
                // Fetched with GET_PERMISSIONS so the cached info includes requested permissions.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                AppCacheDBHelper.getInstance(paramContext.getApplicationContext()).addPackageInfo(packageInfo);
            } catch (Exception e) {
                System.out.println("<<<checking PackageReceiver.onReceive() " + e);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(paramIntent.getAction())) {
            System.out.println("<<<checking PackageReceiver.onReceive() removed ");
            try {
                // A removed package can no longer be looked up, so an AppInfo built from the name
                // alone marks it as not installed.
                AppInfo packageInfo = new AppInfo(packageName);
                packageInfo.setApkInstalled(false);
                boolean isMarked = AppCacheDBHelper.getInstance(paramContext).updateAppInstallStatus(packageInfo, false);
                System.out.println("<<<checking PackageReceiver.onReceive() " + isMarked);
            } catch (Exception e) {
                System.out.println("<<<checking PackageReceiver.onReceive() " + e);
            }
        }
    }
}
