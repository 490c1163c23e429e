/*
 * Runs one restore on an AsyncTask. onPreExecute prepares and shows the dialog on the UI thread,
 * and doInBackground builds the parser from the file name and parses. The parser's progress calls
 * travel through publishProgress to onProgressUpdate, and onPostExecute closes the dialog and
 * shows the result. -1 stands for both an unknown backup type and a failed parse.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;

/**
 * Restores one backup file. The constructor starts it: the parser is picked by the NAME that
 * starts the file name, the dialog shows progress out of count (-1 when unknown), and a message
 * tells how many records were restored, or that the file could not be restored.
 */
public class ImportTask extends AsyncTask<Void, Integer, Integer> {

	private ProgressDialog dialog;
	private File file;
	private int count;
	private Context context;

	public ImportTask(ProgressDialog dialog, File file, int count)
	{
		this.dialog = dialog;
		this.file = file;
		this.count = count;
		// Taken from the dialog, so the parsers and the result toasts use the dialog's context.
		context = dialog.getContext();
		// The constructor already calls execute, so callers must not execute the task again;
		// AsyncTask throws when a task is executed twice.
		execute();
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * Called by the parser from the background thread for each record.
	 */
	void progress(int done)
	{
		publishProgress(done);
	}

	@Override
	protected void onPreExecute()
	{
		// A negative count makes the dialog spin without a bar, and setMax is then skipped.
		dialog.setIndeterminate(count < 0);
		if (count >= 0)
			dialog.setMax(count);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		SimpleParser parser;
		// getTranslatedParserName returns 0 for a file name matching no parser, which falls to
		// default and fails before anything is read.
		switch (SimpleParser.getTranslatedParserName(file.getPath())) {
		case BookmarkParser.NAMEID:
			parser = new BookmarkParser(context, this);
			break;
		case CallLogParser.NAMEID:
			parser = new CallLogParser(context, this);
			break;
		case SmsParser.NAMEID:
			parser = new SmsParser(context, this);
			break;
		case UserDictionaryParser.NAMEID:
			parser = new UserDictionaryParser(context, this);
			break;
		case PlaylistParser.NAMEID:
			parser = new PlaylistParser(context, this);
			break;
		case SettingsParser.NAMEID:
			parser = new SettingsParser(context, this);
			break;
		case ContactsParser.NAMEID:
			parser = new ContactsParser(context, this);
			break;
		default:
			return -1;
		}
		try {
			return parser.parse(file);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// values[0] is the number of rows handled so far, counted from 1.
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer restored)
	{
		if (dialog.isShowing())
			dialog.dismiss();
		// Zero restored rows is reported as "0 items restored", not as a failure.
		if (restored < 0)
			Utility.display(context, "Unable to restore backup");
		else
			Utility.display(context, restored + " items restored");
	}
}
