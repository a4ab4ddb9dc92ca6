/*
 * Builds the main screen: a toolbar whose navigation icon opens settings and whose menu opens
 * search, an auto-record switch backed by a stored preference, and a four-tab pager of record
 * lists tied to the tab bar. Refreshes go out as RecordDataChangeEvent posts on resume, either
 * after the search screen returns RESULT_OK or when the "is_recording_data_updated" flag is set.
 * NoRecordEvent posts come in while the activity is started and re-expand the app bar. When
 * StatsDialog allows it, the activity listens to PermissionLockManager and relaunches itself on a
 * state change. On each resume a lock overlay may be added to the window until it is confirmed or
 * backed out of.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppContext;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.CommonUtils;
import com.drabeto.callrecorder.utils.Preferences;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.database.NoRecordEvent;
import com.drabeto.callrecorder.database.RecordDataChangeEvent;
import com.drabeto.callrecorder.modules.mainscreen.adapter.MainPagerAdapter;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AllcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.FavoriteFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.IncallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.OutcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.widget.RecorderTabLayout;
import com.drabeto.callrecorder.modules.mainscreen.widget.StatsDialog;
import com.drabeto.callrecorder.modules.settings.SettingsActivity;
import com.drabeto.callrecorder.modules.settings.view.LockTopView;
import com.drabeto.callrecorder.recorder.PermissionLockManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements PermissionLockManager.StateListener {

    private Toolbar toolbar;
    private TextView switchButtonText;

    private ImageButton switchButton;
    private WindowManager windowManager;
    private AppBarLayout appBarLayout;

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RecorderTabLayout tabLayout;

    /**
     * Set when an activity started for a result returns RESULT_OK. The next onResume reads it,
     * posts a data-change event and clears it.
     */
    private boolean hasResult;

    /**
     * Overlay currently attached through the window manager, or null. Each removal path (onPause,
     * back, confirm) nulls it, so the same view is never removed twice.
     */
    private LockTopView lockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.toolbar_title));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.menu_btn));

        setSupportActionBar(toolbar);

        // The navigation icon opens the settings screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("on click");
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        viewPager = findViewById(R.id.viewPager);

        tabLayout = findViewById(R.id.tablayout);

        switchButton = findViewById(R.id.switch_button);
        switchButtonText = findViewById(R.id.switch_button_text);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoRecord();
            }
        });
        // Runs before any tap so the icon and label match the stored preference, and pushes that
        // state through CommonUtils.
        refreshSwitchState();

        setupTabs();

        // Clears the pending data-updated flag at creation, so the first onResume does not post a
        // RecordDataChangeEvent for an update flagged before this activity existed.
        if (Preferences.getBoolean("is_recording_data_updated",false)){
            Preferences.putBoolean("is_recording_data_updated", false);
        }

        // checkLockScreen and onPause both need this reference. It is set here, before the first
        // onResume can add an overlay.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The listener is added before start so that no state change reported from start onward
        // is missed.
        if (StatsDialog.canShow(this)){
            PermissionLockManager.getInstance(AppContext.getContext()).addListener(this);
            PermissionLockManager.getInstance(AppContext.getContext()).start();
            new StatsDialog(this).show();
        }
    }

    /**
     * Expands the app bar with animation. It is called from onDataEvent on the main thread when a
     * NoRecordEvent arrives.
     */
    public void expandAppBar(){
        if (appBarLayout != null){
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not onCreate added the listener. Any exception from the manager is
        // logged so teardown carries on.
        try {
            PermissionLockManager.getInstance(AppContext.getContext()).removeListener(this);
            PermissionLockManager.getInstance(AppContext.getContext()).stop();
        }catch (Exception e) {
            AppLogger.log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An overlay still attached at pause is removed here. The next onResume then builds a
        // fresh one if the lock conditions still hold.
        if (lockView != null && windowManager != null){
            windowManager.removeView(lockView);
            lockView = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so NoRecordEvent posts reach this activity
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStateChanged(int state) {
        try {
            PermissionLockManager.getInstance(AppContext.getContext()).removeListener(this);
            PermissionLockManager.getInstance(AppContext.getContext()).stop();
        } catch (Exception e) {
            AppLogger.log(e);
        }
        Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task come forward, and any activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here. Its result comes back through onActivityResult
        // under request code 0.
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivityForResult(intent, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("onActivityResult" + requestCode + resultCode);
        // The request code is ignored: any result of RESULT_OK marks a pending refresh for the
        // next resume.
        if (resultCode == Activity.RESULT_OK) {
            hasResult = true;
        }
    }

    private void toggleAutoRecord() {
        // The default of true means an unset preference reads as auto record on. The toggle flips
        // whatever is stored, and refreshSwitchState redraws from the new value.
        Preferences.putBoolean("is_auto_record_enabled", !Preferences.getBoolean("is_auto_record_enabled", true));
        refreshSwitchState();
    }

    private void refreshSwitchState() {
        if (Preferences.getBoolean("is_auto_record_enabled", true)) {
            switchButton.setImageDrawable(ContextCompat.getDrawable(
                    AppContext.getContext(), R.drawable.switch_btn_open_b));
            switchButtonText.setText(getResources().getText(R.string.auto_call_recording));
        } else {
            switchButton.setImageDrawable(ContextCompat.getDrawable(
                    AppContext.getContext(), R.drawable.switch_btn_close_b));
            switchButtonText.setText(getResources().getText(R.string.auto_call_recording_disabled));
        }

        // Runs on every refresh, including the one in onCreate, so the stored state is reapplied
        // each time the screen is built.
        CommonUtils.updateAutoRecordState(this);
    }

    private void setupTabs() {
        // Titles and fragment classes are parallel arrays: tags[i] labels the page built from
        // classes[i]. Both must keep the same order and length.
        String[] tags = {
                getString(R.string.all),
                getString(R.string.incall),
                getString(R.string.outcall),
                getString(R.string.favorite)
        };
        Class<?>[] classes = {
                AllcallFragment.class,
                IncallFragment.class,
                OutcallFragment.class,
                FavoriteFragment.class
        };

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), classes);
        pagerAdapter.setTitles(tags);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 with only four pages keeps every tab's fragment alive, so switching tabs
        // never rebuilds a list.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(NoRecordEvent event) {
        AppLogger.log("showAllAppBar");
        expandAppBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock check runs first, but the data-change post below still happens while the
        // overlay is shown.
        checkLockScreen();

        // The search result wins. If both hasResult and the updated flag are set, only this branch
        // runs and the flag stays set, so the following resume posts a second event.
        if (hasResult) {
            EventBus.getDefault().post(new RecordDataChangeEvent());
            hasResult = false;
            AppLogger.log("datachange0");
        } else if (Preferences.getBoolean("is_recording_data_updated", false)) {
            AppLogger.log("datachange1");
            EventBus.getDefault().post(new RecordDataChangeEvent());
            Preferences.putBoolean("is_recording_data_updated", false);
        }
    }

    // Shows the lock overlay when a password lock is enabled, except on the first start.
    private void checkLockScreen(){

        // The first-start flag is consumed on the resume that sees it. That resume skips the lock,
        // and later resumes check it normally.
        if (Preferences.getBoolean("is_first", false)){
            Preferences.putBoolean("is_first", false);
            return;
        }
        // Each check returns early. The overlay appears only when password_type is true, is_screen
        // is true or unset, and password_set_type is non-zero.
        if (!Preferences.getBoolean("password_type", false)){
            return;
        }
        if (!Preferences.getBoolean("is_screen", true)){
            return;
        }
        if (Preferences.getInt("password_set_type",0) == 0){
            return;
        }

        // The overlay is added through the window manager with the layout params the view itself
        // supplies, not into the activity's layout.
        lockView = new LockTopView(this);
        WindowManager.LayoutParams params = lockView.getViewLayoutParams();
        lockView.setBack(new LockTopView.BackListener() {
            @Override
            public void onBack() {
                // Back removes the overlay and then finishes the activity.
                if (lockView != null && windowManager != null){
                    windowManager.removeView(lockView);
                    lockView = null;
                }
                finish();
            }
        });
        lockView.setConfirm(new LockTopView.ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (lockView != null && windowManager != null){
                    // Confirming clears is_screen, so later resumes skip the overlay until that
                    // preference is set true again.
                    Preferences.putBoolean("is_screen", false);
                    windowManager.removeView(lockView);
                    lockView = null;
                }
            }
        });
        windowManager.addView(lockView, params);
    }
}
