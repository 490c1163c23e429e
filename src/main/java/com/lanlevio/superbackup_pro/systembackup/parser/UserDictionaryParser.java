package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;
import android.provider.UserDictionary;

import com.lanlevio.superbackup_pro.R;

public class UserDictionaryParser extends SimpleParser {

	public static final String NAME = "userdictionary";

	public static final int NAMEID = R.string.userdictionary;

	public UserDictionaryParser(Context context, ImportTask task)
	{
		// Reads entries tagged "word" into UserDictionary.Words, matching UserDictionaryExporter.
		// Every word is inserted; none is matched against the existing ones.
		super(context, "word", new String[] { "appid",
				UserDictionary.Words.CONTENT_ITEM_TYPE,
				UserDictionary.Words.CONTENT_TYPE, "frequency", "locale",
				"word" }, UserDictionary.Words.CONTENT_URI, task);
	}
}
