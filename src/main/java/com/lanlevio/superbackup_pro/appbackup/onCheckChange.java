package com.lanlevio.superbackup_pro.appbackup;

/**
 * InstalledAdapter sends key 0 and ArchivedAdapter key 1; counter is the number of checked rows.
 */
public interface onCheckChange {
     void oncheckchange(int key, int counter);
}
