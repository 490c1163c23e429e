/*
 * Binds the call log type to its ID, file name and label resource. SimpleExporter's generic row
 * writer does the export.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.provider.CallLog;

import com.lanlevio.superbackup_pro.R;

/**
 * Exports the CallLog.Calls rows under the tag "call", which CallLogParser reads back.
 */
public class CallLogExporter extends SimpleExporter {

	public static final String NAME = "calllogs";
	public static final int ID = 2;

	public static final int NAMEID = R.string.calllogs;

	public CallLogExporter(ExportTask task)
	{
		super("call", CallLog.Calls.CONTENT_URI, task);
	}
}
