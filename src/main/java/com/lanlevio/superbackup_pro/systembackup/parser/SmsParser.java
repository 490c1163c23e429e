/*
 * Binds the base parser to the SMS provider with the listed columns read as attributes and
 * address, date and body as duplicate keys. No update flag is passed, so a message already present
 * is skipped, not overwritten.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;

import com.lanlevio.superbackup_pro.MainLauncher;
import com.lanlevio.superbackup_pro.R;

public class SmsParser extends SimpleParser {

	public static final String NAME = "sms";
	public static final int NAMEID = R.string.smsmessages;

	public SmsParser(Context context, ImportTask task)
	{
		// Reads entries tagged "sms" into MainLauncher.SMS_URI. thread_id is left out, so the
		// provider files each message under the thread of its address. A message with the same
		// address, date and body is not inserted twice.
		super(context, "sms", new String[] { "address", "body", "date",
				"date_sent", "type", "read", "status", "seen", "service_center",
				"subject", "protocol" }, MainLauncher.SMS_URI, task,
				new String[] { "address", "date", "body" });
	}
}
