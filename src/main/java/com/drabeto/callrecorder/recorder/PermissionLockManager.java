package com.drabeto.callrecorder.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabeto.callrecorder.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the usage-access grant once a second on the main looper between start and stop, and
 * tells its listeners when it changes: 1 granted, 0 not.
 */
public class PermissionLockManager {

    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final long CHECK_INTERVAL = 1000;

    private static PermissionLockManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StateListener> listeners = new ArrayList<>();
    private int state;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The next check is posted before the listeners run, so a stop() from a callback
            // cancels it.
            handler.postDelayed(this, CHECK_INTERVAL);
            int current = getState();
            if (current != state) {
                state = current;
                // A copy, because listeners remove themselves from their callback.
                for (StateListener listener : new ArrayList<>(listeners)) {
                    listener.onStateChanged(current);
                }
            }
        }
    };

    /**
     * The context is not kept: the grant is read through the application context.
     */
    public static PermissionLockManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionLockManager();
        }
        return sInstance;
    }

    private PermissionLockManager() {
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the current state as the starting point and checks again every second.
     */
    public void start() {
        handler.removeCallbacks(checkTask);
        state = getState();
        handler.postDelayed(checkTask, CHECK_INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(checkTask);
    }

    private static int getState() {
        return CommonUtils.isUsageAccessGranted() ? 1 : 0;
    }
}
