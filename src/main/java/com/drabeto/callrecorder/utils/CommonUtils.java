/*
 * Holds conversions for the player's labels and seek bar, and case-insensitive filtering of
 * records for search. It also enables or disables the CallRecordReceiver component from the
 * "is_auto_record_enabled" setting and checks for usage access. The usage checks and the setting
 * read go through AppContext, so they need the application to have started.
 */
package com.drabeto.callrecorder.utils;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.recorder.CallRecordReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the recorder.
 */
public class CommonUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 and gives 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String formatTime(long ms) {
        // Integer division drops the leftover milliseconds, so 83000 ms is 83 s and shows as
        // "01:23". Minutes are not capped at 59, so 3600000 ms shows as "60:00".
        long seconds = ms / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * How far current is through total, from 0 to 100.
     */
    public static int getProgressPercentage(long current, long total) {
        // A zero or negative total would divide by zero or flip the sign, so it counts as no
        // progress.
        if (total <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps whole percents: 2500 of 10000 gives 25, and 999 of
        // 10000 gives 9 because the result is truncated.
        return (int) (current * 100 / total);
    }

    /**
     * The position in ms that a progress of 0 to 100 stands for.
     */
    public static int progressToPosition(int progress, int total) {
        // The long cast keeps progress * total from overflowing int on long recordings; progress
        // 70 of 10000 ms gives 7000.
        return (int) ((long) progress * total / 100);
    }

    /**
     * The records whose contact name or number contains the query, ignoring case.
     */
    public static List<RecordBean> search(String query, List<RecordBean> records) {
        List<RecordBean> result = new ArrayList<>();
        if (records == null) {
            return result;
        }
        // The query is lowered once here and must not be null. An empty query matches every record
        // whose name or number is non-null.
        String q = query.toLowerCase(Locale.ENGLISH);
        for (RecordBean record : records) {
            if (contains(record.contactName, q) || contains(record.phoneNumber, q)) {
                result.add(record);
            }
        }
        return result;
    }

    private static boolean contains(String text, String query) {
        // A null field never matches, so a record with both name and number null is never
        // returned.
        return text != null && text.toLowerCase(Locale.ENGLISH).contains(query);
    }

    /**
     * Turns the call recorder on or off as "is_auto_record_enabled" says.
     */
    public static void updateAutoRecordState(Context context) {
        // The recorder counts as enabled when the setting was never stored.
        int state = Preferences.getBoolean("is_auto_record_enabled", true)
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP switches the receiver without stopping the running process. A disabled
        // receiver gets no broadcasts.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, CallRecordReceiver.class), state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Whether the system has the usage-access settings screen.
     */
    public static boolean isStatsSupported() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // An empty list of activities for this intent means the settings screen is absent.
        return !AppContext.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Whether the user has given this app usage access.
     */
    public static boolean isUsageAccessGranted() {
        Context context = AppContext.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Every mode other than MODE_ALLOWED,
        // MODE_DEFAULT included, counts as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
