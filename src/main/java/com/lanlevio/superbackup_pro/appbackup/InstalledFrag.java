/*
 * Lists installed apps for backup. The backup button copies each checked non-system app's APK into
 * a backup folder in a background task with a progress dialog. Select-all toggles every checkbox
 * along with the button's selected state, and reload asks the host to rebuild the list with key 0.
 * The adapter is made in onAttach and bound in onCreateView, and the host must implement
 * BackupComplete and ReloadInterface. When copying ends, the host gets onBackupComplete, and the
 * user sees either a failure notice or a dialog that can switch to the archived page.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.R;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InstalledFrag extends Fragment implements View.OnClickListener {
    private List<AppInfo> packageList;
    public InstalledAdapter apkAdapter;
    private ListView installed_list;
    private BackupComplete backupComplete;
    private ReloadInterface reloadInterface;
    private Button btn_backup;
    public ImageButton btn_selectall;
    /**
     * Positions from the last getList call. They stay valid after the checks are cleared, which
     * updateSelectedStatus relies on.
     */
    private List<Integer> selected_postns = new ArrayList<Integer>();
    private ImageButton btn_reload;
    AHandler aHandler;
    LinearLayout adslayout1;
    private List<AppInfo> selected;

    public InstalledFrag(List<AppInfo> packageList) {
        this.packageList = packageList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.installedfrag, container, false);
        initViews(view);
        adslayout1 = (LinearLayout) view.findViewById(R.id.adsbanner);
        doEngineWork();
        return view;
    }

    /**
     * The banner and the full-screen ad handler are set up only when online. Otherwise aHandler
     * stays null, and every use checks it.
     */
    private void doEngineWork() {

        if (Utility.isOnline(getActivity())) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(new AHandler().getBannerHeader(getActivity()));
            aHandler = new AHandler();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created before any view exists. Either cast throws ClassCastException if
        // the host lacks the interface.
        apkAdapter = new InstalledAdapter(getActivity(), packageList);
        backupComplete = (BackupComplete) activity;
        reloadInterface = (ReloadInterface) activity;
    }

    private void initViews(View view) {
        btn_backup = (Button) view.findViewById(R.id.btn_backup);
        btn_selectall = (ImageButton) view.findViewById(R.id.btn_selectall);
        btn_reload = (ImageButton) view.findViewById(R.id.btn_reload);
        btn_backup.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_reload.setOnClickListener(this);

        installed_list = (ListView) view.findViewById(R.id.installed_list);
        installed_list.setAdapter(apkAdapter);
        installed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int pos, long id) {
                // Flips the adapter's flag, mirrors it on the checkbox, and moves selected_counter
                // by one, then reports the count with key 0.
                InstalledAdapter.InstallHolder holder = (InstalledAdapter.InstallHolder) view.getTag();
                boolean isChecked = !apkAdapter.isChecked(pos);
                apkAdapter.setChecked(pos, isChecked);
                holder.app_select.setChecked(apkAdapter.isChecked(pos));
                if (isChecked) {
                    apkAdapter.selected_counter++;
                } else {
                    apkAdapter.selected_counter--;
                }
                apkAdapter.checkChange();
            }
        });
    }


    /**
     * The positive button has the host AppBackupActivity swipe to the other page. The negative
     * button only dismisses the dialog.
     */
    private void showDial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.backup_complte));
        builder.setPositiveButton(R.string.view_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((AppBackupActivity) getActivity()).swipePage();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_selectall) {
            // The button's selected state records the toggle. The first press checks all rows and
            // selects the button, and the next press clears both.
            updateAllCheckbox(!btn_selectall.isSelected());
            btn_selectall.setSelected(!btn_selectall.isSelected());
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        } else if (v == btn_reload) {
            // Key 0 asks the host to rebuild the installed list.
            reloadInterface.reloadFrag(0);
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        } else if (v == btn_backup) {
            extractList();
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        }
    }

    /**
     * setList also resets every check and the counter to zero.
     */
    public void reloadFrag(List<AppInfo> app_install) {
        packageList = app_install;
        apkAdapter.setList(packageList);
    }

    /**
     * The task is started with the checked apps, then the checks are cleared. The rows are labeled
     * archived right away, not after the task reports back.
     */
    private void extractList() {
        selected = getList();
        if (selected.size() > 0) {
            new Gen().execute(selected);
            apkAdapter.fillCheckbox(false);
            updateSelectedStatus();
        } else {
            Utility.displayMessage(getActivity(), getString(R.string.pls_select));
        }
    }

    private void updateAllCheckbox(boolean status) {
        apkAdapter.fillCheckbox(status);
    }

    /**
     * A position maps to a child by subtracting the first visible position. For example, position
     * 4 with first visible 2 gives child 2. A row off screen triggers a full reload with key 0
     * instead.
     */
    private void updateSelectedStatus() {
        for (int i = 0; i < selected_postns.size(); i++) {

            View view = installed_list.getChildAt(selected_postns.get(i) - installed_list.getFirstVisiblePosition());
            if (view != null) {
                apkAdapter.getView(selected_postns.get(i), view, installed_list);
                InstalledAdapter.InstallHolder holder = (InstalledAdapter.InstallHolder) view.getTag();
                holder.app_status.setText(getString(R.string.archived));
                apkAdapter.setAppArchived(selected_postns.get(i));
            } else {
                reloadInterface.reloadFrag(0);
            }

        }
    }

    /**
     * Builds a new list in packageList order, so the task iterates its own copy while the
     * fragment's lists change.
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> selec = new ArrayList<AppInfo>();
        for (int i = 0; i < packageList.size(); i++) {
            if (apkAdapter.isChecked(i)) {
                selec.add(packageList.get(i));
                selected_postns.add(i);
            }
        }
        return selec;
    }

    /**
     * Only param[0] is used. Each progress message is a pair: an increment, then the app name to
     * display.
     */
    public class Gen extends AsyncTask<List, String, String> {

        private ProgressDialog dialog;
        /**
         * Set by any copy error. One failure marks the whole run as failed, while the remaining
         * apps are still copied.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(getString(R.string.gen_apk));
            dialog.setMessage(getString(R.string.apks));
            dialog.show();
        }

        @Override
        protected String doInBackground(List... param) {


            List<AppInfo> packagelist = param[0];
            // The maximum is the number of apps, and each app adds 1 as its copy starts. For
            // example, 3 apps reach 3/3 when the last copy begins.
            dialog.setMax(packagelist.size());
            for (AppInfo app : packagelist) {
                publishProgress("1", app.getAppName());
                // From the dialog: a rotation while this runs leaves the fragment without an activity.
                PackageManager pm = dialog.getContext().getPackageManager();
                // Stays null if the package is no longer installed. Such an app is skipped without
                // setting failed.
                PackageInfo pinfo = null;
                try {
                    pinfo = pm.getPackageInfo(app.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // only non-system apps are copied
                boolean userApp = pinfo != null && (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                if (userApp) {
                    // Copies the installed APK that PackageManager reports, not the path stored in
                    // AppInfo.
                    File srcFile = new File(pinfo.applicationInfo.publicSourceDir);
                    try {
                        String fileName = app.getAppName();
                        String state = Environment.getExternalStorageState();

                        File backupDir;
                        // With external storage mounted, the backup goes to
                        // AppBackupActivity.PATH. Otherwise it goes to the app's cache dir.
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            backupDir = new File(AppBackupActivity.PATH);
                        } else {
                            backupDir = dialog.getContext().getCacheDir();
                        }
                        if (!backupDir.exists()) {
                            backupDir.mkdirs();
                        }
                        // The file is named after the app name. FileOutputStream truncates, so a
                        // second backup of the same name replaces the first.
                        File dstFile = new File(backupDir.getPath() + "/" + fileName + ".apk");
                        dstFile.createNewFile();
                        InputStream ins = new
                                FileInputStream(srcFile);
                        OutputStream out = new
                                FileOutputStream(dstFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read signals end of file.
                        while ((len = ins.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        ins.close();
                        out.close();
                    } catch (FileNotFoundException ex) {
                        failed = true;
                        System.out.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() " + ex);
                    } catch (IOException e) {
                        failed = true;
                        System.out.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() " + e);
                    }
                }
            }
            return null;
        }

        /**
         * progress[0] is parsed as the bar increment, and progress[1] becomes the message.
         */
        protected void onProgressUpdate(String... progress) {
            dialog.incrementProgressBy(Integer.parseInt(progress[0]));
            dialog.setMessage(progress[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment that left its activity while this ran (a rotation) has no screen to report
            // to, and its dialog went with that activity.
            if (getActivity() == null)
                return;
            dialog.dismiss();
            backupComplete.onBackupComplete();
            if (failed) {
                Utility.displayMessage(getActivity(), getString(R.string.backup_failed));
            } else {
                // The success message always names AppBackupActivity.PATH, then offers the dialog
                // to view the backup.
                Utility.displayMessage(getActivity(), String.format(getResources().getString(R.string.backup_all), AppBackupActivity.PATH));
                showDial();
            }
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        }
    }


    /**
     * The host activity implements this to hear that a backup run has finished.
     */
    public interface BackupComplete {
        void onBackupComplete();
    }
}
