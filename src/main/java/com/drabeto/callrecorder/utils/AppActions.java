package com.drabeto.callrecorder.utils;

import android.os.Environment;

/**
 * Fixed places the app shares between its parts.
 */
public class AppActions {

    /**
     * The folder recordings are written to and played from, as sessionId + ".amr".
     */
    public static final String RECORD_DIR = Environment.getExternalStorageDirectory() + "/recorder/";
}
