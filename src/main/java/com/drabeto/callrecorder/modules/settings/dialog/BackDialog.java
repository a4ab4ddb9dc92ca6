/*
 * Builds a dialog in the CustomDialog style that shows a message, an OK button and a close icon.
 * The constructor inflates layout_back_dialog once and installs it through super.setContentView.
 * The public setContentView overrides do nothing, so that view cannot be replaced. Callers set the
 * text with setMessage and the action with setOkListener. The close icon always dismisses, while
 * OK does only what the given listener does.
 */
package com.drabeto.callrecorder.modules.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.record.R;

public class BackDialog extends Dialog {


    /**
     * btn确定
     */
    private TextView btn_ok;

    private TextView tv_message;

    public BackDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_back_dialog, null);
        btn_ok = ((TextView) contentView.findViewById(R.id.btn_ok));
        tv_message = ((TextView) contentView.findViewById(R.id.tv_message));
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackDialog.this.dismiss();
            }
        });

        super.setContentView(contentView);
    }

    public void setMessage(String message) {
        // A null or empty message is ignored, so the layout's own text stays.
        if (TextUtils.isEmpty(message) || tv_message == null) return;
        tv_message.setText(message);
    }

    /**
     * 设置确定按钮监听
     */
    public void setOkListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    /**
     * These overrides are left empty so the view installed in initView stays the dialog's only
     * content.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }
}
