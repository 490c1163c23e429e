/*
 * Plain holder for one app's cached details, built by AppCacheDBHelper.readAppInfo and bound to
 * rows by the list adapters. Only the package name is fixed at construction; everything else is
 * set afterwards and stays null, 0 or false until then.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.graphics.Bitmap;

/**
 * One app as kept in the app cache database: permissions are one '#'-joined string (null when the
 * app requests none) and the installed date is in milliseconds. The archived flag is not stored;
 * AppBackupActivity sets it from the APKs found in the backup folder.
 */
public class AppInfo {
    /**
     * The package name is the key used for database updates and lookups, so it has no setter.
     */
    private String packageName;
    private String appName;
    /**
     * The APK file: the installed source dir for a live app, or the archived copy that adapters
     * measure and read icons from.
     */
    private String path;
    private String permissions;
    /**
     * Null when no icon bytes were stored; adapters then fall back to the APK.
     */
    private Bitmap appIconBitmap;
    private long appInstalledDate;
    private boolean appArchived;
    /**
     * Mirrors the database's installed column (1 is true). ArchivedAdapter.setAppInstalled sets it
     * in memory only.
     */
    private boolean apkInstalled;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public Bitmap getAppIconBitmap() {
        return appIconBitmap;
    }

    public void setAppIconBitmap(Bitmap appIconBitmap) {
        this.appIconBitmap = appIconBitmap;
    }

    public long getAppInstalledDate() {
        return appInstalledDate;
    }

    public void setAppInstalledDate(long appInstalledDate) {
        this.appInstalledDate = appInstalledDate;
    }

    public boolean isAppArchived() {
        return appArchived;
    }

    public void setAppArchived(boolean appArchived) {
        this.appArchived = appArchived;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    public void setApkInstalled(boolean apkInstalled) {
        this.apkInstalled = apkInstalled;
    }
}
