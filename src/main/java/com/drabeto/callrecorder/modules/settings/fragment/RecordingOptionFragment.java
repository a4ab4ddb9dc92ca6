package com.drabeto.callrecorder.modules.settings.fragment;

import com.call.record.R;

/**
 * 录音选项: 0 all calls, 1 incoming calls, 2 outgoing calls, stored under "RECORDING_OPTION_TYPE".
 */
public class RecordingOptionFragment extends ChoiceFragment {

    public RecordingOptionFragment() {
        super("RECORDING_OPTION_TYPE", R.string.all_calls, R.string.incalls, R.string.outcalls);
    }
}
