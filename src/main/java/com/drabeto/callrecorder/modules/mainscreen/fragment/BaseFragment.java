package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.support.v4.app.Fragment;

import com.drabeto.callrecorder.database.RecordDataChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The record list fragments. While started, each receives RecordDataChangeEvent on the main
 * thread through onDataEvent and reloads its list there.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(RecordDataChangeEvent event) {
    }
}
