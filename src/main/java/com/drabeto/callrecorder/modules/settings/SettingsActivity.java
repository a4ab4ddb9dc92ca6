/*
 * Shows the call recorder's settings screen and keeps it in step with stored values. onCreate sets
 * up the toolbar, binds every row, switch and star by id, and makes the activity the one click
 * listener for all of them. On each resume, onResume reads the audio source, recording option,
 * password flag and path from Preferences, and the memory and charge flags from UnionSettings.
 * onClick dispatches by view id. Rows open other settings activities with extras, switches flip
 * UnionSettings flags, and stars redraw the rating. The update row fetches a version number over
 * HTTP on Executor and compares it with the installed versionCode.
 */
package com.drabeto.callrecorder.modules.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.AppLogger;
import com.drabeto.callrecorder.utils.HttpClient;
import com.drabeto.callrecorder.utils.Preferences;
import com.drabeto.callrecorder.utils.Executor;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.dialog.ResetPathDialog;
import com.drabeto.callrecorder.modules.settings.adapter.VersionBean;
import com.google.gson.Gson;
import com.solidunion.audience.unionsdk.UnionSettings;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;

    /**
     * 录音来源
     */
    private RelativeLayout rl_audiosource;
    /**
     * 录音选项
     */
    private RelativeLayout rl_recordingoption;
    /**
     * 云账号
     */
    private RelativeLayout rl_cloudaccount;
    /**
     * 修改密码
     */
    private RelativeLayout rl_changepassword;
    /**
     * 录音路径
     */
    private RelativeLayout rl_recordingpath;
    /**
     * 重置路径
     */
    private RelativeLayout rl_reset_recordingpath;
    /**
     * 检查更新
     */
    private RelativeLayout rl_update;
    /**
     * 录音来源显示项
     */
    private TextView tv_audiosource;
    /**
     * 录音方式选项
     */
    private TextView tv_recordingoption;
    /**
     * 录音文件保存路径
     */
    private TextView tv_recordingpath;


    /**
     * 评分星星
     */
    private ImageView star_one;
    private ImageView star_two;
    private ImageView star_three;
    private ImageView star_four;
    private ImageView star_five;
    /**
     * 此数组用于评分
     */
    private ArrayList<ImageView> arr_star;


    /**
     * 是否显示密码选项设置
     */
    private ImageView iv_password_set;

    /**
     * 设置密码选择项
     */
    private TextView tv_audiosetpass;


    /**
     * 内存、充电功能开关
     */
    private ImageView iv_memory_open;
    private ImageView iv_charge_open;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.settings));
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);


        bindViews();

        // bindViews has to run before this call, because every listener here is set on a field
        // that bindViews fills; in the other order each setOnClickListener would be called on
        // null.
        setClickListeners();
    }


    @Override
    protected void onResume() {
        // Refreshing here rather than only in onCreate means values stored while another screen
        // was on top show up when the user returns to this one.
        super.onResume();
        //更新各个选择项的数据
        refreshSettings();
    }

    /**
     * 更新各个选择项的数据
     */
    private void refreshSettings() {
        //录音来源显示项
        refreshAudioSource();
        //录音方式选项
        refreshRecordingOption();
        //是否开启密码保护
        refreshPasswordState();
        //录音文件保存路径
        refreshRecordingPath();
        //更新内存、充电开关状态
        updateMemorySwitch(UnionSettings.isMemoryEnabled());
        // Both switch images are drawn from the flags held by UnionSettings, not from any field in
        // this activity.
        updateChargeSwitch(UnionSettings.isChargeEnabled());


    }

    /**
     * 更新内存开关状态
     */
    private void updateMemorySwitch(boolean isOpen){
        // The image is the only thing this method changes; the flag itself is stored elsewhere, so
        // callers must have updated it first.
        if (isOpen) {
            iv_memory_open.setImageResource(R.drawable.switch_btn_open);
        } else {
            iv_memory_open.setImageResource(R.drawable.switch_btn_close);
        }
    }

    private void updateChargeSwitch(boolean isOpen){
        if (isOpen) {
            iv_charge_open.setImageResource(R.drawable.switch_btn_open);
        } else {
            iv_charge_open.setImageResource(R.drawable.switch_btn_close);
        }
    }


    /**
     * 更新录音文件保存路径
     */
    private void refreshRecordingPath() {
        // Only a missing or empty stored path shows the default label; any stored non-empty text,
        // including the text the reset dialog saves, is shown exactly as saved.
        String path = Preferences.getString("recoding_path", "");
        if (TextUtils.isEmpty(path)) {
            tv_recordingpath.setText("默认路径-");
        } else {
            tv_recordingpath.setText(path);
        }
    }


    /**
     * 是否开启密码保护的状态
     */
    private void refreshPasswordState() {
        //更新密码保护状态
        boolean isOpenPassword = Preferences.getBoolean("password_type", false);
        // When the flag is on, the change-password row and its label are shown and the row accepts
        // clicks. When it is off, both are GONE, so they take no layout space, and the row ignores
        // clicks. In both cases the switch image follows the same flag.
        if (isOpenPassword) {
            rl_changepassword.setClickable(true);
            tv_audiosetpass.setVisibility(View.VISIBLE);
            rl_changepassword.setVisibility(View.VISIBLE);
            iv_password_set.setImageResource(R.drawable.switch_btn_open);
        } else {
            rl_changepassword.setClickable(false);
            tv_audiosetpass.setVisibility(View.GONE);
            rl_changepassword.setVisibility(View.GONE);
            iv_password_set.setImageResource(R.drawable.switch_btn_close);
        }
    }


    /**
     * 录音方式选项数据
     */
    private void refreshRecordingOption() {
        //录音方式选项
        int type = Preferences.getInt("RECORDING_OPTION_TYPE", 0);
        // Stored values 0, 1 and 2 pick the all_calls, incalls and outcalls strings, each wrapped
        // in parentheses. Any other value, for example 3, leaves the text view showing whatever it
        // last held.
        switch (type) {
            case 0:
                tv_recordingoption.setText("(" + getResources().getString(R.string.all_calls) + ")");
                break;
            case 1:
                tv_recordingoption.setText("(" + getResources().getString(R.string.incalls) + ")");
                break;
            case 2:
                tv_recordingoption.setText("(" + getResources().getString(R.string.outcalls) + ")");
                break;
            default:
                break;
        }
    }


    /**
     * 录音来源显示项
     */
    private void refreshAudioSource() {
        //录音来源显示项
        int type = Preferences.getInt("audio_source_type", 0);
        // Values 0, 1 and 2 pick the communication, own_voice and opponent strings in parentheses.
        // An out-of-range value leaves the previous text in place.
        switch (type) {
            case 0:
                tv_audiosource.setText("(" + getResources().getString(R.string.communication) + ")");

                break;
            case 1:
                tv_audiosource.setText("(" + getResources().getString(R.string.own_voice) + ")");

                break;
            case 2:
                tv_audiosource.setText("(" + getResources().getString(R.string.opponent) + ")");

                break;
            default:
                break;
        }
    }


    /**
     * 设置监听
     */
    private void setClickListeners() {
        // Every row, star and switch sends its clicks to this activity's onClick, which tells them
        // apart only by view id.
        rl_audiosource.setOnClickListener(this);
        rl_recordingoption.setOnClickListener(this);
        rl_cloudaccount.setOnClickListener(this);
        rl_changepassword.setOnClickListener(this);
        rl_recordingpath.setOnClickListener(this);
        rl_reset_recordingpath.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        star_one.setOnClickListener(this);
        star_two.setOnClickListener(this);
        star_three.setOnClickListener(this);
        star_four.setOnClickListener(this);
        star_five.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        iv_password_set.setOnClickListener(this);


        iv_memory_open.setOnClickListener(this);
        iv_charge_open.setOnClickListener(this);

    }

    /**
     * 绑定控件ID
     */
    private void bindViews() {
        // The cloud-account row uses the id cloudaccount and the password switch uses
        // iv_password_open, which differ from their field names. onClick matches on those same
        // ids, so renaming them in the layout means changing both places.
        rl_audiosource = (RelativeLayout) findViewById(R.id.rl_audiosource);
        rl_recordingoption = (RelativeLayout) findViewById(R.id.rl_recordingoption);
        rl_cloudaccount = (RelativeLayout) findViewById(R.id.cloudaccount);
        rl_changepassword = (RelativeLayout) findViewById(R.id.rl_changepassword);
        iv_memory_open = (ImageView) findViewById(R.id.iv_memory_open);
        iv_charge_open = (ImageView) findViewById(R.id.iv_charge_open);

        rl_recordingpath = (RelativeLayout) findViewById(R.id.rl_recordingpath);
        rl_reset_recordingpath = (RelativeLayout) findViewById(R.id.rl_reset_recordingpath);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        tv_audiosource = (TextView) findViewById(R.id.tv_audiosource);
        tv_recordingoption = (TextView) findViewById(R.id.tv_recordingoption);
        tv_recordingpath = (TextView) findViewById(R.id.tv_recordingpath);
        iv_password_set = (ImageView) findViewById(R.id.iv_password_open);
        star_one = (ImageView) findViewById(R.id.ivStar1);
        star_two = (ImageView) findViewById(R.id.ivStar2);
        star_three = (ImageView) findViewById(R.id.ivStar3);
        star_four = (ImageView) findViewById(R.id.ivStar4);
        star_five = (ImageView) findViewById(R.id.ivStar5);
        tv_audiosetpass = (TextView) findViewById(R.id.tv_audiosetpass);
        // The stars are added in order one to five, so setStarRating can treat list index i as
        // star i+1.
        arr_star = new ArrayList<>();
        arr_star.add(star_one);
        arr_star.add(star_two);
        arr_star.add(star_three);
        arr_star.add(star_four);
        arr_star.add(star_five);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // openAudioSet passes 0 for the audio-source row and 1 for the recording-option row as
            // the audioset extra. The password switch and the change-password row pass true and
            // false as issetpassbutton.
            case R.id.rl_audiosource:
                //录音来源
                openAudioSet(0);

                break;
            case R.id.rl_recordingoption:
                //录音选项
                openAudioSet(1);

                break;
            case R.id.cloudaccount:

                //云账号
                openCloudAccount();

                break;
            case R.id.iv_password_open:
                //是否启用密码选项
                openSetPassword(true);

                break;
            case R.id.rl_changepassword:
                //设置密码
                openSetPassword(false);

                break;
            // The toggle reads the current flag, stores its inverse, and redraws from the inverted
            // local value without reading it back. For example, enabled true is saved as false and
            // the closed image is shown.
            case R.id.iv_memory_open:
                boolean isMemoryOpen = UnionSettings.isMemoryEnabled();
                UnionSettings.setMemoryEnabled(!isMemoryOpen);
                updateMemorySwitch(!isMemoryOpen);

                break;
            case R.id.iv_charge_open:
                boolean isChargeOpen = UnionSettings.isChargeEnabled();
                UnionSettings.setChargeEnabled(!isChargeOpen);
                updateChargeSwitch(!isChargeOpen);

                break;
            case R.id.rl_recordingpath:
                //设置录音存储路径
                openSetPath();
                break;
            case R.id.rl_reset_recordingpath:
                //重置路径
                showResetPathDialog();
                break;
            case R.id.rl_update:
                //检查更新
                checkForUpdate(v);

                break;
            // Tapping star n fills stars 1 through n; only star 5 also goes on to open the store
            // page.
            case R.id.ivStar1:
                setStarRating(1);
                break;
            case R.id.ivStar2:
                setStarRating(2);

                break;
            case R.id.ivStar3:
                setStarRating(3);

                break;
            case R.id.ivStar4:
                setStarRating(4);

                break;
            case R.id.ivStar5:
                setStarRating(5);

                break;
            default:
                break;
        }
    }

    private void openCloudAccount() {
        Intent t = new Intent(this, CloudAccoutActivity.class);
        startActivity(t);
    }


    /**
     * 打开录音文件保存路径设置页面
     */
    private void openSetPath() {

        Intent t = new Intent(this, SetPathActivity.class);
        startActivity(t);

    }

    /**
     * 重置录音路径对话框
     */
    private void showResetPathDialog() {


        // The OK handler sets the label, stores a default text under the recoding_path key, and
        // then dismisses. Closing through the dialog's close icon leaves the stored path
        // unchanged.
        final ResetPathDialog dialog = new ResetPathDialog(this);
        dialog.setMessage(getResources().getString(R.string.reset_your_recording_folder_path));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_recordingpath.setText("默认路径-");
                Preferences.putString("recoding_path", "默认路径");
                dialog.dismiss();

            }
        });
        // The window size comes from two dimension resources truncated to whole pixels, and it is
        // set before show.
        dialog.getWindow().setLayout(
                (int) getResources().getDimension(R.dimen.dialogwith),
                (int) getResources().getDimension(R.dimen.dialoghight));
        dialog.show();
    }


    /**
     * 设置密码
     */
    private void openSetPassword(boolean openOrNot) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("issetpassbutton", openOrNot);
        startActivity(intent);
    }


    /**
     * 打开录音设置页面
     */
    private void openAudioSet(int needOpen) {

        Intent t = new Intent(this, AudioSetActivity.class);
        t.putExtra("audioset", needOpen);
        startActivity(t);

    }


    /**
     * 评分
     */
    private void setStarRating(int num) {

            // For num 3, indices 0 to 2 get the filled drawable dd and indices 3 and 4 get dd2. A
            // num of 0 or less fills none, and any value of 5 or more fills all five.
            for (int i = 0; i < 5; i++) {
                if (i < num) {
                    arr_star.get(i).setImageResource(R.drawable.dd);
                } else {
                    arr_star.get(i).setImageResource(R.drawable.dd2);
                }
            }

            if (num == 5) {
                openMarketRating();
            }

    }

    private void openMarketRating() {
        try {
            // The store link is built from this app's own package name. Any exception, such as no
            // installed app handling the market link, is caught and ignored, so the tap then has
            // no visible effect.
            String packageName = getPackageName();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="
                    + packageName));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        } catch (Exception e) {
        }
    }


    /**
     * 检查更新
     */
    private void checkForUpdate(final View v) {
        // The request starts from a task on Executor, and the result arrives through the
        // ResponseCallback. The Snackbar is anchored to v, the tapped update row.
        Executor.execute(new Runnable() {
            @Override
            public void run() {

                HttpClient.getInstance().get("http://updates.example/apps/update?chl=GP&pack=com.example.callrecorder", new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String json) {

                        // A code of 0 or an empty body is treated as a network failure and gets
                        // the errorihttp message.
                        if (code == 0 || TextUtils.isEmpty(json)) {

                            Snackbar sn = Snackbar.make(v, R.string.errorihttp, Snackbar.LENGTH_SHORT);


                            // The Snackbar's own text view is found by the design library's
                            // snackbar_text id so its color can be changed and its text centered.
                            // The same styling is repeated for each Snackbar in this class.
                            TextView txt = (TextView) sn.getView().findViewById(
                                    R.id.snackbar_text);
                            txt.setTextColor(getResources().getColor(R.color.writecolor));
                            txt.setGravity(Gravity.CENTER);
                            sn.show();
                        } else {
                            try {

                                AppLogger.debug(json + "version");


                                // The body is parsed into VersionBean. A ret other than 200 is
                                // reported like a network failure; otherwise msg is taken as the
                                // server's version number. Any parse error, a null bean, or
                                // NameNotFoundException from showUpdateDialog is only logged.
                                VersionBean bean = new Gson().fromJson(
                                        json, VersionBean.class);

                                if (bean.ret != 200) {
                                    AppLogger.debug("versionret:" + bean.ret);

                                    Snackbar sn = Snackbar.make(v, R.string.errorihttp, Snackbar.LENGTH_SHORT);

                                    TextView txt = (TextView) sn.getView().findViewById(
                                            R.id.snackbar_text);
                                    txt.setTextColor(getResources().getColor(R.color.writecolor));
                                    txt.setGravity(Gravity.CENTER);
                                    sn.show();

                                } else {
                                    showUpdateDialog(bean.msg, v);

                                }

                            } catch (Exception e) {
                                AppLogger.error(e);
                            }
                        }
                    }
                });

            }
        });


    }


    /**
     * 显示更新对话框
     *
     * @param max 服务器返回的版本号
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    private void showUpdateDialog(int max, View v) throws PackageManager.NameNotFoundException {

        // The installed versionCode is compared with max. For example, installed 12 with max 12
        // shows the upadatemessage Snackbar, while max 13 opens a dialog whose OK button goes to
        // the store page.
        int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        if (code >= max) {

            Snackbar sn = Snackbar.make(v, R.string.upadatemessage, Snackbar.LENGTH_SHORT);


            TextView txt = (TextView) sn.getView().findViewById(
                    R.id.snackbar_text);
            txt.setTextColor(getResources().getColor(R.color.writecolor));
            txt.setGravity(Gravity.CENTER);
            sn.show();
        } else {

            // ResetPathDialog is reused here only as a message dialog with an OK button; nothing
            // about the recording path is touched.
            final ResetPathDialog dialog = new ResetPathDialog(this);
            dialog.setMessage(getResources().getString(R.string.update_text));
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openMarketRating();
                    dialog.dismiss();

                }
            });
            dialog.getWindow().setLayout(
                    (int) getResources().getDimension(R.dimen.dialogwith),
                    (int) getResources().getDimension(R.dimen.dialoghight));
            dialog.show();
        }

    }
}
