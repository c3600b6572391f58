/*
 * Builds a list of storage root paths: the primary external storage directory, then every mounted
 * volume from StorageManager whose path is not already listed. Paths are gathered as strings first
 * so that duplicates can be dropped before they are wrapped in StorageInfo.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// The device's mounted storages: the primary external storage first, then the others that the device reports
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        ArrayList<StorageInfo> list = new ArrayList<StorageInfo>();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        StorageManager manager = (StorageManager) App.getApp().getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            // Volumes with no directory or not in the mounted state are skipped; a volume that
            // reports the primary storage's path again is left out by the contains check, so each
            // path appears once.
            if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !paths.contains(dir.getAbsolutePath())) {
                paths.add(dir.getAbsolutePath());
            }
        }
        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
