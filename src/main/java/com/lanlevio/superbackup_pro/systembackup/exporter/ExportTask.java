/*
 * Runs one export of a system data type on a background thread. The constructor picks the
 * exporter, the file name and the name resource from the type ID. doInBackground writes the root
 * element around exporter.export, records the new file as the type's last backup, may delete the
 * previous one, and trims old files to the configured maximum. The exporter's progress goes to the
 * dialog on the main thread, and onPostExecute closes the dialog, resets the adapter and notifies
 * a context that implements onBackupComplete.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanlevio.superbackup_pro.AllBackupAdapter;
import com.lanlevio.superbackup_pro.MainLauncher;
import com.lanlevio.superbackup_pro.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup_pro.util.AppPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes one backup of the type given by its ID to MainLauncher.DIR/<NAME>_export_<millis>.xml.
 * The file starts with the root tag holding count and date (no XML declaration before it), as
 * AllBackupAdapter reads them from the first 100 characters. Adapter and dialog may be null.
 */
public class ExportTask extends AsyncTask<Void, Integer, File> {

	private AllBackupAdapter adapter;
	private ProgressDialog dialog;
	private Context context;
	private int type;

	/**
	 * Set only for the seven known IDs. Any other type leaves exporter, name and nameid unset, and
	 * doInBackground returns null.
	 */
	private SimpleExporter exporter;
	private String name;
	private String root;
	private int nameid;

	public ExportTask(AllBackupAdapter adapter, ProgressDialog dialog, Context context, int type)
	{
		this.adapter = adapter;
		this.dialog = dialog;
		this.context = context;
		this.type = type;

		switch (type) {
		case BookmarkExporter.ID:
			exporter = new BookmarkExporter(this);
			name = BookmarkExporter.NAME;
			nameid = BookmarkExporter.NAMEID;
			break;
		case CallLogExporter.ID:
			exporter = new CallLogExporter(this);
			name = CallLogExporter.NAME;
			nameid = CallLogExporter.NAMEID;
			break;
		case SmsExporter.ID:
			exporter = new SmsExporter(this);
			name = SmsExporter.NAME;
			nameid = SmsExporter.NAMEID;
			break;
		case UserDictionaryExporter.ID:
			exporter = new UserDictionaryExporter(this);
			name = UserDictionaryExporter.NAME;
			nameid = UserDictionaryExporter.NAMEID;
			break;
		case PlaylistExporter.ID:
			exporter = new PlaylistExporter(this);
			name = PlaylistExporter.NAME;
			nameid = PlaylistExporter.NAMEID;
			break;
		case SettingsExporter.ID:
			exporter = new SettingsExporter(this);
			name = SettingsExporter.NAME;
			nameid = SettingsExporter.NAMEID;
			break;
		case ContactsExporter.ID:
			exporter = new ContactsExporter(this);
			name = ContactsExporter.NAME;
			nameid = ContactsExporter.NAMEID;
			break;
		}
		// Only SMS uses a root tag that differs from its NAME; the NAME still names the file.
		root = type == SmsExporter.ID ? SmsExporter.ROOT : name;
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * Called by the exporter from the background thread; the dialog is updated on the main one.
	 */
	void progress(int done, int count)
	{
		publishProgress(done, count);
	}

	@Override
	protected void onPreExecute()
	{
		if (dialog != null)
			dialog.show();
	}

	@Override
	protected File doInBackground(Void... params)
	{
		if (exporter == null)
			return null;
		File file = null;
		try {
			// The count is read first, so the dialog maximum and the root's count attribute agree.
			// The same millis value goes into the file name and the date attribute.
			int count = exporter.getCount();
			publishProgress(0, count);
			long date = System.currentTimeMillis();
			// The result of mkdirs is ignored. If the folder can't be made, opening the file
			// throws and the export ends in the catch.
			MainLauncher.DIR.mkdirs();
			file = new File(MainLauncher.DIR, name + "_export_" + date + ".xml");
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				out.write("<" + root + " count=\"" + count + "\" date=\"" + date + "\">\n");
				exporter.export(out);
				out.write("</" + root + ">\n");
			} finally {
				// Closing in finally flushes the buffer on success and releases the file on
				// failure, before the catch deletes it.
				out.close();
			}
		} catch (Exception e) {
			// On any failure the partial file is removed and null is returned, so the preference
			// keeps the previous backup and no completion callback runs.
			e.printStackTrace();
			if (file != null)
				file.delete();
			return null;
		} finally {
			exporter.close();
		}

		// The new path is stored before the old file goes. Example: the previous path ends in
		// sms_export_1000.xml and the new one in sms_export_2000.xml; with override on, the 1000
		// file is deleted.
		AppPreference preference = AppPreference.getInstance(context);
		String previous = preference.getLastBackupPath(type);
		preference.setLastBackupPath(type, file.getPath());
		if (preference.getOverrideBackup() && !previous.equals(file.getPath())) {
			File old = new File(previous);
			if (old.exists())
				old.delete();
		}
		try {
			// With a maximum of 3 and five files of this type, the two oldest are removed.
			deleteOldest(Integer.parseInt(preference.getMaxBackup(type)));
		} catch (NumberFormatException e) {
			// "No limit"
		}
		return file;
	}

	/**
	 * Keeps the newest max backups of this type in DIR, ordered by the millis in the file name.
	 */
	private void deleteOldest(int max)
	{
		File[] files = MainLauncher.DIR.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename)
			{
				// indexOf greater than 0 requires a non-empty prefix before _export_. The nameid
				// comparison through SimpleParser ties a file to this type.
				return filename.endsWith(".xml") && filename.indexOf("_export_") > 0
						&& SimpleParser.getTranslatedParserName(filename) == nameid;
			}
		});
		// Nothing is deleted when the folder can't be listed or when the count is within the
		// limit.
		if (files == null || files.length <= max)
			return;
		// Sorted ascending by the millis in the name, oldest first: with 5 files and max 3,
		// indices 0 and 1 are deleted.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2)
			{
				return Long.compare(getFileDate(f1), getFileDate(f2));
			}
		});
		for (int i = 0; i < files.length - max; i++)
			files[i].delete();
	}

	private static long getFileDate(File file)
	{
		String name = file.getName();
		try {
			// Takes the text between the last '_' and ".xml", so sms_export_1000.xml gives 1000. A
			// name that doesn't parse gives 0 and sorts as the oldest.
			return Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf(".xml")));
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		if (dialog != null) {
			// values[1] is the total and values[0] the done count, in the order both
			// publishProgress calls pass them.
			dialog.setMax(values[1]);
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File file)
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (adapter != null)
			adapter.reset();
		// A context that does not implement onBackupComplete gets no callback.
		if (file != null && context instanceof onBackupComplete)
			((onBackupComplete) context).onBackupComplete(file);
	}

	public interface onBackupComplete {
		void onBackupComplete(File file);
	}
}
