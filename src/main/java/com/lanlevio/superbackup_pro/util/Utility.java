/*
 * Gathers unrelated static helpers that share no state beyond the constants. changeLang sets the
 * default Locale, which then shapes the text of humanReadableByteCount and getDate. The id
 * switches in getBackupName and getBackupImageNew use the same ids as the exporters' ID fields,
 * e.g. 3 for SMS and 5 for playlists.
 */
package com.lanlevio.superbackup_pro.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.Toast;

import com.lanlevio.superbackup_pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: language, storage and RAM figures, toasts, images, backup
 * names and icons, and the app list's texts.
 */
public class Utility {

	/**
	 * The default backup folder, used until another location is chosen in the settings.
	 */
	public static final String STANDARD_DIRNAME = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/AllBackup";

	/**
	 * The long literal makes the product a long, which matters in getSelectionMillis: 30 days is
	 * 2592000000 ms, past the int range.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Switches the context's resources, and the default Locale, to the language code, e.g. "fr".
	 */
	public static void changeLang(String code, Context context) {
		Locale locale = new Locale(code);
		// The default Locale also sets the number and month formats that String.format and
		// SimpleDateFormat use elsewhere in this class.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// A copy is edited and handed to updateConfiguration, leaving the object from
		// getConfiguration untouched.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * The language code at an index of the languages_arr array (English, Español, Français,
	 * Deutsch). Any other index gives English.
	 */
	public static String getLcode(int index) {
		switch (index) {
		case 1:
			return "es";
		case 2:
			return "fr";
		case 3:
			return "de";
		default:
			return "en";
		}
	}

	/**
	 * For example 1536 bytes give "1.5 kB" with si and "1.5 KiB" without.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Below one unit the count is shown whole, e.g. 1000 bytes without si give "1000 B".
		if (bytes < unit)
			return bytes + " B";
		// exp is the rounded-down power of unit, e.g. 2500000 bytes with si give exp 2, prefix M
		// and "2.5 MB". A long stays below 2^63, 8 EiB, so exp never passes 6 and the six prefix
		// letters suffice.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		// The decimal mark follows the default Locale, e.g. "1,5 KiB" after changeLang("fr").
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Bytes of external storage: 1 used, 3 total. Any other type gives 0.
	 */
	public static long getExternalDetails(int type) {
		File path = Environment.getExternalStorageDirectory();
		long total = path.getTotalSpace();
		switch (type) {
		case 1:
			// Used space is the difference between the total and the free space of the external
			// storage directory.
			return total - path.getFreeSpace();
		case 3:
			return total;
		default:
			return 0;
		}
	}

	/**
	 * Percent (0 to 100) of the external storage in use; 0 when no size is known.
	 */
	public static int getMemoryPerent() {
		long total = getExternalDetails(3);
		if (total == 0)
			return 0;
		// Multiplying before dividing keeps precision, and the result is truncated, e.g. 12 of 32
		// GB gives 37.
		return (int) (getExternalDetails(1) * 100 / total);
	}

	/**
	 * Percent (0 to 100) of the RAM in use; 0 when no total is known.
	 */
	public static int getRamPercent(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		if (mi.totalMem == 0)
			return 0;
		// Same arithmetic on RAM bytes, e.g. 3 GB total with 1 GB available gives 66.
		return (int) ((mi.totalMem - mi.availMem) * 100 / mi.totalMem);
	}

