/*
 * Drives the app lock through its UI. SetPasswordActivity is reached from SettingsActivity rows,
 * and its PIN pad and pattern view are fed clicks and touch events while Preferences is checked
 * for the stored lock. The keys password_type (lock on), password_set_type (1 for a PIN, 2 for a
 * pattern), password_number and password_patter hold the state that lock seeds directly and the
 * screens read back. The overlay tests build MainActivity and look for LockTopView among the views
 * held by the window manager shadow. They check when it appears, and when a right secret, screen
 * off, an app restart or back removes it or brings it back.
 */
package com.drabeto.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.view.LockTopView;
import com.drabeto.callrecorder.modules.settings.view.LockView_New;
import com.drabeto.callrecorder.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The password switch and change row of SettingsActivity open SetPasswordActivity;
 * MainActivity lays the lock overlay over itself on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
    /**
     * Indexed by digit: KEYS[d - '0'] is the pad button for that digit.
     */
    private static final int[] KEYS = {R.id.btn_pad_0, R.id.btn_pad_1, R.id.btn_pad_2,
            R.id.btn_pad_3, R.id.btn_pad_4, R.id.btn_pad_5, R.id.btn_pad_6, R.id.btn_pad_7,
            R.id.btn_pad_8, R.id.btn_pad_9};

    @Test
    public void pinIsSetWhenTypedTwiceAndStartsOverOnMismatch() {
        SetPasswordActivity a = fromSettings(R.id.iv_password_open);
        // Two digits show two dots; four digits complete the first entry and switch the prompt to
        // pin_agagin.
        type(a, "12");
        assertEquals(2, text(a, R.id.tv_pad_dots).length());
        type(a, "34");
        assertEquals(a.getString(R.string.pin_agagin), text(a, R.id.tv_password_type));
        // 5678 does not match 1234, so the screen reports the mismatch, starts over and leaves the
        // lock off.
        type(a, "5678");
        assertEquals("Password doesn't match, please try again", text(a, R.id.tv_password_type));
        assertFalse(Preferences.getBoolean("password_type", false));
        // The stray 9 is removed with delete, so the next eight digits are read as 1234 entered
        // and 1234 confirmed.
        type(a, "9");
        a.findViewById(R.id.btn_pad_delete).performClick();
        type(a, "12341234");
        // After a match the PIN is stored with type 1, the lock is on, is_first is set and the
        // screen finishes.
        assertEquals("1234", Preferences.getString("password_number", ""));
        assertEquals(1, Preferences.getInt("password_set_type", 0));
        assertTrue(Preferences.getBoolean("password_type", false));
        assertTrue(Preferences.getBoolean("is_first", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void patternIsSetWhenDrawnTwiceAndTooShortOrMismatchIsRefused() {
        SetPasswordActivity a = fromSettings(R.id.iv_password_open);
        // The toolbar item switches to pattern entry, which shows the pattern view and hides the
        // number pad.
        tapMenu(a);
        LockView_New v = a.findViewById(R.id.normalLockView);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_numberpassword).getVisibility());
        // Points 0, 1 and 2 are the top row and 4 is the centre, per draw's grid. Three points are
        // refused with least_four, 0125 then 0124 is a mismatch, the next 0124 starts over and
        // asks to confirm with the type still unset, and the final 0124 stores the pattern with
        // type 2.
        draw(v, "012");
        assertEquals(a.getString(R.string.least_four), text(a, R.id.tv_password_type));
        draw(v, "0125");
        draw(v, "0124");
        assertEquals("Pattern doesn't match, please try again", text(a, R.id.tv_password_type));
        draw(v, "0124");
        assertEquals(a.getString(R.string.confirm), text(a, R.id.tv_password_type));
        assertEquals(0, Preferences.getInt("password_set_type", 0));
        draw(v, "0124");
        assertEquals("0124", Preferences.getString("password_patter", ""));
        assertEquals(2, Preferences.getInt("password_set_type", 0));
        assertTrue(Preferences.getBoolean("password_type", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void switchVerifiesPinOrPatternAndTurnsLockOff() {
        lock(1, "1234");
        SetPasswordActivity a = fromSettings(R.id.iv_password_open);
        // Cancel finishes the screen without touching the lock; opened again, it asks for the
        // current PIN with inputpwd.
        a.findViewById(R.id.btn_pad_cancel).performClick();
        assertTrue(a.isFinishing());
        a = fromSettings(R.id.iv_password_open);
        assertEquals(a.getString(R.string.inputpwd), text(a, R.id.tv_password_type));
        // A wrong PIN shows errornumber and keeps the screen open; the right one turns the lock
        // off but keeps the stored PIN.
        type(a, "4321");
        assertEquals(a.getString(R.string.errornumber), text(a, R.id.tv_password_type));
        assertFalse(a.isFinishing());
        type(a, "1234");
        assertFalse(Preferences.getBoolean("password_type", true));
        assertEquals("1234", Preferences.getString("password_number", ""));
        assertTrue(a.isFinishing());

        lock(2, "0125");
        a = fromSettings(R.id.iv_password_open);
        LockView_New v = a.findViewById(R.id.normalLockView);
        // With a pattern lock, too short and wrong patterns both show errorpatter and leave the
        // lock on; only 0125 turns it off.
        draw(v, "012");
        assertEquals(a.getString(R.string.errorpatter), text(a, R.id.tv_password_type));
        draw(v, "0124");
        assertTrue(Preferences.getBoolean("password_type", false));
        draw(v, "0125");
        assertFalse(Preferences.getBoolean("password_type", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeRowVerifiesOldSecretThenSetsNewPinOrPattern() {
        lock(1, "1234");
        SetPasswordActivity a = fromSettings(R.id.rl_changepassword);
        // The mode toggle stays hidden until the old secret is verified, so the change row cannot
        // switch from PIN to pattern before that.
        assertFalse(menuItem(a).isVisible());
        type(a, "1234");
        assertEquals(a.getString(R.string.please_set_your_password), text(a, R.id.tv_password_type));
        assertTrue(menuItem(a).isVisible());
        tapMenu(a);
        LockView_New v = a.findViewById(R.id.normalLockView);
        draw(v, "3678");
        draw(v, "3678");
        assertEquals(2, Preferences.getInt("password_set_type", 0));
        assertEquals("3678", Preferences.getString("password_patter", ""));
        assertTrue(a.isFinishing());

        // This time the old secret is the pattern 3678; after verifying it, the toggle switches to
        // the pad, and 99999999 is read as 9999 entered twice.
        a = fromSettings(R.id.rl_changepassword);
        draw((LockView_New) a.findViewById(R.id.normalLockView), "3678");
        assertTrue(menuItem(a).isVisible());
        tapMenu(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_numberpassword).getVisibility());
        type(a, "99999999");
        assertEquals(1, Preferences.getInt("password_set_type", 0));
        assertEquals("9999", Preferences.getString("password_number", ""));
        assertTrue(Preferences.getBoolean("password_type", false));
    }

    @Test
    public void overlayShowsOnResumeUntilRightPinAndAgainAfterScreenOff() {
        lock(1, "1234");
        Preferences.putBoolean("is_first", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A freshly set up MainActivity shows no overlay; only the pause and resume that follow
        // bring it up.
        assertNull(overlay(c.get()));
        c.pause().resume();
        LockTopView o = overlay(c.get());
        assertNotNull(o);
        // A wrong PIN shows errornumber in tv_lock_tip and leaves the same overlay attached.
        type(o, "4321");
        assertEquals(c.get().getString(R.string.errornumber), text(o, R.id.tv_lock_tip));
        assertSame(o, overlay(c.get()));
        // The right PIN removes the overlay, and a later pause and resume do not bring it back
        // until the screen-off broadcast below.
        type(o, "1234");
        assertNull(overlay(c.get()));
        c.pause().resume();
        assertNull(overlay(c.get()));
        c.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling lets the screen-off receiver run before resume checks whether to lock again.
        shadowOf(Looper.getMainLooper()).idle();
        c.resume();
        assertNotNull(overlay(c.get()));
    }

    @Test
    public void overlayShowsAgainAfterTheAppRestartsUnlocked() {
        lock(1, "1234");
        // With is_screen false and Application.onCreate run again, the first setup of MainActivity
        // already shows the overlay, unlike the first setup in the test above.
        Preferences.putBoolean("is_screen", false);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(overlay(m));
    }

    @Test
    public void wrongPatternKeepsOverlayAndBackFinishesMainActivity() {
        lock(2, "0125");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockTopView o = overlay(m);
        // The pattern view of the overlay is the first child of fl_lock_entry.
        draw((LockView_New) ((ViewGroup) o.findViewById(R.id.fl_lock_entry)).getChildAt(0), "0124");
        assertEquals(m.getString(R.string.errorpatter), text(o, R.id.tv_lock_tip));
        assertSame(o, overlay(m));
        // Back is sent as a down and up pair; it finishes MainActivity and removes the overlay.
        o.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        o.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing());
        assertNull(overlay(m));
    }

    /**
     * Seeds an enabled lock straight into Preferences, without going through SetPasswordActivity;
     * type 1 stores a PIN, any other type a pattern.
     */
    private static void lock(int type, String secret) {
        Preferences.putBoolean("password_type", true);
        Preferences.putInt("password_set_type", type);
        Preferences.putString(type == 1 ? "password_number" : "password_patter", secret);
    }

    /** Opens SettingsActivity, taps the row and starts the activity it asked for. */
    private static SetPasswordActivity fromSettings(int rowId) {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(rowId).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        // Idling runs work posted during setup before the test starts tapping.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static MenuItem menuItem(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.password_type);
    }

    private static void tapMenu(Activity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.password_type, 0);
    }

    /**
     * With an Activity, the keys are looked up inside rl_numberpassword; with a View such as the
     * overlay, inside that view. A character other than 0 to 9 would index outside KEYS.
     */
    private static void type(Object root, String digits) {
        for (char d : digits.toCharArray()) {
            int id = KEYS[d - '0'];
            (root instanceof Activity ? ((Activity) root).findViewById(R.id.rl_numberpassword)
                    : (View) root).findViewById(id).performClick();
        }
    }

    private static String text(Object root, int id) {
        // Lets text read from an activity and from an overlay view alike.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Point i of a 300x300 view is at (50 + 100 * (i % 3), 50 + 100 * (i / 3)). */
    private static void draw(LockView_New v, String points) {
        // A 300x300 layout makes the grid in the comment above land on the cells; the first point
        // is a DOWN and the rest are MOVEs, so 0124 runs (50,50), (150,50), (250,50), (150,150),
        // and the UP ends the gesture.
        v.layout(0, 0, 300, 300);
        for (int k = 0; k < points.length(); k++) {
            int i = points.charAt(k) - '0';
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 50 + 100 * (i % 3), 50 + 100 * (i / 3), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static LockTopView overlay(Activity a) {
        // Returns the first LockTopView attached through the window manager, or null when none is
        // attached.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Activity.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof LockTopView) {
                return (LockTopView) v;
            }
        }
        return null;
    }
}
