package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.Preferences;

/**
 * The lock overlay MainActivity adds over itself while the lock is on. It shows the PIN pad when
 * "password_set_type" is 1 and the pattern otherwise, checked against "password_number" or
 * "password_patter". A wrong entry shows the error text and clears the entry for another try.
 */
public class LockTopView extends FrameLayout {

    public interface BackListener {
        void onBack();
    }

    public interface ConfirmListener {
        void onConfirmed();
    }

    private final TextView tipText;
    private BackListener backListener;
    private ConfirmListener confirmListener;

    public LockTopView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_lock_top, this);
        tipText = (TextView) findViewById(R.id.tv_lock_tip);
        FrameLayout entryLayout = (FrameLayout) findViewById(R.id.fl_lock_entry);
        if (Preferences.getInt("password_set_type", 0) == 1) {
            addNumberPad(entryLayout);
        } else {
            addPattern(entryLayout);
        }
    }

    private void addNumberPad(FrameLayout entryLayout) {
        final NumberPadView numberPad = NumberPadView.create();
        entryLayout.addView(numberPad.inflateView());
        numberPad.setExistPwd(true);
        numberPad.setPassword(Preferences.getString("password_number", ""));
        tipText.setText(R.string.inputpwd);
        numberPad.setListener(new PwdView_New.PwdCallback() {
            @Override
            public void onFinish() {
                backListener.onBack();
            }

            @Override
            public void onFirstInput(String pwData) {
            }

            @Override
            public void onPasswordSet(String pwData) {
            }

            @Override
            public void onMismatch(String oldPwd, String newPwd) {
            }

            @Override
            public void onVerifyResult(boolean result, long time) {
                if (result) {
                    confirmListener.onConfirmed();
                } else {
                    tipText.setText(R.string.errornumber);
                    numberPad.reset();
                }
            }
        });
    }

    private void addPattern(FrameLayout entryLayout) {
        final String pattern = Preferences.getString("password_patter", "");
        final LockView_New patternView = new LockView_New(getContext());
        entryLayout.addView(patternView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        patternView.setIsExistPwd(true);
        patternView.setPwdValue(pattern);
        tipText.setText(R.string.drawpwd);
        patternView.setListener(new LockViewCircle.PatternCallback() {
            @Override
            public void onFinish() {
                backListener.onBack();
            }

            @Override
            public void onFirstInput(String newPassword) {
            }

            @Override
            public void onConfirmResult(boolean flag, String value) {
            }

            @Override
            public void onTooShort() {
            }

            @Override
            public void onVerify(String value) {
                if (value.equals(pattern)) {
                    confirmListener.onConfirmed();
                } else {
                    onVerifyError(value, System.currentTimeMillis());
                }
            }

            @Override
            public void onVerifyError(String newPassword, long duration) {
                tipText.setText(R.string.errorpatter);
                patternView.reset();
            }
        });
    }

    /**
     * A full-screen application window over the activity. It is focusable (no
     * FLAG_NOT_FOCUSABLE), so the back key comes to dispatchKeyEvent.
     */
    public WindowManager.LayoutParams getViewLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                0, PixelFormat.OPAQUE);
    }

    public void setBack(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setConfirm(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backListener.onBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
