/*
 * Sets up the shared SimpleExporter with the element tag "word" and the UserDictionary.Words
 * provider URI, the same tag UserDictionaryParser reads back.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.provider.UserDictionary;

import com.lanlevio.superbackup_pro.R;

public class UserDictionaryExporter extends SimpleExporter {

	public static final String NAME = "userdictionary";
	public static final int ID = 4;

	public static final int NAMEID = R.string.userdictionary;
	
	public UserDictionaryExporter(ExportTask task)
	{
		super("word", UserDictionary.Words.CONTENT_URI, task);
	}
}
