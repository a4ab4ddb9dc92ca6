package com.drabeto.callrecorder.modules.settings.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.settings.adapter.CloudBean;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.Executor;
import com.drabeto.callrecorder.utils.HttpClient;
import com.drabeto.callrecorder.utils.Preferences;
import com.google.gson.Gson;

import java.util.List;

/**
 * Receives the auto-backup alarm ("alarm_action") set by CloudAccoutActivity. When signed in, and
 * on Wi-Fi if "is_wifionly" is on, it reports the local record list to the sync server.
 */
public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("setAlarm", "onReceive:" + intent.getAction());
        if (!Preferences.getBoolean("is_login", false)) {
            return;
        }
        if (Preferences.getBoolean("is_wifionly", false) && !isOnWifi(context)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                reportRecords(appContext);
            }
        });
    }

    /**
     * Posts the local records under the signed-in account; blocks, so call it off the main thread.
     * CloudAccoutActivity's sync ends with it too.
     */
    public static void reportRecords(Context context) {
        List<RecordBean> localRecordList = RecordDatabaseManager.getInstance(context).getCachedRecordData(100, 0);
        if (localRecordList != null && localRecordList.size() > 0) {
            CloudBean cloudBean = new CloudBean();
            cloudBean.CloudName = Preferences.getString("existing_file_id", "");
            cloudBean.recordBeanList = localRecordList;
            String json = new Gson().toJson(cloudBean);
            AppLogger.log("signcloud2", "json:" + json);
            HttpClient.getInstance().post("https://records.example/sync/data_report", json);
        }
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
