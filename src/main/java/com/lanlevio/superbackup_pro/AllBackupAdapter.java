/*
 * Lists backup XML files of one kind as rows of a list view, with a check state per row for
 * multi-select. reset gathers candidate files, either from the array given at construction or from
 * the export files in MainLauncher.DIR. It sorts them by the timestamp in their names, keeps only
 * those whose parser name matches the kind given at construction, and reports the kept count to
 * the hosting context. files and mCheckStates run in parallel: add and remove keep the check array
 * as long as files, with each state following its file. getView reads the head of each file for
 * its item count and date.
 */
package com.lanlevio.superbackup_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup_pro.util.AppPreference;
import com.lanlevio.superbackup_pro.util.TimeAgo;
import com.lanlevio.superbackup_pro.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class AllBackupAdapter extends BaseAdapter {
    public Vector<File> files;
    /**
     * One selection flag per entry of files, at the same index; reset rebuilds it all false, so
     * any earlier selection is dropped.
     */
    public boolean[] mCheckStates;
    public boolean isSelectorEnabled = false;
    /**
     * String resource id of the backup kind; a file is kept only when
     * SimpleParser.getTranslatedParserName of its path equals this value.
     */
    private int nameid;
    private onCountComplete countComplete;
    private Context context;
    /**
     * When not null, reset uses this array instead of listing MainLauncher.DIR.
     */
    private File[] scannedFiles;
    private AppPreference preferences;

    /**
     * The context must implement onCountComplete or the cast throws ClassCastException;
     * reset(false) fills the list at once, so the callback fires during construction.
     */
    public AllBackupAdapter(Context contexts, int nameid) {

        this.nameid = nameid;
        countComplete = (onCountComplete) contexts;
        context = contexts;
        preferences = AppPreference.getInstance(contexts);
        reset(false);

    }

    public AllBackupAdapter(Context contexts, int nameid, File[] files) {

        this.nameid = nameid;
        countComplete = (onCountComplete) contexts;
        context = contexts;
        preferences = AppPreference.getInstance(contexts);
        scannedFiles = files;
        reset(false);

    }

    /**
     * Maps the kind's string resource id to the numeric code Utility expects; an id not listed
     * falls through to code 0.
     */
    public int getBackupImage(int backup_name_id) {
        int id = 0;
        switch (backup_name_id) {
            case R.string.bookmarks:
                id = 1;
                break;
            case R.string.calllogs:
                id = 2;
                break;
            case R.string.smsmessages:
                id = 3;
                break;
            case R.string.contacts:
                id = 8;
                break;
            case R.string.settings:
                id = 6;
                break;
            case R.string.playlists:
                id = 5;
                break;

        }

        return Utility.getBackupImageNew(id);

    }

    /**
     * Same mapping as getBackupImage, but resolves Utility's string resource for the code to text.
     */
    private String getBackupName(int backup_name_id) {
        int id = 0;
        switch (backup_name_id) {
            case R.string.bookmarks:
                id = 1;
                break;
            case R.string.calllogs:
                id = 2;
                break;
            case R.string.smsmessages:
                id = 3;
                break;
            case R.string.contacts:
                id = 8;
                break;
            case R.string.settings:
                id = 6;
                break;
            case R.string.playlists:
                id = 5;
                break;

        }

        return context.getResources().getString(Utility.getBackupName(id));

    }

    /**
     * Takes the text between the last '_' of the whole path and ".xml", e.g.
     * "/x/sms_export_1400000000000.xml" gives 1400000000000. Any failure, including a null file or
     * a non-numeric suffix, yields 0, so such files sort first.
     */
    private static long getFileDate(File file) {
        long result = 0;
        try {
            String name = file.toString();
            int i1 = name.lastIndexOf('_');
            int i2 = name.indexOf(".xml");

            name = name.substring(i1 + 1, i2);
            result = Long.parseLong(name);// timestamp


        } catch (Exception ignored) {
        }

        return result;
    }

    public void reset() {
        reset(true);
    }

    public void fillCheckbox(boolean status) {
        Arrays.fill(mCheckStates, status);
        notifyDataSetChanged();
    }

    /**
     * Refills files in place rather than replacing the Vector, so callers holding the same Vector
     * see the new contents.
     */
    private void reset(boolean callNotify) {
        File[] all;

        if (files == null) {
            files = new Vector<File>();
        } else {
            files.clear();
        }

        if (scannedFiles != null) {
            all = scannedFiles;
        } else {
            all = MainLauncher.DIR.listFiles(new BackupFileNameFilter());
        }

        if (all != null && all.length > 0) {

            // Ascending by name timestamp, oldest first; the sort runs before filtering by kind,
            // so the kept rows stay in that order.
            Arrays.sort(all, new Comparator<File>() {
                public int compare(File object1, File object2) {
                    return Long.compare(getFileDate(object1), getFileDate(object2));
                }
            });

            int n = all.length;

            for (int i = 0; i < n; i++) {
                File f = all[i];

                // A scanned media-store entry whose file is gone leaves a null slot.
                if (f != null)
                    add(f, false);

            }
            // Reports how many files matched the kind, not how many were found.
            countComplete.onFilesCounterChange(files.size());
        } else {
            countComplete.onFilesCounterChange(0);
        }

        if (callNotify) {
            notifyDataSetChanged();
        }
        mCheckStates = new boolean[files.size()];
    }

    /**
     * The file is appended only if its parser name matches nameid; otherwise it is ignored, and
     * the copy below keeps the check array at its old length.
     */
    public void add(File f, boolean callNotify) {

        long ts = getFileDate(f);
        ts += TimeZone.getDefault().getOffset(ts);

        Date date = new Date(ts - ts % 86400000);

        if (nameid == SimpleParser.getTranslatedParserName(f.toString())) {
            files.add(f);
        }

        if (callNotify) {

            Integer.parseInt(preferences.getCycleCount());
            // A file added after reset gets an unchecked state of its own.
            mCheckStates = Arrays.copyOf(mCheckStates, files.size());

            notifyDataSetChanged();

        }

    }

    @Override
    public int getCount() {

        return files.size();
    }

    @Override
    public File getItem(int position) {

        return files.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AllBackupHolder holder;

        long date = 0;
        int count = -1;

        // View-holder reuse: views are looked up once per inflated row and stored as its tag.
        if (convertView == null) {
            holder = new AllBackupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.backup_row, parent, false);

            holder.txt_total = (TextView) convertView.findViewById(R.id.txt_total);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_path = (TextView) convertView.findViewById(R.id.txt_path);
            holder.row_selector = convertView.findViewById(R.id.row_selector);
            holder.backup_image = (ImageView) convertView.findViewById(R.id.backup_image);
            convertView.setTag(holder);
        } else {
            holder = (AllBackupHolder) convertView.getTag();
        }

        File file = getItem(position);

        date = file.lastModified();

        String filePath = file.toString();
        // A recycled row must not keep the texts of the file it showed before.
        holder.txt_path.setText("");
        holder.txt_total.setText("");

        try {

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);

            // Only the first 100 characters are read, so attributes further into the file are not
            // found; slots not filled by read stay '\0'.
            char[] ca = new char[100];
            int read = isr.read(ca);
            isr.close();

            String firstLine = new String(ca);

            // For a head such as <smses count="12" ..., the count is taken from just after the
            // opening quote up to the next quote, giving 12. start > 0 also rejects an attribute
            // at index 0.
            int start = firstLine.indexOf("count=\"");

            // Path and total text are shown only when a count was found; otherwise the row keeps
            // the blanks set above.
            if (start > 0) {
                int end = firstLine.indexOf('"', start + 8);
                String text = firstLine.substring(start + 7, end);
                count = Integer.parseInt(text);

                holder.txt_path.setText(filePath);
                holder.txt_total.setText(getBackupName(SimpleParser.getTranslatedParserName(file.toString())) + " - " + count);

            }

            // The date comes from the date attribute if present, else from the name's timestamp
            // suffix; if either parse throws, date keeps lastModified from above.
            start = firstLine.indexOf("date=\"");

            if (start > 0) {
                int end = firstLine.indexOf('"', start + 7);
                String text = firstLine.substring(start + 6, end);
                date = Long.parseLong(text);

            } else {
                int i1 = filePath.lastIndexOf('_');
                int i2 = filePath.lastIndexOf(".xml");

                date = Long.parseLong(filePath.substring(i1 + 1, i2));
            }

        } catch (Exception e) {

        }

        // Stays -1 when no count could be parsed.
        holder.backup_count = count;
        holder.backup_image.setImageResource(getBackupImage(SimpleParser.getTranslatedParserName(file.toString())));

        // mCheckStates[position] relies on the check array being as long as files.
        if (isSelectorEnabled) {
            holder.row_selector.setVisibility(View.VISIBLE);
            holder.row_selector.setSelected(mCheckStates[position]);
        } else {
            holder.row_selector.setSelected(false);
            holder.row_selector.setVisibility(View.GONE);
        }

        holder.txt_time.setText(TimeAgo.toRelative(new Date(date), new Date(System.currentTimeMillis()), 1));

        return convertView;
    }

    public void enableSelector(boolean enable) {
        isSelectorEnabled = enable;
    }

    public void remove(File file) {
        remove(file, true);
    }

    /**
     * Removes each file without notifying, then notifies once for the whole batch.
     */
    public void remove(List<File> items) {
        for (File f : items) {
            remove(f, false);
        }
        notifyDataSetChanged();
    }

    public void remove(File file, boolean callNotify) {

        long ts = getFileDate(file);
        ts += TimeZone.getDefault().getOffset(ts);

        Date date = new Date(ts - ts % 86400000);

        // A null file changes nothing.
        if (file != null) {

            // The index is read before removal, since it locates the check state to drop; both
            // indexOf and remove act on the first equal entry.
            int index = files.indexOf(file);
            if (files.remove(file)) {
                // The check states of the later rows move up with their files.
                System.arraycopy(mCheckStates, index + 1, mCheckStates, index, files.size() - index);
                mCheckStates = Arrays.copyOf(mCheckStates, files.size());
            }

            if (callNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Implemented by the Context passed to the constructors; receives the kept file count after
     * each reset.
     */
    public interface onCountComplete {
        void onFilesCounterChange(int count);
    }

    /**
     * Stored as each row view's tag; backup_count and row_selector are public for code that
     * inspects a row.
     */
    public class AllBackupHolder {
        private TextView txt_total, txt_time, txt_path;
        private ImageView backup_image;
        public int backup_count;
        public View row_selector;

    }

    /**
     * Accepts names ending in ".xml" that contain "_export_" after their first character.
     */
    private final static class BackupFileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".xml")
                    && filename.indexOf("_export_") > 0;
        }

    }

}
