/*
 * Builds a CustomDialog-style dialog whose content is layout_show_upload_dialog, inflated once in
 * the constructor. It sets no listeners and offers no setters, so showing and dismissing it is
 * left to whoever creates it.
 */
package com.drabeto.callrecorder.modules.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.call.record.R;

/**
 * 显示上传对话框
 */

public class UploadDialog extends Dialog {


    public UploadDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_show_upload_dialog, null);


        super.setContentView(contentView);
    }


}
