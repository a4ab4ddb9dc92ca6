package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern lock. Without an existing pattern it takes a new one drawn twice; with one it
 * passes each drawing to onVerify, where the listener compares it.
 */
public class LockView_New extends LockViewCircle {
    private static final int MIN_POINTS = 4;

    private PatternCallback listener;
    private boolean isExistPwd;
    // Kept as given; the comparison is the listener's, in onVerify.
    private String pwdValue;
    private String firstValue;

    public LockView_New(Context context) {
        super(context);
    }

    public LockView_New(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PatternCallback listener) {
        this.listener = listener;
    }

    /**
     * Also drops a first pattern waiting for its confirmation.
     */
    public void setIsExistPwd(boolean isExistPwd) {
        this.isExistPwd = isExistPwd;
        firstValue = null;
    }

    public void setPwdValue(String pwdValue) {
        this.pwdValue = pwdValue;
    }

    @Override
    protected void onPatternDone(String value) {
        if (isExistPwd) {
            if (value.length() < MIN_POINTS) {
                listener.onVerifyError(value, System.currentTimeMillis());
            } else {
                listener.onVerify(value);
            }
        } else if (value.length() < MIN_POINTS) {
            listener.onTooShort();
        } else if (firstValue == null) {
            firstValue = value;
            listener.onFirstInput(value);
        } else {
            // Either way the next drawing starts over with a first pattern.
            boolean same = firstValue.equals(value);
            firstValue = null;
            listener.onConfirmResult(same, value);
        }
    }
}
