/*
 * Keeps a SQLite table of app details keyed by package name, filled from PackageInfo and read back
 * as AppInfo objects. addPackageInfo turns a package's label, APK path, permission list and icon
 * into column values and upserts them. updateAppInstallStatus flips the installed flag.
 * fetchAppList and getAppInfobyPackage map rows back through readAppInfo. All callers share the
 * one helper from getInstance.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Caches the user apps' details (name, APK path, permissions, icon, install date) so the app lists
 * need no package scan on every start. A row stays after its app is removed, marked not installed,
 * so an archived APK can still be shown with its details.
 */
public class AppCacheDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "appcache.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which loses every row,
     * including the not-installed ones.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_APPS = "apps";
    private static final String COL_PACKAGE = "package";
    private static final String COL_NAME = "name";
    private static final String COL_PATH = "path";
    private static final String COL_PERMISSIONS = "permissions";
    private static final String COL_ICON = "icon";
    private static final String COL_INSTALL_DATE = "install_date";
    private static final String COL_INSTALLED = "installed";

    /**
     * Created on the first getInstance call and kept for the life of the process. getInstance is
     * synchronized so that two threads cannot build two helpers.
     */
    private static AppCacheDBHelper instance;
    /**
     * Always the application context. It gives the package manager used to load labels and icons
     * without holding on to a caller's Activity.
     */
    private Context context;

    private AppCacheDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One instance for the whole app, built on the application context of the first caller.
     */
    public static synchronized AppCacheDBHelper getInstance(Context context) {
        if (instance == null)
            instance = new AppCacheDBHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package is the primary key, which lets addPackageInfo replace a row and lets the update
        // and the lookup match a single row. installed holds 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                + COL_PACKAGE + " TEXT PRIMARY KEY, "
                + COL_NAME + " TEXT, "
                + COL_PATH + " TEXT, "
                + COL_PERMISSIONS + " TEXT, "
                + COL_ICON + " BLOB, "
                + COL_INSTALL_DATE + " INTEGER, "
                + COL_INSTALLED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a cache: it is rebuilt from the installed packages.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    /**
     * Stores the package as installed, replacing any earlier row of the same package.
     */
    public void addPackageInfo(PackageInfo packageInfo) {
        PackageManager pm = context.getPackageManager();
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, packageInfo.packageName);
        // loadLabel reads the manifest label through the package manager and falls back to the
        // package name when the app has none.
        values.put(COL_NAME, packageInfo.applicationInfo.loadLabel(pm).toString());
        // This is the APK path that readers of the row open, for example ArchivedAdapter for the
        // file size and the fallback icon.
        String path = packageInfo.applicationInfo.publicSourceDir;
        if (path == null)
            path = packageInfo.applicationInfo.sourceDir;
        values.put(COL_PATH, path);
        values.put(COL_PERMISSIONS, joinPermissions(packageInfo.requestedPermissions));
        values.put(COL_ICON, toPng(packageInfo.applicationInfo.loadIcon(pm)));
        values.put(COL_INSTALL_DATE, packageInfo.firstInstallTime);
        values.put(COL_INSTALLED, 1);
        // CONFLICT_REPLACE deletes the old row and inserts the new one. Re-adding a package that
        // was marked not installed therefore sets installed back to 1 and refreshes every column.
        getWritableDatabase().insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns true when a row of the app's package was changed.
     */
    public boolean updateAppInstallStatus(AppInfo appInfo, boolean installed) {
        ContentValues values = new ContentValues();
        values.put(COL_INSTALLED, installed ? 1 : 0);
        int rows = getWritableDatabase().update(TABLE_APPS, values, COL_PACKAGE + "=?",
                new String[]{appInfo.getPackageName()});
        // Zero means the package was never cached. No row is created in that case, so the flag is
        // lost.
        return rows > 0;
    }

    /**
     * The apps whose installed flag equals installed, in table order.
     */
    public List<AppInfo> fetchAppList(boolean installed) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // The flag is bound as the text "1" or "0". SQLite converts it for the INTEGER column, so
        // it matches the 1 or 0 that the writers store.
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, null, COL_INSTALLED + "=?",
                new String[]{installed ? "1" : "0"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                apps.add(readAppInfo(cursor));
            }
        } finally {
            // Closed in finally so that a failing row read still releases the cursor.
            cursor.close();
        }
        return apps;
    }

    /**
     * The cached app of that package, or null when it was never stored.
     */
    public AppInfo getAppInfobyPackage(String packageName) {
        AppInfo appInfo = null;
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, null, COL_PACKAGE + "=?",
                new String[]{packageName}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                appInfo = readAppInfo(cursor);
            }
        } finally {
            cursor.close();
        }
        return appInfo;
    }

    private AppInfo readAppInfo(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so both
        // queries pass a null projection to get every column.
        AppInfo appInfo = new AppInfo(cursor.getString(cursor.getColumnIndexOrThrow(COL_PACKAGE)));
        appInfo.setAppName(cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME)));
        appInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(COL_PATH)));
        appInfo.setPermissions(cursor.getString(cursor.getColumnIndexOrThrow(COL_PERMISSIONS)));
        byte[] icon = cursor.getBlob(cursor.getColumnIndexOrThrow(COL_ICON));
        // A row without icon bytes leaves the bitmap null, and ArchivedAdapter then loads the icon
        // from the APK.
        if (icon != null) {
            appInfo.setAppIconBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        appInfo.setAppInstalledDate(cursor.getLong(cursor.getColumnIndexOrThrow(COL_INSTALL_DATE)));
        // Any value other than 1 counts as not installed. appArchived is left false here.
        appInfo.setApkInstalled(cursor.getInt(cursor.getColumnIndexOrThrow(COL_INSTALLED)) == 1);
        return appInfo;
    }

    /**
     * "a#b#c" for {a, b, c}; null when the app requests no permission.
     */
    private String joinPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return null;
        return TextUtils.join("#", permissions);
    }

    private byte[] toPng(Drawable drawable) {
        // A drawable without its own size (a plain colour, say) is drawn at 48x48.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        // ARGB_8888 keeps the icon's transparency in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable is drawn at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
