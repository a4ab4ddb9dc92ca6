/*
 * Checks with Robolectric that MainActivity prompts for usage access with a StatsDialog when the
 * usage-access settings screen resolves. It also checks that the prompt is not shown again within
 * half an hour of the last one, and that once the usage-stats app op is allowed the prompt stops
 * and MainActivity is started again with CLEAR_TOP. setUp resets the database and the
 * PermissionLockManager singleton, moves the clock to one day, makes the settings intent
 * resolvable and leaves access ungranted. Each test then advances time only by idling the main
 * looper, so the dialog timing and the access check both follow the same clock.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import com.drabeto.callrecorder.FreshDatabase;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.recorder.PermissionLockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The usage-access prompt on the main screen, on a system that has the usage-access settings
 * screen, and the app's return once access is granted.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that StatsDialog's System.currentTimeMillis follows the looper clock, which is
// set past the first half hour in setUp.
@Config(instrumentedPackages = "com.drabeto.callrecorder.modules.mainscreen.widget")
public class StatsDialogTest {

    private Application app;

    @Before
    public void setUp() {
        FreshDatabase.open();
        // Clearing the static field keeps an instance left by an earlier test in the same process
        // out of this one.
        ReflectionHelpers.setStaticField(PermissionLockManager.class, "sInstance", null);
        SystemClock.setCurrentTimeMillis(Duration.ofDays(1).toMillis());
        app = RuntimeEnvironment.getApplication();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.UsageAccessSettings";
        // Registering a resolver for ACTION_USAGE_ACCESS_SETTINGS puts the test on a system that
        // has that screen; without it the intent would resolve to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        // MODE_DEFAULT is not MODE_ALLOWED, so access counts as not granted and the prompt is due
        // on the first start.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
    }

    @Test
    public void promptShowsEveryHalfHourUntilAccessIsGranted() {
        startMain();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof StatsDialog && prompt.isShowing());

        // Twenty-nine minutes after the first prompt is still inside the half hour, so starting
        // MainActivity again must show no new dialog and the latest one stays the same object.
        idleFor(Duration.ofMinutes(29));
        startMain();
        assertSame(prompt, ShadowDialog.getLatestDialog());

        // Two more minutes makes thirty-one since the first prompt, past the half hour, so this
        // start builds and shows a fresh StatsDialog.
        idleFor(Duration.ofMinutes(2));
        startMain();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        assertTrue(again instanceof StatsDialog && again.isShowing());

        // Another thirty-one minutes would make a new prompt due, so an unchanged latest dialog
        // shows that granting access alone stops the prompt.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        idleFor(Duration.ofMinutes(31));
        startMain();
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainScreenComesBackWhenAccessIsGranted() {
        MainActivity main = startMain();
        // Three seconds of looper time with access still denied must start nothing; after
        // granting, the restart is expected within one more second.
        idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(main).getNextStartedActivity());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the OPSTR_GET_USAGE_STATS mode for this process's uid and the app's package on the
     * shadow AppOpsManager.
     */
    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Advances the main looper's clock by the duration and runs every task that falls due within
     * it.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
