/*
 * Keeps the application context in a static field once the app starts, so helpers such as
 * Preferences can reach settings without a context of their own. It sets the "is_screen" flag to
 * true at start and on every screen-off broadcast; getContext returns null until onCreate has run.
 */
package com.drabeto.callrecorder.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The Application the manifest names. It keeps the application context for classes that have
 * none of their own, and arms the lock overlay at each start and each time the screen goes off.
 */
public class AppContext extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the Preferences calls below, which fetch their SharedPreferences
        // through getContext.
        sContext = getApplicationContext();
        // An unlock in an earlier process does not carry over: a new process arms the lock again.
        Preferences.putBoolean("is_screen", true);
        // No reference to the receiver is kept, so it stays registered for as long as the process
        // runs.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Preferences.putBoolean("is_screen", true);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static Context getContext() {
        return sContext;
    }
}
