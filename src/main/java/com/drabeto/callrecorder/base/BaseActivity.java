package com.drabeto.callrecorder.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Every screen extending this reports pause and resume to Umeng analytics, so subclasses that
 * override these must still call super.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * The toolbar's back arrow closes the screen and returns to whichever screen opened it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
