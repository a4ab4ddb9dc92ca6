/*
 * Asks for confirmation through the dialog_delete layout with the CustomDialog style. The close
 * icon just dismisses the dialog. The confirm button dismisses it and then notifies the
 * OnConfirmListener registered through setListener, when there is one.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.call.record.R;

public class DeleteDialog extends Dialog {

    private OnConfirmListener listener;
    
    public DeleteDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }
    
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }
    
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog.this.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes first, so the listener's work runs with the dialog already gone. A
                // null listener makes confirming identical to closing.
                DeleteDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Called during construction, so the dialog's content is ready before it is shown.
        super.setContentView(view);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
