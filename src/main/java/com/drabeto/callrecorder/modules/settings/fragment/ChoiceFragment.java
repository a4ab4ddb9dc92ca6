package com.drabeto.callrecorder.modules.settings.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.call.record.R;
import com.drabeto.callrecorder.utils.Preferences;

/**
 * Three radio choices for one int preference: choice i stands for value i. The stored value is
 * shown checked, and a new choice is stored at once.
 */
abstract class ChoiceFragment extends Fragment {
    private final String key;
    private final int[] labels;

    ChoiceFragment(String key, int... labels) {
        this.key = key;
        this.labels = labels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = (RadioGroup) inflater.inflate(R.layout.fragment_choice, container, false);
        int stored = Preferences.getInt(key, 0);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            button.setText(labels[i]);
            button.setChecked(i == stored);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Preferences.putInt(key, radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
            }
        });
        return group;
    }
}
