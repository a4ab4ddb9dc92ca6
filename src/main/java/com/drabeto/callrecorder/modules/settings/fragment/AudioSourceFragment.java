package com.drabeto.callrecorder.modules.settings.fragment;

import com.call.record.R;

/**
 * 录音来源: 0 communication, 1 own voice, 2 opponent, stored under "audio_source_type".
 */
public class AudioSourceFragment extends ChoiceFragment {

    public AudioSourceFragment() {
        super("audio_source_type", R.string.communication, R.string.own_voice, R.string.opponent);
    }
}
