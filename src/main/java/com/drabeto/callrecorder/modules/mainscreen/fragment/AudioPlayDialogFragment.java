/*
 * Plays one recorded call in a dialog anchored at the bottom of the screen, and lets the user
 * pause, seek, mark the record as favorite, call the number back or delete the record. newInstance
 * packs the record's fields into the arguments Bundle, and onCreate unpacks them and creates the
 * MediaPlayer. onCreateView fills the labels and wires the buttons, and onResume loads the .amr
 * file through playRecord. onPrepared then starts playback, and the 100 ms updateTimeTask loop
 * keeps the time labels and the seek bar in step. Favorite and delete changes are written through
 * RecordDatabaseManager and announced with a RecordDataChangeEvent on the default EventBus.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppActions;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDataChangeEvent;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.widget.CallDialog;
import com.drabeto.callrecorder.modules.mainscreen.widget.DeleteDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioPlayDialogFragment extends DialogFragment
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created in onCreate and released in onDestroy. In between it moves through reset, prepare,
     * start, pause and stop as the lifecycle and the buttons drive it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Handler to update UI timer, progress bar etc,.
     */
    private Handler handler = new Handler();

    private SeekBar seekBar;
    private TextView currentDurationText;
    private TextView totalDurationText;
    private ImageButton playButton;

    private SimpleDateFormat dateFormat;
    private View rootView;
    /**
     * Key for both the audio file name in playRecord and the database row that the favorite toggle
     * and deleteRecord update.
     */
    private String sessionId;
    /**
     * Shown as the total time until updateTimeTask replaces it with the player's own duration. The
     * same CommonUtils.formatTime is used for both.
     */
    private long interval;
    private String phoneNumber;
    private String contactName;
    private long recordTime;
    /**
     * 0 shows the favorite-off icon and any other value shows the favorite-on icon. A tap flips it
     * between 0 and 1.
     */
    private int favorite;
    /**
     * Only 1 selects incallDrawable; every other value gets outcallDrawable.
     */
    private int recordType;

    private Drawable playDrawable;
    private Drawable stopDrawable;
    private Drawable favoriteOnDrawable;
    private Drawable favoriteOffDrawable;
    private Drawable incallDrawable;
    private Drawable outcallDrawable;

    private ImageView favoriteIcon;
    private ImageView typeIcon;


    /**
     * Copies the record's fields into the arguments Bundle instead of holding the RecordBean. This
     * way the values survive when the framework recreates the fragment through its no-argument
     * constructor and restores the arguments.
     */
    public static AudioPlayDialogFragment newInstance(RecordBean record) {
        AudioPlayDialogFragment fragment = new AudioPlayDialogFragment();
        Bundle args = new Bundle();
        args.putString("sessionid", record.sessionId);
        args.putLong("interval", record.recordInterval);
        args.putLong("recordTime", record.recordTime);
        args.putString("phonenumber", record.phoneNumber);
        args.putString("contactDrawabel", record.phoneNumber);
        args.putString("contactname", record.contactName);
        args.putInt("isFavorite", record.isFeatured);
        args.putInt("type", record.recordType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run in onCreate, before the dialog is built, for the style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFragmentTheme);


        // These reads assume the arguments Bundle set by newInstance, so create the fragment
        // through newInstance.
        sessionId = getArguments().getString("sessionid");
        interval = getArguments().getLong("interval");
        recordTime = getArguments().getLong("recordTime");
        phoneNumber = getArguments().getString("phonenumber");
        contactName = getArguments().getString("contactname");
        favorite = getArguments().getInt("isFavorite");
        recordType = getArguments().getInt("type");


        // Locale.ENGLISH keeps the formatted digits in Latin form whatever the device language;
        // the time zone is the device default.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

        // One player serves the whole dialog; playRecord reuses it through reset() instead of
        // creating a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this); // 播放完毕监听
        mediaPlayer.setOnPreparedListener(this);

        // Loaded once here and swapped onto the play button and the icons as the state changes.
        playDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.play_btn_b);
        stopDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.stop_btn_b_active);
        favoriteOnDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.star_ico_y);
        favoriteOffDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.star_ico_orange);
        incallDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.incall_ico);
        outcallDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.outcall_ico);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audioplay, container);

        // Anchors the dialog window at the bottom centre of the screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);


        TextView phoneText = (TextView) rootView.findViewById(R.id.record_phone_text);
        TextView contactNameText = (TextView) rootView.findViewById(R.id.record_contact_text);

        // With a known contact, the name goes on the contact line and the number on the phone
        // line. Without one, the phone line shows the unknown_number text and the number moves to
        // the contact line.
        if (!TextUtils.isEmpty(contactName)) {
            phoneText.setText(phoneNumber);
            contactNameText.setText(contactName);
        } else {
            phoneText.setText(AppContext.getContext().getText(R.string.unknown_number));
            contactNameText.setText(phoneNumber);
        }

        TextView recordIntervalText = (TextView) rootView.findViewById(R.id.record_interval_text);
        // Date reads recordTime as epoch milliseconds; the pattern prints year/month/day
        // hour:minute.
        recordIntervalText.setText(dateFormat.format(new Date(recordTime)));


        seekBar = (SeekBar) rootView.findViewById(R.id.play_song_seekbar);
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#50339dff"), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.parseColor("#349dff"), PorterDuff.Mode.SRC_IN);
        // The fragment listens to its own seek bar so that dragging can pause the updateTimeTask
        // loop and start it again.
        seekBar.setOnSeekBarChangeListener(this);

        typeIcon = (ImageView) rootView.findViewById(R.id.record_type_ico);
        if (recordType == 1) {
            typeIcon.setImageDrawable(incallDrawable);
        } else {
            typeIcon.setImageDrawable(outcallDrawable);
        }

        // Timer display
        currentDurationText = (TextView) rootView.findViewById(R.id.current_duration);
        totalDurationText = (TextView) rootView.findViewById(R.id.total_duration);
        // Initial value taken from the stored record; updateTimeTask overwrites it with
        // mediaPlayer.getDuration() once playback runs.
        totalDurationText.setText(CommonUtils.formatTime(interval));

        // Buttons
        playButton = (ImageButton) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles on the player's own state. A playing player is paused and the button
                    // shows the play image; otherwise start() resumes from the current position
                    // and the progress loop is queued again.
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            playButton.setImageDrawable(playDrawable);
                        }
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            scheduleProgressUpdate();
                            playButton.setImageDrawable(stopDrawable);
                        } else {
                            playRecord();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed, and because the image change follows the player
                    // call, the button keeps its previous image.
                    e.printStackTrace();
                }
            }
        });

        // Callback and delete each open a confirmation dialog first; close dismisses at once.
        RelativeLayout callback = (RelativeLayout) rootView.findViewById(R.id.callback_layout);
        RelativeLayout delete = (RelativeLayout) rootView.findViewById(R.id.delete_layout);
        Button close = (Button) rootView.findViewById(R.id.close_button);
        callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallbackDialog();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        favoriteIcon = (ImageView) rootView.findViewById(R.id.favorite_ico);
        if (favorite == 0) {
            favoriteIcon.setImageDrawable(favoriteOffDrawable);
        } else {
            favoriteIcon.setImageDrawable(favoriteOnDrawable);
        }

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon, database row and local field are all updated together, so a second tap
                // reverses the first: favorite 0 writes 1 and sets the field to 1, and the next
                // tap writes 0.
                if (favorite == 0) {
                    favoriteIcon.setImageDrawable(favoriteOnDrawable);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).updateFavoriteData(sessionId, 1);
                    favorite = 1;
                } else {
                    favoriteIcon.setImageDrawable(favoriteOffDrawable);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).updateFavoriteData(sessionId, 0);
                    favorite = 0;
                }
                // Posted on every toggle so that list screens can reload and pick up the new
                // favorite state.
                EventBus.getDefault().post(new RecordDataChangeEvent());
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(true);
        // Reloads the file each time the dialog returns to the foreground, because onPause stopped
        // the player and a stopped MediaPlayer must be reset and prepared again before it can
        // start.
        playRecord();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                // Puts the player in the Stopped state; the next playRecord resets it before
                // reuse.
                mediaPlayer.stop();
            }
            // Stops the self-reposting loop so it no longer reads the player or updates views
            // while the dialog is paused.
            handler.removeCallbacks(updateTimeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's decoder and audio resources; onCreate makes a new player.
        mediaPlayer.release();
    }

    /**
     * Resets the player, opens RECORD_DIR + sessionId + ".amr" (session id "abc" gives RECORD_DIR
     * + "abc.amr") and prepares it synchronously. It does not call start; playback begins in
     * onPrepared. A failure is printed and leaves the player unprepared.
     */
    public void playRecord() {
        AppLogger.log("playRecord");
        AppLogger.log("path" + AppActions.RECORD_DIR + getArguments().getString("sessionid") + ".amr");

        FileInputStream fis = null;
        try {
            // reset() returns the player to the Idle state from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            File file = new File(AppActions.RECORD_DIR + getArguments().getString("sessionid") + ".amr");
            fis = new FileInputStream(file);

            // The player duplicates the file descriptor, so the stream can be closed in finally
            // once setDataSource has returned.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update timer on seekbar
     */

    public void scheduleProgressUpdate() {
        // Queues one run of updateTimeTask after 100 ms, and the task then re-posts itself.
        // onStopTrackingTouch clears pending runs before calling this, so it ends with a single
        // queued run.
        handler.postDelayed(updateTimeTask, 100);

    }

    /**
     * Updates the time labels and the seek bar every 100 ms
     */
    private Runnable updateTimeTask = new Runnable() {
        // Re-posts itself every 100 ms, about ten ticks a second, until removeCallbacks runs in
        // onPause, onCompletion or one of the seek-bar touch handlers.
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            AppLogger.log("mUpdateTimeTask" + totalDuration);
            AppLogger.log("mUpdateTimeTask" + currentDuration);

            // Displaying Total Duration time
            totalDurationText.setText(CommonUtils.formatTime(totalDuration));
            // Displaying time completed playing
            currentDurationText.setText(CommonUtils.formatTime(currentDuration));

            // Updating progress bar
            int progress = CommonUtils.getProgressPercentage(currentDuration, totalDuration);
            // onPrepared sets the seek bar maximum to 100, and the value from
            // getProgressPercentage is applied to that range unchanged.
            seekBar.setProgress(progress);

            // Run again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the loop first so that a late tick cannot overwrite the labels and seek bar being
        // reset here.
        handler.removeCallbacks(updateTimeTask);
        currentDurationText.setText(CommonUtils.formatTime(0L));
        playButton.setImageDrawable(playDrawable);
        // Rewinds to the start. The player is no longer playing, so the next play press takes the
        // start() branch and begins from 0.
        mediaPlayer.seekTo(0);
        seekBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop while the user drags, so ticks do not move the thumb under the user's
        // finger.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared again before rescheduling, so the seek ends with one pending run of the loop.
        handler.removeCallbacks(updateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        // Converts the thumb position, on its 0–100 range, to a player position through
        // CommonUtils, using the player's total duration.
        int currentPosition = CommonUtils.progressToPosition(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        scheduleProgressUpdate();

    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        AppLogger.log("onPrepared");

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.5f, 1.5f);
        mediaPlayer.start();
        // The seek bar is set back to 0 and given a 0–100 range before the loop starts writing
        // progress values.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        scheduleProgressUpdate();
        // Shows the stop image because playback is now running; onClick and onCompletion switch it
        // back.
        playButton.setImageDrawable(stopDrawable);
    }


    /**
     * The confirm listener is set after show(); callNumber runs only when the user confirms.
     */
    private void showCallbackDialog() {
        CallDialog dialog = new CallDialog(getActivity());
        // Sizes the dialog window to 300 × 180 dp, converted to pixels for the current screen.
        dialog.getWindow().setLayout(CommonUtils.dpToPx(AppContext.getContext(), 300f), CommonUtils.dpToPx(AppContext.getContext(), 180f));
        dialog.show();
        dialog.setListener(new CallDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                callNumber();
            }
        });
    }

    private void showDeleteDialog() {
        // Uses the same 300 × 180 dp confirmation pattern as the callback dialog; confirming runs
        // deleteRecord.
        DeleteDialog dialog = new DeleteDialog(getActivity());
        dialog.getWindow().setLayout(CommonUtils.dpToPx(AppContext.getContext(), 300f), CommonUtils.dpToPx(AppContext.getContext(), 180f));
        dialog.show();
        dialog.setListener(new DeleteDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteRecord();
            }
        });
    }


    /**
     * 打电话
     */
    private void callNumber() {
        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission. The dialog closes afterwards.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
        dismiss();
    }


    private void deleteRecord() {
        // Removes the database row for this session. dismiss() then takes the dialog through
        // onPause, which stops playback, and the event lets list screens reload without the
        // record.
        RecordDatabaseManager.getInstance(AppContext.getContext()).removeRecordBySessionId(sessionId);
        dismiss();
        EventBus.getDefault().post(new RecordDataChangeEvent());
    }
}
