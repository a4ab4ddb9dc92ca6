/*
 * Builds a CustomDialog-style dialog for entering a password. The constructor inflates
 * layout_new_files with an input field, an OK button and a close icon, and installs it through
 * super.setContentView. The public setContentView overrides do nothing, so that view cannot be
 * replaced. A caller sets an OK listener and, inside it, reads the typed text with getPassword.
 * The close icon dismisses without calling that listener.
 */
package com.drabeto.callrecorder.modules.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.call.record.R;

public class PasswordDialog extends Dialog {


    /**
     * btn确定
     */
    private TextView btn_ok;

    /**
     * 密码输入框
     */
    private EditText et_passchange;


    public PasswordDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_new_files, null);
        btn_ok = ((TextView) contentView.findViewById(R.id.btn_ok));
        et_passchange = ((EditText) contentView.findViewById(R.id.et_password));
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordDialog.this.dismiss();
            }
        });

        super.setContentView(contentView);
    }

    /**
     * 获取输入密码
     */
    public String getPassword() {
        // Returns the field's current text, which may be empty. It returns null only when the
        // layout has no et_password view, since findViewById then gives null.
        if (et_passchange != null) {

            return et_passchange.getText().toString();
        }
        return null;
    }


    /**
     * 设置确定按钮监听
     */
    public void setOkListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    /**
     * Left empty so later calls cannot swap out the password layout installed in initView.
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
