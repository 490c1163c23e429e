/*
 * Sets up SimpleParser to read "call" entries, with eight named columns, into CallLog.Calls. It
 * passes null for the match columns that BookmarkParser fills in, and a "type"/VOICEMAIL_TYPE pair
 * only when the API level is above HONEYCOMB_MR2.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;
import android.os.Build;
import android.provider.CallLog;

import com.lanlevio.superbackup_pro.MainLauncher;
import com.lanlevio.superbackup_pro.R;

public class CallLogParser extends SimpleParser {

	public static final String NAME = "calllogs";

	public static final int NAMEID = R.string.calllogs;

	public CallLogParser(Context context, ImportTask task)
	{
		// From API level 14 on, voicemail entries are skipped.
		super(
				context,
				"call",
				new String[] { "name", "numberlabel", "numbertype", "date",
						"duration", "new", "number", "type" },
				CallLog.Calls.CONTENT_URI,
				task,
				null,
				MainLauncher.API_LEVEL > Build.VERSION_CODES.HONEYCOMB_MR2 ? new String[] {
						"type", String.valueOf(CallLog.Calls.VOICEMAIL_TYPE) }
						: null);
	}
}
