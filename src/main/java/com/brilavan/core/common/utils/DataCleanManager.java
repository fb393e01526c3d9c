/*
 * Empties the app's cache, external cache, files, databases and shared_prefs folders in that order
 * while keeping the folders themselves; cleanApplicationData hands each folder to the recursive
 * deleteChildren, a null folder such as an absent external cache is skipped, and failed deletes
 * are ignored.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's local data: cache, files, databases and shared preferences.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        deleteChildren(context.getFilesDir());
        File dataDir = context.getFilesDir().getParentFile();
        deleteChildren(new File(dataDir, "databases"));
        deleteChildren(new File(dataDir, "shared_prefs"));
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subfolders are emptied first because File.delete removes only empty folders.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
