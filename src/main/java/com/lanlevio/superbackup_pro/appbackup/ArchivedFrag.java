/*
 * Shows the archived apps from the list given to the constructor and lets the user check rows. The
 * restore button installs the checked APKs, the select-all button hands the checked apps to the
 * host AppBackupActivity's shareList, and reload asks the host to rebuild the list with key 1. The
 * adapter is made in onAttach and bound to the ListView in onCreateView, so attach must come
 * first. Check state lives in the adapter. getList reads it and records the matching positions in
 * selected_postns, which updateSelectedStatus then uses to relabel the rows on screen.
 */
package com.lanlevio.superbackup_pro.appbackup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.pnd.adshandler.AHandler;

import com.lanlevio.superbackup_pro.R;
import com.lanlevio.superbackup_pro.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ArchivedFrag extends Fragment implements View.OnClickListener {

    private ListView archived_list;
    public ArchivedAdapter archivedAdapter;
    private List<AppInfo> appInfos;
    private ReloadInterface reloadInterface;
    private Button btn_restore;
    private TextView txt_no_backup;
    private ImageButton btn_selectall, btn_reload;
    private List<Boolean> selection;
    /**
     * Indexes into appInfos of the rows found checked by the last getList call. The list is
     * cleared and refilled on each call.
     */
    private List<Integer> selected_postns;
    /**
     * Static, so every instance shares it. It holds the apps picked by the most recent
     * extractList.
     */
    protected static List<AppInfo> selected = new ArrayList<AppInfo>();
    AHandler aHandler;
    LinearLayout adslayout1;


    /**
     * Only keeps the list reference. The views and the adapter are not built until onAttach and
     * onCreateView run.
     */
    public ArchivedFrag(List<AppInfo> appInfos) {
        selected_postns = new ArrayList<Integer>();
        this.appInfos = appInfos;
    }

    /**
     * Needs both onAttach and onCreateView to have run, since archivedAdapter and txt_no_backup
     * are null before then. The empty-state text is shown exactly when the new list has no
     * entries.
     */
    public void reloadFrag(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
        if (appInfos.size() > 0) {
            txt_no_backup.setVisibility(View.GONE);
        } else {
            txt_no_backup.setVisibility(View.VISIBLE);
        }
        archivedAdapter.setList(appInfos);
        archivedAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        selection = new ArrayList<>();
        View view = inflater.inflate(R.layout.archivedfrag, container, false);
        initView(view);

        // Only hides the text. With an empty list the visibility set in the layout is left as it
        // is.
        if (appInfos.size() > 0) {
            txt_no_backup.setVisibility(View.GONE);
        }
        adslayout1 = (LinearLayout) view.findViewById(R.id.adsbanner);
        doEngineWork();
        return view;
    }

    /**
     * The banner and the full-screen ad handler are set up only when Utility.isOnline is true.
     * Offline, aHandler stays null, which is why every click branch checks it before showing an
     * ad.
     */
    private void doEngineWork() {

        if (Utility.isOnline(getActivity())) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(new AHandler().getBannerHeader(getActivity()));
            aHandler = new AHandler();
        }
    }

    private void initView(View view) {
        btn_restore = (Button) view.findViewById(R.id.btn_restore);
        btn_selectall = (ImageButton) view.findViewById(R.id.btn_selectall);
        btn_reload = (ImageButton) view.findViewById(R.id.btn_reload);
        archived_list = (ListView) view.findViewById(R.id.archived_list);
        txt_no_backup = (TextView) view.findViewById(R.id.txt_no_backup);
        btn_restore.setOnClickListener(ArchivedFrag.this);
        btn_selectall.setOnClickListener(ArchivedFrag.this);
        btn_reload.setOnClickListener(ArchivedFrag.this);

        // archivedAdapter already exists here because onAttach runs before onCreateView.
        archived_list.setAdapter(archivedAdapter);
        archived_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int pos, long id) {
                // The holder comes from the row's tag. The check is flipped in the adapter, copied
                // to the checkbox, and selected_counter moves by one to match, before checkChange
                // reports the new count.
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                boolean isChecked = !archivedAdapter.isChecked(pos);
                archivedAdapter.setChecked(pos, isChecked);
                holder.app_select.setChecked(archivedAdapter.isChecked(pos));
                if (isChecked) {
                    archivedAdapter.selected_counter++;
                } else {
                    archivedAdapter.selected_counter--;
                }
                archivedAdapter.checkChange();
            }
        });
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement ReloadInterface, the cast throws
        // ClassCastException.
        archivedAdapter = new ArchivedAdapter(getActivity(), appInfos, selection);
        reloadInterface = (ReloadInterface) activity;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_restore) {
            extractList();
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        } else if (v == btn_reload) {
            // Key 1 asks the host to rebuild the archived list.
            reloadInterface.reloadFrag(1);
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        } else if (v == btn_selectall) {
            ((AppBackupActivity) getActivity()).shareList(getList());
            if (aHandler != null)
                aHandler.showFullAds(getActivity(), false);
        }
    }


    /**
     * Reads the checked rows before clearing the checks. selected_postns keeps the positions, so
     * updateSelectedStatus can still find the rows afterwards. For example, with rows 0 and 3
     * checked, two APK paths are passed to Utility.installApk and the positions [0, 3] are
     * relabeled.
     */
    private void extractList() {
        selected = getList();
        if (selected.size() > 0) {
            archivedAdapter.fillCheckbox(false);
            archivedAdapter.notifyDataSetChanged();

            for (AppInfo app : selected)
                Utility.installApk(getActivity(), app.getPath());
            updateSelectedStatus();
            btn_selectall.setSelected(false);

        } else {
            Utility.displayMessage(getActivity(), getString(R.string.pls_select));
        }
    }

    /**
     * Maps each list position to a ListView child by subtracting the first visible position. For
     * example, position 7 with first visible 5 gives child 2. Rows on screen are rebound and
     * labeled. An off-screen row returns null and instead triggers a full reload with key 1, once
     * for each such row.
     */
    private void updateSelectedStatus() {
        for (int i = 0; i < selected_postns.size(); i++) {
            View view = archived_list.getChildAt(selected_postns.get(i) - archived_list.getFirstVisiblePosition());
            if (view != null) {
                archivedAdapter.getView(selected_postns.get(i), view, archived_list);
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                holder.app_status.setText(getString(R.string.archived));
                archivedAdapter.setAppInstalled(selected_postns.get(i));
            } else {
                reloadInterface.reloadFrag(1);
            }
        }
    }



    private void updateAllCheckbox(boolean status) {
        archivedAdapter.fillCheckbox(status);
    }

    /**
     * Builds a new list in appInfos order. It relies on the adapter holding a check slot for every
     * index below appInfos.size().
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> selec = new ArrayList<AppInfo>();
        for (int i = 0; i < appInfos.size(); i++) {
            if (archivedAdapter.isChecked(i)) {
                selec.add(appInfos.get(i));
                selected_postns.add(i);
            }
        }
        return selec;
    }
}
