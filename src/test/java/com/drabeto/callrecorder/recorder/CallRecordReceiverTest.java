/*
 * Robolectric tests that play whole phone calls through CallRecordReceiver and check the database
 * record, the recording file and the after-call screen. incomingCall sends RINGING with the
 * number, then OFFHOOK, moves the main looper's clock forward by the call's length and sends IDLE,
 * idling the looper so that the receiver's work gets done. It reads the receiver's static recorder
 * by reflection to learn the output file, and records reads the stored calls back through
 * RecordDatabaseManager. setUp opens a new database and resets the receiver's static isRecording
 * flag, because statics outlive a test. RecordFinishActivity is built from the intent the receiver
 * started, and built again before each action, because play and delete finish it.
 */
package com.drabeto.callrecorder.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.FreshDatabase;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.RecordFinishActivity;
import com.drabeto.callrecorder.utils.Preferences;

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
import java.util.List;

/**
 * Calls arrive as the system's phone-state broadcasts to the manifest's receiver; the after-call
 * screen is started from the intent the recorder sends.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the recorder's System.currentTimeMillis follows the looper clock.
@Config(instrumentedPackages = "com.drabeto.callrecorder.recorder")
public class CallRecordReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        FreshDatabase.open();
        ReflectionHelpers.setStaticField(CallRecordReceiver.class, "isRecording", false);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void incomingCallIsRecordedOnlyWhenTheOptionAllowsIt() {
        // Option 0 records incoming calls; the 65 seconds only have to pass on the looper clock
        // between OFFHOOK and IDLE.
        Preferences.putInt("RECORDING_OPTION_TYPE", 0);
        String file = incomingCall("5550100", 65);
        // records(1) holds this incoming call; after the second call, which is not recorded,
        // records(0) still holds only this one.
        List<RecordBean> incoming = records(1);
        assertEquals(1, incoming.size());
        RecordBean record = incoming.get(0);
        assertEquals("5550100", record.phoneNumber);
        // The recording file is named after the record's sessionId plus .amr, and the same
        // sessionId reaches the after-call screen as an extra.
        assertTrue(file, file.endsWith("/" + record.sessionId + ".amr"));
        assertTrue(Preferences.getBoolean("is_recording_data_updated", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(record.sessionId, next.getStringExtra("sessionId"));

        // 2: outgoing calls only
        Preferences.putInt("RECORDING_OPTION_TYPE", 2);
        // incomingCall gives null only when the receiver's static recorder is null after OFFHOOK,
        // so no recording started for this call.
        assertNull(incomingCall("5550101", 65));
        assertEquals(1, records(0).size());
        // The unrecorded call gives neither a record nor an after-call screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterCallScreenShowsTheCallAndDeletesIt() {
        // No option is set here, so the default of new preferences applies and the call is
        // recorded; 3683 seconds is 61 × 60 + 23, which is shown as 61:23.
        incomingCall("5550104", 3683);
        Intent next = shadowOf(app).getNextStartedActivity();
        String sessionId = next.getStringExtra("sessionId");
        RecordFinishActivity screen = Robolectric.buildActivity(RecordFinishActivity.class, next).setup().get();
        // With no name stored, the name field shows the phone number.
        assertEquals("5550104", text(screen, R.id.tv_record_name));
        assertEquals("61:23", text(screen, R.id.tv_record_time)); // an hour and more, in minutes

        RecordDatabaseManager.getInstance(app).updateNameData(sessionId, "Ann");
        // A new screen is built so that the name stored just before is read during its setup.
        screen = Robolectric.buildActivity(RecordFinishActivity.class, next).setup().get();
        assertEquals("Ann", text(screen, R.id.tv_record_name));
        // Play opens the record list in MainActivity and finishes the screen, so each later action
        // needs a new screen built from the same intent.
        screen.findViewById(R.id.play_layout).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(RecordFinishActivity.class, next).setup().get();
        screen.findViewById(R.id.callback_layout).performClick();
        // Calling back asks first in a dialog; the ACTION_CALL intent with the tel: number starts
        // only after confirm_btn is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // Action and data are joined into one string so that a failure shows both.
        assertEquals(Intent.ACTION_CALL + " tel:5550104", call.getAction() + " " + call.getData());

        screen = Robolectric.buildActivity(RecordFinishActivity.class, next).setup().get();
        screen.findViewById(R.id.delete_layout).performClick();
        // Delete also asks for confirmation first, then removes the record, leaving records(0)
        // empty, and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(records(0).isEmpty());
        assertTrue(screen.isFinishing());
    }

    /**
     * RINGING, OFFHOOK, the call's seconds, IDLE. Returns the recorder's output file, or null when the call was
     * not recorded.
     */
    private String incomingCall(String number, int seconds) {
        // Only RINGING carries the number; OFFHOOK then marks the call as answered.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // Idling runs the work the broadcasts queued, so the static recorder is read only after
        // the receiver has dealt with OFFHOOK.
        shadowOf(Looper.getMainLooper()).idle();
        // Read while the call is still in progress, between OFFHOOK and IDLE; the MediaRecorder
        // shadow keeps the output path that was set on it.
        MediaRecorder recorder = ReflectionHelpers.getStaticField(CallRecordReceiver.class, "recorder");
        String file = recorder == null ? null : shadowOf(recorder).getOutputPath();
        // idleFor moves the looper clock forward by the call's length, and the recorder's time
        // follows that clock, so the recorded length matches seconds, as 61:23 shows for 3683.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // Idling after IDLE lets the record be stored and the after-call screen be started before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private static Intent phoneState(String state) {
        // sendBroadcast with this action reaches the receiver registered for phone-state changes,
        // and the state extra picks the step of the call.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private List<RecordBean> records(int type) {
        // Returns the stored records of one type; type 1 held the incoming call, and type 0 listed
        // it too and is empty once the call is deleted.
        return RecordDatabaseManager.getInstance(app).getCachedRecordData(-1, type);
    }

    private static String text(RecordFinishActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
