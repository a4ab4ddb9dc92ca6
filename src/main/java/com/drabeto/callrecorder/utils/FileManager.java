/*
 * Lists a folder's entries as maps keyed "fIsDir", "fName" and "fPath" for a folder browser that
 * starts at the external storage root. Entries are ordered by name through getComparator, and
 * getParentPath moves one level up. The single shared instance holds no state. getFileList returns
 * null for a path it cannot list, so a caller must check for null before sorting.
 */
package com.drabeto.callrecorder.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder listing for SetPathActivity. Each entry is a map with "fIsDir" (Boolean), "fName" and
 * "fPath" (String).
 */
public class FileManager {
    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The external storage folder, where browsing starts.
     */
    public String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * One map per entry of the folder at path, or null where the folder can't be listed.
     */
    public List<Map<String, Object>> getFileList(String path) {
        // listFiles gives null when the path is not a folder or cannot be read, and an empty array
        // for an empty folder. So null and an empty list mean different things here.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        // Entries keep whatever order listFiles gives; sorting is left to the caller through
        // getComparator.
        List<Map<String, Object>> list = new ArrayList<>();
        for (File file : files) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("fIsDir", file.isDirectory());
            entry.put("fName", file.getName());
            entry.put("fPath", file.getPath());
            list.add(entry);
        }
        return list;
    }

    /**
     * Orders entries by "fName", ignoring case.
     */
    public Comparator<Map<String, Object>> getComparator() {
        return new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                // Every map built by getFileList has a String "fName", so these casts hold; a map
                // without that key would throw.
                return ((String) a.get("fName")).compareToIgnoreCase((String) b.get("fName"));
            }
        };
    }

    /**
     * The parent folder's path, or "" where there is none.
     */
    public String getParentPath(String path) {
        String parent = new File(path).getParent();
        // At the root, e.g. "/", File.getParent returns null, which is turned into "" here.
        return parent == null ? "" : parent;
    }
}
