package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;
import android.provider.Settings;

import com.lanlevio.superbackup_pro.R;

public class SettingsParser extends SimpleParser {

	public static final String NAME = "settings";
	public static final int NAMEID = R.string.settings;

	public SettingsParser(Context context, ImportTask task)
	{
		// Only "name" and "value" are read; a setting whose name exists already is updated.
		super(context, "setting", new String[] { "name", "value" },
				Settings.System.CONTENT_URI, task, new String[] { "name" }, true);
	}
}
