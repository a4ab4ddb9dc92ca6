/*
 * Shows a summary card for one finished recording, found through the "sessionId" extra: the
 * contact name or number, a call-direction avatar and icon, the formatted duration and, when
 * available, the contact photo loaded with Picasso. Play and favorite both hand over to
 * MainActivity, while call-back and delete each go through a confirmation dialog. The close button
 * or the empty area around the card dismisses it. A floating ad is requested in onCreate and
 * placed in adContainer when it arrives. The sessionId and phoneNumber fields link the setup in
 * onCreate to the later call and delete actions.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDataChangeEvent;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.widget.AvatarTransform;
import com.drabeto.callrecorder.modules.mainscreen.widget.CallDialog;
import com.drabeto.callrecorder.modules.mainscreen.widget.DeleteDialog;
import com.solidunion.audience.unionsdk.listener.AdCloseListener;
import com.solidunion.audience.unionsdk.listener.AdLoadListener;
import com.solidunion.audience.unionsdk.UnionSdk;
import com.solidunion.audience.unionsdk.core.HybridAd;
import com.solidunion.audience.unionsdk.core.HybridPlacement;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.greenrobot.eventbus.EventBus;

public class RecordFinishActivity extends BaseActivity {
    /**
     * Taken from the loaded record and read later by callPhoneNumber to build the tel: URI; it
     * stays unset when no record was found.
     */
    private String phoneNumber;
    /**
     * Key for both the record lookup in onCreate and the removal in deleteRecord.
     */
    private String sessionId;

    private RelativeLayout adContainer;
    /**
     * Loaded once from the application context in onCreate. Each avatar is both the image set
     * straight away for its call direction and the Picasso error image, and each icon is drawn
     * left of the duration text.
     */
    private Drawable incallAvatar, outcallAvatar, incallIcon, outcallIcon;

    /**
     * 初始化
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("sessionId");
        // finish() only asks for the activity to close and onCreate keeps running, which is why
        // the view fill-in further down checks recordBean again instead of assuming it exists.
        if (TextUtils.isEmpty(sessionId)) {
            finish();
        }
        RecordBean recordBean = RecordDatabaseManager.getInstance(this).getRecordBySessionId(sessionId);
        if (recordBean == null) {
            finish();
        }
        //初始化view
        setContentView(R.layout.activity_record_finish);
        LinearLayout playBtn = (LinearLayout) findViewById(R.id.play_layout);
        LinearLayout callbackBtn = (LinearLayout) findViewById(R.id.callback_layout);
        LinearLayout deleteBtn = (LinearLayout) findViewById(R.id.delete_layout);
        LinearLayout favoriteBtn = (LinearLayout) findViewById(R.id.favorite_layout);
        ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
        RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        ImageView photoIV = (ImageView) findViewById(R.id.record_avatar);
        // Play and favorite act the same way: with FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already
        // in the task is brought forward and the activities above it are closed, then this screen
        // finishes.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordFinishActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        callbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallDialog();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordFinishActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Taps on the empty area around the card close the screen, just as the close button does.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        incallAvatar = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.incall_avatar_img);
        outcallAvatar = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.outcall_avatar_img);
        incallIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.incall_ico);
        outcallIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.outcall_ico);
        TextView nameNV = (TextView) findViewById(R.id.tv_record_name);
        TextView durationNV = (TextView) findViewById(R.id.tv_record_time);
        if (recordBean != null) {
            phoneNumber = recordBean.phoneNumber;
            // An empty or missing contact name falls back to the raw phone number, so a call to an
            // unsaved number shows the number itself as the title.
            if (!TextUtils.isEmpty(recordBean.contactName)) {
                nameNV.setText(recordBean.contactName);
            } else {
                nameNV.setText(recordBean.phoneNumber);
            }
            // recordType 0 为去电，1 为来电
            if (recordBean.recordType == 0) {
                photoIV.setImageDrawable(outcallAvatar);
                durationNV.setCompoundDrawablesWithIntrinsicBounds(outcallIcon, null, null, null);
            } else if (recordBean.recordType == 1) {
                photoIV.setImageDrawable(incallAvatar);
                durationNV.setCompoundDrawablesWithIntrinsicBounds(incallIcon, null, null, null);
            }
            // The contact photo is fetched only when the record carries a URI, with
            // AvatarTransform applied to the result; for a recordType other than 0 or 1 no error
            // image is set.
            if (!TextUtils.isEmpty(recordBean.contactDrawableUri)) {
                RequestCreator rc = Picasso.with(AppContext.getContext())
                        .load(Uri.parse(recordBean.contactDrawableUri))
                        .transform(new AvatarTransform());
                rc.into(photoIV);

                if (recordBean.recordType == 0) {
                    rc.error(outcallAvatar).into(photoIV);
                } else if (recordBean.recordType == 1) {
                    rc.error(incallAvatar).into(photoIV);
                }
            }
            durationNV.setText(CommonUtils.formatTime(recordBean.recordInterval));
        }

        adContainer = (RelativeLayout) findViewById(R.id.adview);
        // Requests the floating ad placement and shows only a result whose view is non-null; a
        // failed load leaves adContainer empty and changes nothing else.
        UnionSdk.loadAd(HybridPlacement.floating_ad, new AdLoadListener() {
            @Override
            public void onAdLoaded(final HybridAd adView) {
                if (adView != null && adView.getView() != null) {
                    showAdView(adView);
                }
            }

            @Override
            public void onAdLoadFailed(int i) {
            }
        });
    }

    /**
     * Sizes the dialog window to 300 by 180 dp, converted to pixels, before showing it; the call
     * is placed only when the dialog is confirmed.
     */
    private void showCallDialog() {
        CallDialog dialog = new CallDialog(this);
        Window window = dialog.getWindow();
        window.setLayout(CommonUtils.dpToPx(AppContext.getContext(), 300.0F),
                CommonUtils.dpToPx(AppContext.getContext(), 180.0F));
        dialog.show();
        dialog.setListener(new CallDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                callPhoneNumber();
            }

        });
    }


    /**
     * Uses the same 300 by 180 dp window as the call dialog; the record is removed only after the
     * user confirms.
     */
    private void showDeleteDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.getWindow().setLayout(CommonUtils.dpToPx(AppContext.getContext(), 300.0F),
                CommonUtils.dpToPx(AppContext.getContext(), 180.0F));
        deleteDialog.show();
        deleteDialog.setListener(new DeleteDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                deleteRecord();
            }
        });
    }

    /**
     * ACTION_CALL starts the call at once rather than opening the dialer, and it needs the
     * CALL_PHONE permission. The CallDialog confirmation is therefore the only step between the
     * tap and the call, and the screen closes afterwards.
     */
    private void callPhoneNumber() {
        //调用系统打电话功能
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
        this.finish();
    }

    /**
     * Removes the database row for this session, closes the screen and posts RecordDataChangeEvent
     * on the default EventBus, which notifies any subscriber to that event.
     */
    private void deleteRecord() {
        RecordDatabaseManager.getInstance(AppContext.getContext()).removeRecordBySessionId(sessionId);
        finish();
        EventBus.getDefault().post(new RecordDataChangeEvent());
    }

    /**
     * 显示加载成功的广告
     *
     * @param adView 混合广告数据
     */
    public void showAdView(HybridAd adView) {
        // Drops the view from any earlier load before the new ad view is added at wrap-content
        // size.
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView.getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A click on the ad and the ad's own close action both finish this screen.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adView.attachContainer(adContainer);
        adView.setAdCloseListener(new AdCloseListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
