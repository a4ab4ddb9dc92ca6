/*
 * Exercises the update row on the settings screen and CloudAccoutActivity end to end against a
 * SyncServer started on a free port. The server's base URL reaches the app through the
 * callrecorder.server system property. Each test opens Settings from MainActivity's toolbar,
 * follows the started intents with started, and signs in by feeding a result back for the sign-in
 * request. It then taps rows and waits with await, which alternates real sleeps for background
 * threads with looper time for main-thread callbacks. Records are saved straight into
 * RecordDatabaseManager, and what reached the server is read back through cloudList. tearDown
 * stops the server and clears the property, so a later test cannot reach an old URL.
 */
package com.drabeto.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.alarm.AlarmReciver;
import com.drabeto.callrecorder.server.SyncServer;
import com.drabeto.callrecorder.utils.AppActions;
import com.drabeto.callrecorder.utils.HttpClient;
import com.drabeto.callrecorder.utils.Preferences;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The update row and the cloud account screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * The same value is the account returned by signIn and the CloudName that the server's record
     * lists are keyed by, so cloudList only sees uploads made under this sign-in.
     */
    private static final String EMAIL = "me@example.com";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SyncServer server;

    @After
    public void tearDown() {
        // JUnit builds a fresh instance per test, and
        // syncCompletesWhenTheServerKeepsNoListForTheAccount never calls serve, so server can
        // still be null here.
        if (server != null) server.stop();
        System.clearProperty("callrecorder.server");
    }

    @Test
    public void updateRowReportsUpToDateNewerVersionOrUnreachableServer() throws Exception {
        // With the server's latest version at 1 the row shows the upadatemessage snackbar and no
        // dialog; at 2 it shows the update dialog and checkUpdate returns null because no snackbar
        // appeared.
        serve(1);
        assertEquals(ctx.getString(R.string.upadatemessage), checkUpdate().getText());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        serve(2);
        assertNull(checkUpdate());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.update_text), ((TextView) dialog.findViewById(R.id.tv_message)).getText());

        // With the server stopped, the request fails and the row reports errorihttp instead.
        server.stop();
        assertEquals(ctx.getString(R.string.errorihttp), checkUpdate().getText());
    }

    @Test
    public void signInShowsAccountAndSignOutStopsBackups() throws Exception {
        serve(1);
        // s1 is saved before signing in; after sign-out a fired alarm must leave it off the
        // server.
        save("s1");
        ActivityController<CloudAccoutActivity> c = openCloud();
        CloudAccoutActivity a = c.get();
        assertEquals(a.getString(R.string.login_to_google_drive), text(a, R.id.tv_loginartive));
        signIn(c);
        assertEquals(EMAIL, text(a, R.id.tv_loginartive));
        assertEquals(a.getString(R.string.loginok), text(a, R.id.tv_login));

        a.findViewById(R.id.rl_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.sign_out_question), ((TextView) dialog.findViewById(R.id.tv_message)).getText());
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(a.getString(R.string.login_to_google_drive), text(a, R.id.tv_loginartive));

        fireAlarm();
        // Nothing is expected to arrive, so there is no condition to await; the fixed sleep gives
        // a background upload time to show up if sign-out had left backups running.
        Thread.sleep(500);
        assertFalse(cloudList().contains("\"s1\""));
    }

    @Test
    public void syncUploadsAudioReportsRecordsAndImportsRecordOnDrive() throws Exception {
        File dir = new File(AppActions.RECORD_DIR);
        dir.mkdirs();
        // RECORD_DIR is emptied so local1.amr is the only file to upload; the assertions below
        // expect uploads to land in, and downloads to come from, the drive folder under the app's
        // files dir.
        for (File f : dir.listFiles()) f.delete();
        Files.write(new File(dir, "local1.amr").toPath(), "local".getBytes());
        save("local1");
        File drive = new File(ctx.getFilesDir(), "drive");
        drive.mkdirs();
        Files.write(new File(drive, "cloud1.amr").toPath(), "cloud".getBytes());

        // The property now names a stopped server, so the first sync fails and must show the
        // failure snackbar.
        serve(1).stop();
        ActivityController<CloudAccoutActivity> c = openCloud();
        CloudAccoutActivity a = c.get();
        signIn(c);
        a.findViewById(R.id.rl_syn).performClick();
        await(() -> snackbar(a) != null);
        assertEquals(a.getString(R.string.failure), snackbar(a).getText());

        // A new server on a new free port replaces the property; the posted report registers
        // cloud1 for the account, giving the next sync a remote record to import.
        serve(1);
        HttpClient.getInstance().post(server.getBaseUrl() + "/sync/data_report", "{\"CloudName\":\"" + EMAIL
                + "\",\"recordBeanList\":[{\"sessionId\":\"cloud1\",\"phoneNumber\":\"555\",\"recordTime\":2}]}");
        idleFor(2000); // the failure snackbar times out
        a.findViewById(R.id.rl_syn).performClick();
        // Waiting for the complete text, not just any snackbar, keeps an earlier snackbar from
        // ending the wait.
        await(() -> snackbar(a) != null && a.getString(R.string.complete).equals(snackbar(a).getText().toString()));
        assertEquals(a.getString(R.string.complete), snackbar(a).getText());
        // Both directions are checked: local1.amr reached the drive folder, cloud1.amr reached
        // RECORD_DIR, and the cloud1 record was imported with its phone number.
        assertEquals("local", new String(Files.readAllBytes(new File(drive, "local1.amr").toPath())));
        assertEquals("cloud", new String(Files.readAllBytes(new File(dir, "cloud1.amr").toPath())));
        RecordBean imported = RecordDatabaseManager.getInstance(ctx).getRecordBySessionId("cloud1");
        assertEquals("555", imported.phoneNumber);
        String list = cloudList();
        assertTrue(list, list.contains("\"local1\"") && list.contains("\"cloud1\""));
    }

    @Test
    public void syncImportsADriveRecordOnlyOnceItsAudioIsDownloaded() throws Exception {
        File dir = new File(AppActions.RECORD_DIR);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete(); // nothing to upload, so the download ends the sync
        File drive = new File(ctx.getFilesDir(), "drive");
        drive.mkdirs();
        Files.write(new File(drive, "cloud2.amr").toPath(), "cloud".getBytes());
        serve(1);
        // cloud2 is reported without a recordTime; its audio exists only in the drive folder.
        HttpClient.getInstance().post(server.getBaseUrl() + "/sync/data_report", "{\"CloudName\":\"" + EMAIL
                + "\",\"recordBeanList\":[{\"sessionId\":\"cloud2\",\"phoneNumber\":\"556\"}]}");
        ActivityController<CloudAccoutActivity> c = openCloud();
        signIn(c);
        c.get().findViewById(R.id.rl_syn).performClick();
        // One main-thread task at a time, each after the background work has had its turn.
        for (int i = 0; i < 100 && snackbar(c.get()) == null; i++) {
            // Each round gives background work 100 ms of real time and then runs a single
            // main-looper task, up to 100 rounds, so the record import has to follow the download
            // rather than run in one burst.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(c.get().getString(R.string.complete), snackbar(c.get()).getText());
        assertEquals("556", RecordDatabaseManager.getInstance(ctx).getRecordBySessionId("cloud2").phoneNumber);
    }

    @Test
    public void syncCompletesWhenTheServerKeepsNoListForTheAccount() throws Exception {
        // A bare server on a free port answers every path with {}, two bytes to match the declared
        // length, so the account has no record list.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        // The property points the app at the bare server; the finally block stops it because
        // tearDown only stops server.
        System.setProperty("callrecorder.server", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            ActivityController<CloudAccoutActivity> c = openCloud();
            signIn(c);
            c.get().findViewById(R.id.rl_syn).performClick();
            await(() -> snackbar(c.get()) != null);
            assertEquals(c.get().getString(R.string.complete), snackbar(c.get()).getText());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void autoBackupSwitchSetsAndCancelsAlarmWhoseReceiverReports() throws Exception {
        serve(1);
        save("b1");
        ActivityController<CloudAccoutActivity> c = openCloud();
        CloudAccoutActivity a = c.get();
        signIn(c);
        ImageView sw = a.findViewById(R.id.iv_cloud);
        sw.performClick();
        // The first click turns auto backup on: the switch shows the open drawable, and an
        // ELAPSED_REALTIME_WAKEUP alarm repeating every 900000 ms is scheduled whose intent
        // carries alarm_action.
        assertEquals(R.drawable.switch_btn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
        ShadowAlarmManager am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(900000, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("alarm_action", fired.getAction());

        // Broadcasting the alarm's own saved intent runs the receiver as the alarm would, and b1
        // must then appear in the server's list.
        ctx.sendBroadcast(fired);
        await(() -> cloudList().contains("\"b1\""));
        assertTrue(cloudList().contains("\"b1\""));

        // The second click turns it off again: the close drawable, no scheduled alarms, and
        // is_cloud stored as false.
        sw.performClick();
        assertEquals(R.drawable.switch_btn_close, shadowOf(sw.getDrawable()).getCreatedFromResId());
        assertTrue(am.getScheduledAlarms().isEmpty());
        // Passing true as the default means a false result can only come from a stored value.
        assertFalse(Preferences.getBoolean("is_cloud", true));
    }

    @Test
    public void wifiOnlySwitchHoldsBackupsOffWifi() throws Exception {
        serve(1);
        save("w1");
        ActivityController<CloudAccoutActivity> c = openCloud();
        CloudAccoutActivity a = c.get();
        signIn(c);
        ImageView sw = a.findViewById(R.id.iv_wifionly);
        sw.performClick();
        assertEquals(R.drawable.switch_btn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a mobile network with wifi-only on, a fired alarm must upload nothing; the fixed
        // sleep allows time for an upload that should not happen.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        fireAlarm();
        Thread.sleep(500);
        assertFalse(cloudList().contains("\"w1\""));

        // On wifi the same alarm uploads w1.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        fireAlarm();
        await(() -> cloudList().contains("\"w1\""));
        assertTrue(cloudList().contains("\"w1\""));

        sw.performClick();
        assertEquals(R.drawable.switch_btn_close, shadowOf(sw.getDrawable()).getCreatedFromResId());
        assertFalse(Preferences.getBoolean("is_wifionly", true));
    }

    private SyncServer serve(int latestVersion) throws Exception {
        // Port 0 lets the server pick a free port, and the property carries its base URL to the
        // app.
        server = SyncServer.start(0, latestVersion);
        System.setProperty("callrecorder.server", server.getBaseUrl());
        return server;
    }

    /** Opens Settings from the main screen's toolbar navigation icon, as the app does. */
    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, so the navigation icon is reached
        // without relying on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        return started(main, SettingsActivity.class).get();
    }

    private ActivityController<CloudAccoutActivity> openCloud() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.cloudaccount).performClick();
        return started(settings, CloudAccoutActivity.class);
    }

    /**
     * Drains the activity's started intents in order, skipping any that name another class or have
     * no component, and builds and sets up the first one for type; fails when none matches.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Taps the update row of a fresh Settings screen; returns the snackbar it shows, null if a dialog. */
    private TextView checkUpdate() throws Exception {
        // Counting the dialogs already shown lets only a new dialog end the wait, and a fresh
        // Settings screen keeps an earlier snackbar from being read.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_update).performClick();
        await(() -> snackbar(settings) != null || ShadowDialog.getShownDialogs().size() > dialogs);
        return snackbar(settings);
    }

    /** Plays the user in Google's sign-in screen: the account comes back as the activity resumes. */
    private void signIn(ActivityController<CloudAccoutActivity> c) {
        c.get().findViewById(R.id.rl_login).performClick();
        // The sign-in activity is started for a result; pausing before the result arrives and
        // resuming after it mirrors returning from that activity.
        Intent signIn = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        shadowOf(c.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, EMAIL));
        c.resume();
    }

    private void save(String sessionId) {
        RecordBean record = new RecordBean();
        record.sessionId = sessionId;
        record.phoneNumber = "123";
        record.recordTime = System.currentTimeMillis();
        RecordDatabaseManager.getInstance(ctx).saveRecordData(record);
    }

    private void fireAlarm() {
        // An explicit intent to AlarmReciver with alarm_action, followed by idling the looper so
        // the receiver runs before the caller goes on.
        ctx.sendBroadcast(new Intent(ctx, AlarmReciver.class).setAction("alarm_action"));
        idle();
    }

    /**
     * Reads the server's list for the account; a checked exception is rethrown as AssertionError
     * so the lambdas given to await can call this.
     */
    private String cloudList() {
        try {
            return HttpClient.getInstance().request(server.getBaseUrl() + "/sync/data_get?CloudName=" + EMAIL);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static NetworkInfo network(int type) {
        // Builds a connected NetworkInfo of the given type for the shadow ConnectivityManager to
        // report as active.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static TextView snackbar(Activity a) {
        // Null when no snackbar is in the activity's view tree, which is how callers tell a
        // snackbar from a dialog or nothing yet.
        return a.findViewById(R.id.snackbar_text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background work and the main looper run until the condition holds, at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background threads and advances the looper 20
        // ms so posted callbacks and snackbar timeouts run; on timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(20);
        }
    }
}
