/*
 * Array adapter that draws each string in R.layout.app_spinner_row, both for the closed spinner
 * and for its drop-down list. Both overrides pass through getCustomView. It inflates a new row on
 * each call, ignores convertView, and takes the text from its own reference to the array given at
 * construction.
 */
package com.lanlevio.superbackup_pro.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * The same array passed to super; getCustomView indexes it directly by position.
	 */
	private String[] objects;

	public SpinnerAdapter(Activity activity, int textViewResourceId,
			String[] objects) {
		super(activity, textViewResourceId, objects);
		this.objects = objects;
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; attachToRoot false applies the parent's layout
		// params without adding the row to it.
		View row = inflater.inflate(R.layout.app_spinner_row, parent, false);

		TextView tv = (TextView) row.findViewById(R.id.spinner_row);

		tv.setText(objects[position]);

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
}