	/**
	 * Short toast; display below shows a long one.
	 */
	public static void displayMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void display(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Decodes the image scaled down by powers of two while both sides stay at least requiredSize.
	 * Null when the file is missing or not an image.
	 */
	public static Bitmap decodeFile(File f, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Bounds-only decoding reads the size without allocating pixels; outWidth stays at or
		// below 0 when the file cannot be decoded.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		int scale = 1;
		// Example: 4000 by 3000 with requiredSize 500 halves twice, to 1000 by 750, and stops
		// because a third halving would give a height of 375; the scale is 4.
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// The decoder takes a power-of-two sample size as is; this second decode can still return
		// null.
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	/**
	 * Writes the bitmap as a JPEG to <external storage>/folder/name and returns its path, or null
	 * when it could not be written.
	 */
	public static String saveImagetoSD(Bitmap bitmap, String folder, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// An existing file of the same name is overwritten.
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// Flushed before the path is returned, so the bytes have reached the file when a
			// caller reads it.
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The auto backup interval of a settings_autobackup entry. "Never", or anything unknown, gives
	 * Long.MAX_VALUE, which is never reached.
	 */
	public static long getSelectionMillis(String selection) {
		// Case is ignored, so "daily" and "DAILY" both give one day.
		if ("Daily".equalsIgnoreCase(selection))
			return DAY_MILLIS;
		if ("Weekly".equalsIgnoreCase(selection))
			return 7 * DAY_MILLIS;
		// Months count as 30 days here, the same as in TimeAgo.
		if ("Monthly".equalsIgnoreCase(selection))
			return 30 * DAY_MILLIS;
		return Long.MAX_VALUE;
	}

	/**
	 * Kills the background processes of every running package except this app's.
	 */
	public static void clearMem(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which makes this a no-op.
		if (processes == null)
			return;
		String own = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pkgList == null)
				continue;
			for (String pkg : process.pkgList) {
				// This app's own package is never killed; a package listed in several processes is
				// asked once per listing.
				if (!pkg.equals(own))
					am.killBackgroundProcesses(pkg);
			}
		}
	}

	public static void KillBackground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);
	}

	public static boolean isSystemPackage(PackageInfo pkgInfo) {
		// True when FLAG_SYSTEM is set, as for apps in the system image; apps the user installed
		// give false.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Whether the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which reads as
		// offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The name string of a backup type id; R.string.backup for an unknown id.
	 */
	public static int getBackupName(int id) {
		// Id 3 is SmsExporter.ID and id 5 is PlaylistExporter.ID; getBackupImageNew uses the same
		// ids.
		switch (id) {
		case 1:
			return R.string.bookmarks;
		case 2:
			return R.string.calllogs;
		case 3:
			return R.string.smsmessages;
		case 4:
			return R.string.userdictionary;
		case 5:
			return R.string.playlists;
		case 6:
			return R.string.settings;
		case 8:
			return R.string.contacts;
		default:
			return R.string.backup;
		}
	}

	/**
	 * The image of a backup type id; the app icon for an unknown id.
	 */
	public static int getBackupImageNew(int id) {
		switch (id) {
		case 1:
			return R.drawable.ic_bookmarks;
		case 2:
			return R.drawable.ic_calllogs;
		case 3:
			return R.drawable.ic_sms;
		case 4:
			return R.drawable.ic_userdictionary;
		case 5:
			return R.drawable.ic_playlists;
		case 6:
			return R.drawable.ic_settings;
		case 8:
			return R.drawable.ic_contacts;
		default:
			return R.drawable.ic_launcher;
		}
	}

	/**
	 * For example "05 Mar 2019".
	 */
	public static String getDate(long millis) {
		// Month abbreviations follow the default Locale, which changeLang can switch.
		return new SimpleDateFormat("dd MMM yyyy").format(new Date(millis));
	}

	/**
	 * In steps of 1024, e.g. 1572864 gives "1.5 MiB".
	 */
	public static String formatSize(long size) {
		return humanReadableByteCount(size, false);
	}

	public static SpannableString drawUnderLine(String text) {
		SpannableString content = new SpannableString(text);
		// The span covers the whole text, so every character is underlined.
		content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		return content;
	}

	/**
	 * The colour of a permission count: green under 5, orange under 10, red from 10.
	 */
	public static int getColor(int count, Context context) {
		// Example: 4 gives green, 5 orange, 9 orange and 10 red.
		if (count < 5)
			return ContextCompat.getColor(context, android.R.color.holo_green_dark);
		if (count < 10)
			return ContextCompat.getColor(context, android.R.color.holo_orange_dark);
		return ContextCompat.getColor(context, android.R.color.holo_red_dark);
	}

	/**
	 * The permissions as one text, one per line.
	 */
	public static String getPermissions(String[] permissions) {
		// An empty array gives an empty string.
		return TextUtils.join("\n", permissions);
	}

	/**
	 * Opens the package installer for the APK at path.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// Needed when context is not an Activity, because starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
