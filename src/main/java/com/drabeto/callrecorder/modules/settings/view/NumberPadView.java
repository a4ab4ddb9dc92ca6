package com.drabeto.callrecorder.modules.settings.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;

/**
 * The PIN pad of layout_number_pad: digit keys 0-9, delete, cancel (onFinish) and a dot for each
 * digit typed. The caller adds the view from inflateView to its own layout.
 */
public class NumberPadView extends PwdView_New {
    private static final int[] KEY_IDS = {R.id.btn_pad_0, R.id.btn_pad_1, R.id.btn_pad_2,
            R.id.btn_pad_3, R.id.btn_pad_4, R.id.btn_pad_5, R.id.btn_pad_6, R.id.btn_pad_7,
            R.id.btn_pad_8, R.id.btn_pad_9, R.id.btn_pad_delete, R.id.btn_pad_cancel};

    private TextView dotsText;

    public static NumberPadView create() {
        return new NumberPadView();
    }

    /**
     * Inflated with the application context, since create takes none. The pad spans its parent's
     * width.
     */
    public View inflateView() {
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_number_pad, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dotsText = (TextView) view.findViewById(R.id.tv_pad_dots);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_pad_delete) {
                    delete();
                } else if (v.getId() == R.id.btn_pad_cancel) {
                    callback.onFinish();
                } else {
                    // A digit key's text is its digit.
                    input(((TextView) v).getText().toString());
                }
            }
        };
        for (int id : KEY_IDS) {
            view.findViewById(id).setOnClickListener(keyListener);
        }
        return view;
    }

    @Override
    protected void showCount(int count) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append('\u25CF');
        }
        dotsText.setText(dots);
    }
}
