package com.drabeto.callrecorder.modules.settings.view;

/**
 * A four-digit PIN entry. Without an existing PIN it takes a new one typed twice; with one it
 * checks what is typed against it. NumberPadView gives it keys and dots.
 */
public abstract class PwdView_New {
    private static final int LENGTH = 4;

    public interface PwdCallback {
        void onFinish();

        void onFirstInput(String pwData);

        void onPasswordSet(String pwData);

        void onMismatch(String oldPwd, String newPwd);

        void onVerifyResult(boolean result, long time);
    }

    protected PwdCallback callback;
    private boolean existPwd;
    private String password = "";
    private String firstInput;
    private final StringBuilder typed = new StringBuilder();

    public void setListener(PwdCallback callback) {
        this.callback = callback;
    }

    /**
     * Also starts a fresh round, dropping what was typed.
     */
    public void setExistPwd(boolean existPwd) {
        this.existPwd = existPwd;
        reset();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Clears the typed digits and a first entry waiting for its confirmation.
     */
    public void reset() {
        typed.setLength(0);
        firstInput = null;
        showCount(0);
    }

    protected void input(String digit) {
        typed.append(digit);
        showCount(typed.length());
        if (typed.length() < LENGTH) {
            return;
        }
        // The digits are cleared before the callback, so the pad is ready for the next entry.
        String value = typed.toString();
        typed.setLength(0);
        showCount(0);
        if (existPwd) {
            callback.onVerifyResult(value.equals(password), System.currentTimeMillis());
        } else if (firstInput == null) {
            firstInput = value;
            callback.onFirstInput(value);
        } else {
            String first = firstInput;
            firstInput = null;
            if (first.equals(value)) {
                callback.onPasswordSet(value);
            } else {
                callback.onMismatch(first, value);
            }
        }
    }

    protected void delete() {
        if (typed.length() > 0) {
            typed.setLength(typed.length() - 1);
            showCount(typed.length());
        }
    }

    /**
     * Shows one dot for each of the count digits typed.
     */
    protected abstract void showCount(int count);
}
