/*
 * Shows one of two audio settings fragments in a frame layout below a toolbar that has a back
 * icon. The "audioset" intent extra picks the fragment.
 */
package com.drabeto.callrecorder.modules.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.FrameLayout;

import com.call.record.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.fragment.AudioSourceFragment;
import com.drabeto.callrecorder.modules.settings.fragment.RecordingOptionFragment;

/**
 * 描述:音频设置
 */
public class AudioSetActivity extends BaseActivity {
    /**
     * Only assigned in onCreate and used there to set the title and navigation icon.
     */
    private Toolbar toolbar;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_set);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.audio_set));
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);
        // Kept as a field, but showFragment adds fragments by the container id rather than through
        // this reference.
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    /**
     * Runs only on a first creation, so exactly one fragment sits in the container.
     */
    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A missing extra reads as 0 and gives the audio source screen. Any other value, for
        // example 1 or -1, gives the recording option screen.
        int type=getIntent().getIntExtra("audioset",0);
        if (type==0) {
            fragmentTransaction.add(R.id.framelayout,new AudioSourceFragment());
        } else {
            fragmentTransaction.add(R.id.framelayout,new RecordingOptionFragment());
        }

        // commit schedules the add on the main thread, so the fragment is not attached yet when
        // onCreate returns.
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
}
