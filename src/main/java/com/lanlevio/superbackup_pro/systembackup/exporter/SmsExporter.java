/*
 * Binds the generic row exporter to the SMS provider. ID 3 is the id that Utility.getBackupName
 * and getBackupImageNew map to the SMS name and icon.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import com.lanlevio.superbackup_pro.MainLauncher;
import com.lanlevio.superbackup_pro.R;

/**
 * Exports every message of MainLauncher.SMS_URI under the tag "sms", inside the root "smses".
 */
public class SmsExporter extends SimpleExporter {

	public static final String NAME = "sms";
	public static final int ID = 3;

	public static final int NAMEID = R.string.smsmessages;

	public static final String ROOT = "smses";

	public SmsExporter(ExportTask task)
	{
		// Adds no write override, so every non-null, non-blob column of a message becomes an
		// attribute.
		super("sms", MainLauncher.SMS_URI, task);
	}
}
