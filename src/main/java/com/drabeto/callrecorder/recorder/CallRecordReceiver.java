package com.drabeto.callrecorder.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drabeto.callrecorder.database.ContactBean;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.activity.RecordFinishActivity;
import com.drabeto.callrecorder.utils.AppActions;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.Preferences;

import java.io.File;
import java.util.UUID;

/**
 * Records calls from the phone-state broadcasts: the number comes with NEW_OUTGOING_CALL or
 * RINGING, recording starts at OFFHOOK and the record is saved at IDLE. A new receiver object
 * handles each broadcast, so the call's state is kept in static fields.
 */
public class CallRecordReceiver extends BroadcastReceiver {

    private static MediaRecorder recorder;
    private static String phoneNumber;
    // 0 outgoing, 1 incoming, as in RecordBean.recordType
    private static int recordType;
    private static String sessionId;
    private static long startTime;
    private static boolean isRecording;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            recordType = 0;
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            recordType = 1;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            startRecording();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            stopRecording(context);
        }
    }

    /**
     * Records only the directions "RECORDING_OPTION_TYPE" allows: 0 all calls, 1 incoming only,
     * 2 outgoing only. A second OFFHOOK during the same call keeps the running recording.
     */
    private static void startRecording() {
        if (isRecording) {
            return;
        }
        int option = Preferences.getInt("RECORDING_OPTION_TYPE", 0);
        if ((option == 1 && recordType != 1) || (option == 2 && recordType != 0)) {
            return;
        }
        int source;
        switch (Preferences.getInt("audio_source_type", 0)) {
            case 1:
                source = MediaRecorder.AudioSource.VOICE_UPLINK;
                break;
            case 2:
                source = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                break;
            default:
                source = MediaRecorder.AudioSource.VOICE_CALL;
                break;
        }
        sessionId = UUID.randomUUID().toString();
        File dir = new File(AppActions.RECORD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(source);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(AppActions.RECORD_DIR + sessionId + ".amr");
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            isRecording = true;
        } catch (Exception e) {
            // A failed start records nothing.
            AppLogger.logError(e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Saves the record and opens the after-call screen for it. A failing stop leaves an unusable
     * file, so nothing is saved then.
     */
    private static void stopRecording(Context context) {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        long interval = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            AppLogger.logError(e);
            return;
        } finally {
            recorder.release();
            recorder = null;
        }

        ContactBean contact = getContact(context, phoneNumber);
        RecordBean bean = new RecordBean();
        bean.sessionId = sessionId;
        bean.phoneNumber = phoneNumber;
        bean.contactName = contact.contactName;
        bean.contactId = contact.contactId;
        bean.contactDrawableUri = contact.contactDrawableUri;
        bean.recordType = recordType;
        bean.isFeatured = 0;
        bean.recordTime = startTime;
        bean.recordInterval = interval;
        RecordDatabaseManager.getInstance(context).saveRecordData(bean);
        Preferences.putBoolean("is_recording_data_updated", true);

        Intent intent = new Intent(context, RecordFinishActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The contact saved under this number. Fields stay empty strings when there is no number, no
     * match, or no permission to read contacts.
     */
    private static ContactBean getContact(Context context, String number) {
        ContactBean contact = new ContactBean();
        if (TextUtils.isEmpty(number)) {
            return contact;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getString(0) != null) {
                    contact.contactId = cursor.getString(0);
                }
                if (cursor.getString(1) != null) {
                    contact.contactName = cursor.getString(1);
                }
                if (cursor.getString(2) != null) {
                    contact.contactDrawableUri = cursor.getString(2);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }
}
