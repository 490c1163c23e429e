/*
 * Callback the fragments use to ask their activity to rebuild a list: InstalledFrag passes key 0
 * and ArchivedFrag passes key 1.
 */
package com.lanlevio.superbackup_pro.appbackup;

public interface ReloadInterface {
    void reloadFrag(int key);
}
