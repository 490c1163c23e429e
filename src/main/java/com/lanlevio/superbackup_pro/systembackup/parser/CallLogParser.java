package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;
import android.provider.CallLog;

import com.lanlevio.superbackup_pro.MainLauncher;
import com.lanlevio.superbackup_pro.R;

public class CallLogParser extends SimpleParser {

	public static final String NAME = "calllogs";

	public static final int NAMEID = R.string.calllogs;

	public CallLogParser(Context context, ImportTask task)
	{
		// On API level 14 and above the pair "type"/"4" is passed to SimpleParser. On level 13 and
		// below null is passed in its place.
		super(
				context,
				"call",
				new String[] { "name", "numberlabel", "numbertype", "date",
						"duration", "new", "number", "type" },
				CallLog.Calls.CONTENT_URI,
				task,
				null,
				MainLauncher.API_LEVEL > 13 ? new String[] {
						"type", "4" }
						: null);
	}
}
