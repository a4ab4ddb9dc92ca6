/*
 * Prompts the user to grant usage access, with one button that opens the system usage access
 * settings and one that only closes the dialog. Callers check the static canShow first. It returns
 * true only on Lollipop or later, when CommonUtils reports that stats are supported and access is
 * not yet granted, and when more than 30 minutes have passed since the last dialog was built.
 * Constructing a dialog stores the current time under LAST_TIME_KEY, which is the value that
 * 30-minute check reads.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.utils.Preferences;

public class StatsDialog extends Dialog {

    private static String SHOW_TIMES_KEY = "user_stas_dialog_show_times";
    
    private static String LAST_TIME_KEY = "user_stas_dialog_last_time";

    private TextView btnNo;
    private TextView btnOk;

    public StatsDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView();
        // The time is stored at construction, not when the dialog is shown, so creating it alone
        // starts the 30-minute wait.
        Preferences.putLong(LAST_TIME_KEY, System.currentTimeMillis());
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_stats, null);
        btnOk = (TextView) view.findViewById(R.id.btn_ok);
        btnNo = (TextView) view.findViewById(R.id.btn_no);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsageSettings();
                dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    public static boolean canShow(Context context) {

        AppLogger.log("canShow");

        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && CommonUtils.isStatsSupported()
                && !CommonUtils.isUsageAccessGranted()) {

            AppLogger.log("can show");

            // A missing key defaults to 0, so the first check always passes the time test.
            long lastTime = Preferences.getLong(LAST_TIME_KEY, 0l);
            long currentTime = System.currentTimeMillis();

            AppLogger.log((currentTime - lastTime < 30 * 60 * 1000));

            // 30 × 60 × 1000 = 1,800,000 ms, so a gap of exactly 30 minutes still counts as too
            // soon.
            if (currentTime - lastTime <= 30 * 60 * 1000) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }


    private void openUsageSettings() {
        try {
            AppLogger.log("StatsModule", "startActivityForResult");
            // NEW_TASK is required because the start goes through the application context rather
            // than an activity. NO_HISTORY keeps the settings screen off the back stack once the
            // user leaves it.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            AppLogger.logError("csc", "exception" + e);
            e.printStackTrace();
            // If starting the settings screen throws, the accessLock preference is set to true.
            Preferences.putBoolean("accessLock", true);
        }
    }

}
