/*
 * Binds a list of AppInfo to checkable rows that show the icon, name, permission count, file size
 * and date, and an archived label. mCheckStates holds one check flag per list position, and
 * selected_counter tracks how many are checked. Each change reports the count to the activity
 * through onCheckChange with key 0. setList and fillCheckbox reset both the flags and the count
 * together, so the array length matches the list after either call.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.R;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InstalledAdapter extends BaseAdapter {
    /**
     * Not recomputed from mCheckStates. Every toggle, including InstalledFrag's row click, must
     * adjust it by hand.
     */
    public int selected_counter;
    private List<AppInfo> packageList;
    private Context context;
    public boolean[] mCheckStates;
    private onCheckChange checkChange;

    /**
     * The context must also implement onCheckChange, or the cast throws ClassCastException.
     */
    public InstalledAdapter(Context activity,
                            List<AppInfo> packages) {
        context = activity;
        checkChange = (onCheckChange) activity;
        packageList = packages;
        mCheckStates = new boolean[packageList.size()];
    }


    /**
     * Sets every slot and derives the count directly. For example, 5 apps with status true gives a
     * count of 5, and false gives 0. It then reports the count and redraws the list.
     */
    public void fillCheckbox(boolean status) {
        Arrays.fill(mCheckStates, status);
        if (status) selected_counter = packageList.size();
        else selected_counter = 0;
        checkChange();
        notifyDataSetChanged();
    }

    public void setList(List<AppInfo> packages) {
        this.packageList = packages;
        mCheckStates = new boolean[packageList.size()];
        selected_counter = 0;
        notifyDataSetChanged();
    }

    public int getCount() {
        return packageList.size();
    }

    public Object getItem(int position) {
        return packageList.get(position);
    }

    /**
     * Marks the AppInfo itself, so the label survives later rebinds of a recycled row.
     */
    protected void setAppArchived(int position) {
        packageList.get(position).setAppArchived(true);
    }

    /**
     * Every row reports id 0, so callers identify rows by position only.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled rowView brings its holder through its tag. A new row gets a fresh holder that is
     * stored both on the row and on app_per_count.
     */
    public View getView(final int position, View rowView, ViewGroup parent) {
        InstallHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.req_item, parent,
                    false);
            viewHolder = new InstallHolder();
            viewHolder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon);
            viewHolder.apkname = (TextView) rowView.findViewById(R.id.app_name);
            viewHolder.app_status = (TextView) rowView.findViewById(R.id.txt_archived);
            viewHolder.app_per_count = (TextView) rowView.findViewById(R.id.app_per_count);
            viewHolder.txt_size_date = (TextView) rowView.findViewById(R.id.txt_size_date);
            viewHolder.app_select = (CheckBox) rowView.findViewById(R.id.app_select);
            // Lets the permission-count click listener get back to this holder, and its
            // permissions array, from the clicked view.
            viewHolder.app_per_count.setTag(viewHolder);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (InstallHolder) rowView.getTag();
        }
        // Any exception while binding is swallowed, and the row is returned partly filled.
        try {

            AppInfo appInfo = packageList.get(position);
            if (appInfo != null) {

                if (appInfo.getPermissions() != null) {
                    // The count is the number of '#'-separated pieces. For example, "A#B#C" gives
                    // 3, and that number also picks the text color through Utility.getColor.
                    viewHolder.permissions = appInfo.getPermissions().split("#");
                    viewHolder.app_per_count.setText(Utility.drawUnderLine(String.format(context.getResources().getString(R.string.no_of_perm), String.valueOf(viewHolder.permissions.length))));
                    viewHolder.app_per_count.setTextColor(Utility.getColor(viewHolder.permissions.length, context));
                } else {
                    // Cleared so a recycled row doesn't keep another app's permissions.
                    viewHolder.app_per_count.setText("");
                }
                // The size is read from the file at getPath each time the row binds. A missing
                // file gives length 0, per File.length.
                viewHolder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length()) + " | " + Utility.getDate(appInfo.getAppInstalledDate()));

                Bitmap icon = appInfo.getAppIconBitmap();
                if (icon != null) {
                    viewHolder.app_icon.setImageBitmap(icon);
                } else {
                    // Without a cached bitmap, the installed package's info is loaded and its
                    // source dirs are pointed at the stored path, so PackageManager draws the icon
                    // from that APK. Any failure leaves the icon blank.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        viewHolder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        viewHolder.app_icon.setImageBitmap(null);
                    }
                }

                if (appInfo.isAppArchived()) {
                    viewHolder.app_status.setText(this.context.getResources().getString(R.string.archived));
                } else {
                    // Cleared so a recycled row doesn't keep another app's archived label.
                    viewHolder.app_status.setText("");
                }
                viewHolder.apkname.setText(appInfo.getAppName());
                // The tag records this bind's position, so the click listener writes the right
                // slot even after the row is recycled.
                viewHolder.app_select.setTag(Integer.valueOf(position));
                viewHolder.app_select.setChecked(mCheckStates[position]);


                viewHolder.app_select.setOnClickListener(new View.OnClickListener() {

                    // Runs after the click has already toggled the checkbox, so isChecked is the
                    // new state.
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        boolean isChecked = cb.isChecked();

                        if (isChecked) {
                            selected_counter++;
                        } else {
                            selected_counter--;
                        }
                        mCheckStates[(Integer) cb.getTag()] = isChecked;
                        checkChange();
                    }
                });

                viewHolder.app_per_count.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        InstallHolder viewHolder = (InstallHolder) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Permissions");
                        builder.setMessage(Utility.getPermissions(viewHolder.permissions));
                        builder.show();
                    }
                });
            }
        } catch (Exception e) {
        }
        return rowView;
    }

    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    public void setChecked(int position, boolean isChecked) {
        mCheckStates[position] = isChecked;
    }

    protected void checkChange() {
        // Key 0 marks this adapter as the sender.
        checkChange.oncheckchange(0, selected_counter);
    }


    protected class InstallHolder {
        private ImageView app_icon;
        private TextView app_per_count;
        private TextView apkname;
        protected TextView app_status;
        protected CheckBox app_select;
        private TextView txt_size_date;
        private String[] permissions;
    }

}
