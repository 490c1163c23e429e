/*
 * Sets up the shared SimpleExporter with the element tag "setting" and the Settings.System
 * provider URI, the same tag SettingsParser reads back.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.provider.Settings;

import com.lanlevio.superbackup_pro.R;

public class SettingsExporter extends SimpleExporter {

	public static final String NAME = "settings";
	public static final int ID = 6;

	public static final int NAMEID = R.string.settings;

	public SettingsExporter(ExportTask task)
	{
		super("setting", Settings.System.CONTENT_URI, task);
	}
}
