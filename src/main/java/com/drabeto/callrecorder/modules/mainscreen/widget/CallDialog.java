/*
 * Shows a confirmation dialog built from the dialog_call layout with the CustomDialog style. The
 * close button only dismisses it, while the confirm button dismisses it and then calls the
 * OnConfirmListener given to setListener, if one is set.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.call.record.R;

public class CallDialog extends Dialog {

    private OnConfirmListener listener;

    public CallDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_call, null);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallDialog.this.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. When no listener is set,
                // confirm behaves like close.
                CallDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Runs from the constructor, so the content is in place before any show call.
        super.setContentView(view);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
