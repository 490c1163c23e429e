/*
 * Wraps the private preference file "AllBackupPreference" behind one lazily built instance.
 * Private typed getters and setters sit between the public per-setting methods and
 * SharedPreferences. Each setter writes with a synchronous commit, and each getter supplies its
 * own default. Some keys get an int type appended, so one prefix stores a separate value per type.
 * The static writetoSD dumps any SharedPreferences it is given to a text file on external storage.
 */
package com.lanlevio.superbackup_pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppPreference {
	/**
	 * Built on the first getInstance call and then returned to every caller.
	 */
	private static AppPreference meRegSharedPref;
	private SharedPreferences share;

	private AppPreference(Context ctx) {
		// MODE_PRIVATE keeps the file to this app; every method below reads and writes this one
		// file.
		share = ctx.getSharedPreferences("AllBackupPreference",
				Context.MODE_PRIVATE);
	}

	/*
	 * Singleton instance
	 */
	public static AppPreference getInstance(Context ctx) {
		// Only the Context from the first call is used; Contexts passed later are ignored.
		if (meRegSharedPref == null)
			meRegSharedPref = new AppPreference(ctx);
		return meRegSharedPref;
	}

	// Basic get and set methods of the SharedPreferences
	private boolean getBoolean(String key, boolean defaultVal) {
		return share.getBoolean(key, defaultVal);
	}

	private int getInt(String key, int defaultVal) {
		return share.getInt(key, defaultVal);
	}

	private long getLong(String key, long defaultVal) {
		return share.getLong(key, defaultVal);
	}

	private String getString(String key, String defaultVal) {
		return share.getString(key, defaultVal);
	}

	private boolean setBoolean(String key, boolean val) {
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(key, val);
		// commit writes before returning and reports success; the public setters drop this result,
		// so a failed write goes unnoticed.
		return edit.commit();
	}

	private boolean setInt(String key, int val) {
		SharedPreferences.Editor edit = share.edit();
		edit.putInt(key, val);
		return edit.commit();
	}

	private boolean setLong(String key, long val) {
		SharedPreferences.Editor edit = share.edit();
		edit.putLong(key, val);
		return edit.commit();
	}

	private boolean setString(String key, String val) {
		SharedPreferences.Editor edit = share.edit();
		edit.putString(key, val);
		return edit.commit();
	}

	/**
	 * Uses the SharedPreferences passed in, not this instance's, and writes one "key: value" line
	 * per entry to a file named "AllBackupPreference" at the external storage root.
	 */
	public static void writetoSD(SharedPreferences sp) {
		File externalRoot = new File(Environment.getExternalStorageDirectory().toString());
		File file = new File(externalRoot, "AllBackupPreference");
		try {
			// FileWriter truncates any existing file, so each call replaces the previous dump.
			FileWriter out = new FileWriter(file);
			PrintWriter write = new PrintWriter(out);
			Map<String, ?> map = sp.getAll();
			Set<?> set = map.entrySet();
			Iterator<?> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) it.next();
				write.println(entry.getKey() + ": " + entry.getValue().toString());
			}
			write.close();
			out.close();
		} catch (Exception e) {
			// Any failure is only printed to standard output; the caller gets no exception or
			// result.
			System.out.println("<<<checking AppPreference.writetoSD() " + e);
		}
	}

	/**
	 * Methods for using preference from keys
	 */

	/* whether apps info has been fetched */
	private final static String FETCH_INFO = "fetch_info";

	public void setfetchInfo(boolean bol) {
		setBoolean(FETCH_INFO, bol);
	}

	public boolean fetchAppsInfo() {
		return getBoolean(FETCH_INFO, false);
	}

	/* whether previous data db has been written */
	private final static String KEY_WRITE_PREV_DATA = "prev_data_db";

	public void setPreviousDataWritten(boolean bol) {
		setBoolean(KEY_WRITE_PREV_DATA, bol);
	}

	public boolean isPrevDataWritten() {
		return getBoolean(KEY_WRITE_PREV_DATA, false);
	}

	/* hide warnings of incomplete data backup */
	public void setHideDataWarnings(boolean bol) {
		setBoolean("hideincompletedatawarnings", bol);
	}

	public boolean getHideDataWarnings() {
		// Defaults to true, so the warnings stay hidden until this is set to false.
		return getBoolean("hideincompletedatawarnings", true);
	}

	/* overriding backup */
	public void setOverrideBackup(boolean bol) {
		setBoolean("overridebackup", bol);
	}

	public boolean getOverrideBackup() {
		return getBoolean("overridebackup", false);
	}

	/* backup reminder */
	private final static String KEY_BACKUP_REMINDER = "backup_reminder";

	public void setBackupReminder(boolean bol) {
		setBoolean(KEY_BACKUP_REMINDER, bol);
	}

	public boolean getBackupReminder() {
		return getBoolean(KEY_BACKUP_REMINDER, false);
	}

	/* delete old apk */
	private final static String KEY_DELETE_OLDAPK = "delete_oldapk";

	public void setDeleteOldApk(boolean bol) {
		setBoolean(KEY_DELETE_OLDAPK, bol);
	}

	public boolean getDeleteOldApk() {
		return getBoolean(KEY_DELETE_OLDAPK, false);
	}
	
	/* set auto backup */
	private final static String KEY_AUTO_APPBACKUP = "auto_appbackup";
	
	public void setAutoAppBackup(boolean bol) {
		setBoolean(KEY_AUTO_APPBACKUP, bol);
	}

	public boolean getAutoAppBackup() {
		// Defaults to true, unlike most flags here.
		return getBoolean(KEY_AUTO_APPBACKUP, true);
	}
	
	/* ram use */
	private final static String KEY_RAM_USE = "ramuse";

	public void setRamUsealert(boolean bol) {
		setBoolean(KEY_RAM_USE, bol);
	}

	public boolean getRamUsealert() {
		// Defaults to true as well.
		return getBoolean(KEY_RAM_USE, true);
	}

	/* last backup day */
	private final static String KEY_LAST_BACKUP = "last_backup_day";

	public void setLastBackup(long day) {
		setLong(KEY_LAST_BACKUP, day);
	}

	public long getLastBackup() {
		// Returns 0 when nothing has been stored.
		return getLong(KEY_LAST_BACKUP, 0);
	}

	/* User image path */
	public void setUserImagePath(String path) {
		setString("user.imagepath", path);
	}

	public String getUserImagePath() {
		// The default path is built on each call from the external storage directory and is never
		// saved to the file.
		return getString("user.imagepath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.allbackup/user_profile.jpg");
	}

	/* App Language */
	private final static String KEY_APP_LANGUAGE = "app_lang";

	public void setAppLanguage(int index) {
		setInt(KEY_APP_LANGUAGE, index);
	}

	public int getAppLanguage() {
		return getInt(KEY_APP_LANGUAGE, 0);
	}

	/* Max auto backup */
	private final static String KEY_MAX_BACKUP_COUNT = "maxbackup_";

	/**
	 * The key gets the type appended, for example type 3 gives "maxbackup_3"; the limit is stored
	 * as a String, and the getter's default is "No limit".
	 */
	public void setMaxBackup(int type, String max) {
		setString(KEY_MAX_BACKUP_COUNT + type, max);
	}

	public String getMaxBackup(int type) {
		return getString(KEY_MAX_BACKUP_COUNT + type, "No limit");
	}

	/* auto backup selection */
	private final static String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";

	/**
	 * Same per-type scheme: type 2 gives "autobackup_s2", with the String default "Never".
	 */
	public void setAutoBackupSelection(int type, String schedule) {
		setString(KEY_AUTO_BACKUP_SELECTION + type, schedule);
	}

	public String getAutoBackupSelection(int type) {
		return getString(KEY_AUTO_BACKUP_SELECTION + type, "Never");
	}

	/* auto backup time */
	private final static String KEY_AUTO_BACKUP_TIME = "autobackup_t";

	/**
	 * Key "autobackup_t" plus the type, for example "autobackup_t2", which is distinct from
	 * "autobackup_s2" above.
	 */
	public void setAutoBackupTime(int type, long time) {
		setLong(KEY_AUTO_BACKUP_TIME + type, time);
	}

	public long getAutoBackupTime(int type) {
		return getLong(KEY_AUTO_BACKUP_TIME + type, 0);
	}

	/* App count */
	private final static String KEY_APP_COUNT = "app_count";

	public void setAppCount(int count) {
		setInt(KEY_APP_COUNT, count);
	}

	public int getAppCount() {
		return getInt(KEY_APP_COUNT, 0);
	}

	/* Cycle count */
	public void setCycleCount(String count) {
		setString("cyclecount", count);
	}

	public String getCycleCount() {
		// Stored as a String, with the default "0".
		return getString("cyclecount", "0");
	}

	/* Backup path */
	public void setStorageLocation(String path) {
		setString("storage.location", path);
	}

	public String getStorageLocation() {
		// Falls back to Utility.STANDARD_DIRNAME when no location has been set.
		return getString("storage.location", Utility.STANDARD_DIRNAME);
	}

	/*
	 * last backup path
	 */
	private final static String KEY_BACKUP_ID = "backup_";

	public void setLastBackupPath(int type, String path) {
		// Key "backup_" plus the type, for example "backup_6"; because a number follows the
		// prefix, it can never equal "backup_reminder".
		setString(KEY_BACKUP_ID+String.valueOf(type), path);
	}

	public String getLastBackupPath(int type) {
		// "NA" is returned for a type that has no stored path.
		return getString(KEY_BACKUP_ID+String.valueOf(type), "NA");
	}

	/**
	 * To clear all shared preference
	 */
	public void clear() {
		// Removes every key in the file, so every getter returns its default afterwards; the
		// commit result is ignored.
		SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
	}
}
