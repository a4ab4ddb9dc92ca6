/*
 * Lets the user set, check or replace the app lock as either a numeric PIN or a drawn pattern,
 * with all state kept in Preferences. The stored "password_set_type" decides which input view
 * shows at start and whether it must first verify the existing secret. The two inner listener
 * classes take callbacks from the pad and pattern views and write the new secret, its type and
 * flags before closing. The "issetpassbutton" extra changes what a successful verification does.
 * It either flips the "password_type" flag and closes, or opens entry of a new secret and reveals
 * the mode toggle in the menu.
 */
package com.drabeto.callrecorder.modules.settings;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.Preferences;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.view.LockViewCircle;
import com.drabeto.callrecorder.modules.settings.view.LockView_New;
import com.drabeto.callrecorder.modules.settings.view.NumberPadView;
import com.drabeto.callrecorder.modules.settings.view.PwdView_New;

public class SetPasswordActivity extends BaseActivity {
    private Toolbar toolbar;
    private NumberPadView numberLockView;
    private RelativeLayout numberLayout;
    private LockView_New lockView;
    private TextView tipText;
    /**
     * True while the PIN pad is shown. setupViews and togglePasswordType keep it in step with
     * which view is visible.
     */
    private boolean isNumberMode = true;
    /**
     * Read once from the intent in onCreate. It is false when the extra is absent.
     */
    private boolean isSetPassButton;
    /**
     * Assigned only when a password exists and isSetPassButton is false. Otherwise it stays null,
     * which is why the listeners check it before use.
     */
    private MenuItem passwordMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.security_title));
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);
        isSetPassButton = getIntent().getBooleanExtra("issetpassbutton", false);
        setupViews();
    }

    private void setupViews() {
        numberLayout = (RelativeLayout) findViewById(R.id.rl_numberpassword);
        // The pad view is built in code, and its inflated view is added into the placeholder
        // layout rather than declared in XML.
        numberLockView = NumberPadView.create();
        numberLayout.addView(numberLockView.inflateView());
        lockView = (LockView_New) findViewById(R.id.normalLockView);
        numberLockView.setListener(new NumberListener());
        lockView.setListener(new PatternListener());
        tipText = (TextView) findViewById(R.id.tv_password_type);


        // 0 means nothing is stored, 1 a PIN and 2 a pattern. Any other value skips every branch
        // and leaves both views as the layout declares them.
        int type = Preferences.getInt("password_set_type", 0);
        if (type == 0) {//未设置密码
            // With no existing PIN the pad goes straight to entering and confirming a new one
            // instead of verifying.
            numberLockView.setExistPwd(false);
            tipText.setText(getString(R.string.please_set_your_password));
            numberLayout.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
        } else if (type == 1) {//设置了数字密码
            numberLockView.setExistPwd(true);
            tipText.setText(getString(R.string.inputpwd));
            String password = Preferences.getString("password_number", "");
            // Gives the pad the stored PIN so it can report whether later input matches in
            // onVerifyResult.
            numberLockView.setPassword(password);
            numberLayout.setVisibility(View.VISIBLE);
            isNumberMode = true;
            lockView.setVisibility(View.GONE);
        } else if (type == 2) {
            tipText.setText(getString(R.string.drawpwd));
            lockView.setIsExistPwd(true);
            String patter = Preferences.getString("password_patter", "");
            isNumberMode = false;
            // The pattern view gets the stored pattern, but onVerify below compares against
            // Preferences itself.
            lockView.setPwdValue(patter);
            numberLayout.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int type = Preferences.getInt("password_set_type", 0);
        AppLogger.log("menu", "issetpassbutton:" + isSetPassButton);
        // With no password stored, the toggle is available at once so the user can choose PIN or
        // pattern.
        if (type == 0) {
            getMenuInflater().inflate(R.menu.menu_password, menu);
        } else {
            // With a password stored, the toggle is hidden until verification succeeds. When
            // opened with isSetPassButton, no menu is inflated at all.
            if (!isSetPassButton) {
                getMenuInflater().inflate(R.menu.menu_password, menu);
                passwordMenuItem = menu.getItem(0);
                // Item 0 is taken to be the type toggle that the listeners later reveal.
                passwordMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isResult = false;
        AppLogger.log("MenuItem", "MenuItem");
        switch (item.getItemId()) {
            case R.id.password_type:
                AppLogger.log("MenuItem", "password_type");
                togglePasswordType(item);
                isResult = true;
                break;
            default:
                // Other items, such as the toolbar's back navigation, go to the base class.
                isResult = super.onOptionsItemSelected(item);
                break;
        }

        return isResult;
    }

    /**
     * Switches input mode and marks the newly shown view as having no existing secret, so it
     * collects a new one instead of verifying. The icon set on the item shows the mode the user
     * can switch back to.
     */
    private void togglePasswordType(MenuItem item) {
        AppLogger.log("MenuItem", "isnumber:" + isNumberMode);
        if (isNumberMode) {//use patter
            numberLayout.setVisibility(View.GONE);
            isNumberMode = false;
            lockView.setIsExistPwd(false);
            item.setIcon(R.drawable.pin_btn_w);
            lockView.setVisibility(View.VISIBLE);
        } else {//use number
            isNumberMode = true;
            item.setIcon(R.drawable.pattern_btn_w);
            numberLockView.setExistPwd(false);
            numberLayout.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
        }
    }

    private class PatternListener implements LockViewCircle.PatternCallback {

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onFirstInput(String newPassword) {
            tipText.setText(getString(R.string.confirm));
        }

        @Override
        public void onConfirmResult(boolean flag, String value) {
            // flag reports whether the second pattern matched the first one drawn.
            if (flag) {
                if (isSetPassButton) {
                    // is_first is set only when the screen was opened from the set-password
                    // button.
                    Preferences.putBoolean("is_first", true);
                }
                Preferences.putBoolean("password_type", true);
                // Saving type 2 makes the next visit open on the pattern view in verify mode.
                Preferences.putInt("password_set_type", 2);
                Preferences.putString("password_patter", value);
                finish();
            } else {
                tipText.setText("Pattern doesn't match, please try again");
            }

        }

        @Override
        public void onTooShort() {
            tipText.setText(getString(R.string.least_four));
        }


        @Override
        public void onVerify(String value) {
            // An empty stored pattern, the default, matches only an empty value.
            if (value.equals(Preferences.getString("password_patter", ""))) {
                if (isSetPassButton) {
                    // Flips the stored flag, so true becomes false and a missing flag becomes
                    // true, then leaves the screen.
                    Preferences.putBoolean("password_type", !Preferences.getBoolean("password_type", false));
                    finish();
                } else {
                    // Correct pattern in change mode: the view is cleared for drawing a new
                    // pattern, and the toggle appears with the PIN icon.
                    lockView.setIsExistPwd(false);
                    lockView.reset();
                    tipText.setText(getString(R.string.drawpwd));
                    if (passwordMenuItem != null) {
                        passwordMenuItem.setVisible(true);
                        passwordMenuItem.setIcon(R.drawable.pin_btn_w);
                    }
                }
            } else {
                tipText.setText(getString(R.string.errorpatter));
                // A wrong pattern also gives a half-second vibration, as onVerifyError does.
                vibrate();
            }
        }


        @Override
        public void onVerifyError(String newPassword, long duration) {
            tipText.setText(getString(R.string.errorpatter));
            vibrate();
        }
    }

    private class NumberListener implements PwdView_New.PwdCallback {

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onFirstInput(String pwData) {
            tipText.setText(getString(R.string.pin_agagin));
        }

        /**
         * Called after the PIN has been entered twice and both entries matched. The type is saved
         * as 1 so the next visit opens the pad in verify mode.
         */
        @Override
        public void onPasswordSet(String pwData) {
            if (isSetPassButton) {
                Preferences.putBoolean("is_first", true);
            }
            Preferences.putBoolean("password_type", true);
            Preferences.putInt("password_set_type", 1);
            Preferences.putString("password_number", pwData);
            finish();
        }

        @Override
        public void onMismatch(String oldPwd, String newPwd) {
            tipText.setText("Password doesn't match, please try again");
        }

        @Override
        public void onVerifyResult(boolean result, long time) {

            // result comes from the pad comparing input with the PIN passed to setPassword in
            // setupViews.
            if (result) {
                AppLogger.log("menu", "issetpassbutton" + isSetPassButton);
                if (isSetPassButton) {
                    // Same toggle of "password_type" as the pattern path, followed by closing.
                    Preferences.putBoolean("password_type", !Preferences.getBoolean("password_type", false));
                    finish();
                } else {
                    // Correct PIN in change mode: the pad is cleared and switched to new-PIN
                    // entry, and the toggle appears with the pattern icon.
                    numberLockView.reset();
                    numberLockView.setExistPwd(false);
                    tipText.setText(getString(R.string.please_set_your_password));
                    if (passwordMenuItem != null) {
                        passwordMenuItem.setVisible(true);
                        passwordMenuItem.setIcon(R.drawable.pattern_btn_w);
                    }
                }
            } else {
                tipText.setText(getString(R.string.errornumber));
            }
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds.
        vibrator.vibrate(500L);
    }

}
