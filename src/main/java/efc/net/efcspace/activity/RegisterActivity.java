/*
 * Registration screen that takes a phone number and an SMS verification code. Text watchers on the
 * two fields drive the visibility of their clear buttons and whether the register button is
 * enabled. Tapping the get-code link validates the phone number and asks RegisterModel to send a
 * code. On success, a Handler-driven countdown (runnable plus the shared time field) keeps that
 * link disabled until it runs out. Registering validates both fields, posts them through
 * RegisterModel and, on success, opens SetUserInfoActivity with the phone number. Back either
 * jumps to a stored target screen or needs a second press within two seconds to exit the app.
 */
package efc.net.efcspace.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import efc.net.efcspace.R;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.RegisterModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;

/**
 * 注册
 */

public class RegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton clearPhone;
    private ImageButton clearYzm;
    private EditText et_phone, et_yzm;
    private TextView btn_get;
    private Button btn_register;
    private TextView tv_sbkk, tv_yhxy;
    private TextView tv_hasCount;

    /**
     * Seconds left in the resend countdown; runnable decrements it once per second and onResponse
     * resets it to 60 before each new countdown.
     */
    private int time = 60;
    /**
     * Created in initview and used both to run the countdown and to cancel it in onDestroy, so
     * initview must run before any get-code request can succeed.
     */
    private Handler handler;
    /**
     * Holds only the most recent dialog from showMessageDialog; onDestroy dismisses this one if it
     * is still showing.
     */
    private MessageDialog dialog;
    /**
     * True during the two-second window after a first back press; a second press while it is true
     * exits the app.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Records once that the app has been opened, both in the in-memory flag and in shared
        // preferences so it survives restarts.
        if (!MyApplication.hasOpen) {
            SharedPreferencesUtils.saveBoolean(getApplicationContext(), "hasOpen", true);
            MyApplication.hasOpen = true;
        }
        initview();
    }

    private void initview() {
        handler = new Handler();
        clearPhone = (ImageButton) this.findViewById(R.id.clear_phone);
        clearYzm = (ImageButton) this.findViewById(R.id.clear_yzm);
        clearPhone.setOnClickListener(this);
        clearYzm.setOnClickListener(this);
        et_phone = (EditText) this.findViewById(R.id.et_phone);
        et_yzm = (EditText) this.findViewById(R.id.et_yzm);
        btn_get = (TextView) this.findViewById(R.id.tv_get_yzm);
        btn_get.setEnabled(true);
        btn_register = (Button) this.findViewById(R.id.btn_register);
        tv_sbkk = (TextView) this.findViewById(R.id.tv_sbkk);
        tv_yhxy = (TextView) this.findViewById(R.id.tv_yhxy);
        tv_hasCount = (TextView) this.findViewById(R.id.tv_hasCount);
        addListener();
    }

    private void addListener() {
        btn_get.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_yhxy.setOnClickListener(this);
        tv_sbkk.setOnClickListener(this);
        tv_hasCount.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //控制clear按钮的现实与隐藏
                if (!TextUtils.isEmpty(charSequence)) {
                    clearPhone.setVisibility(View.VISIBLE);
                } else {
                    clearPhone.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //控制clear按钮的现实与隐藏
                if (!TextUtils.isEmpty(charSequence)) {
                    clearYzm.setVisibility(View.VISIBLE);
                } else {
                    clearYzm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //控制registet按钮的点击
                String code = editable.toString();
                // The register button depends only on the code field being non-empty; the phone
                // number is checked later, at click time.
                if (!TextUtils.isEmpty(code)) {
                    btn_register.setEnabled(true);
                } else {
                    btn_register.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Removing pending countdown ticks stops runnable from touching btn_get after the screen
        // is gone.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the main screen has already been exited, back opens a screen instead of leaving:
        // the package and class saved in preferences if both are set, otherwise MainActivity.
        if (MyApplication.isMainExit) {
            String targePck = SharedPreferencesUtils.getTargePck(this);
            String targeCls = SharedPreferencesUtils.getTargeCls(this);
            if (!TextUtils.isEmpty(targePck) && !TextUtils.isEmpty(targeCls)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(targePck, targeCls));
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and drops
                // the activities above it, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            // Double-press exit: the first press shows a toast and opens a window that a
            // background thread closes after 2000 ms; a press inside that window calls the
            // application's exit.
            if (!isExit) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            isExit = false;
                        }
                    }
                }).start();
            } else {
                ((MyApplication) getApplication()).exit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Plays the right-in/left-out slide when an existing instance of this screen is delivered
        // a new intent.
        overridePendingTransition(R.anim.right_in,
                R.anim.left_out);
    }

    private void showMessageDialog(String message) {
        dialog = new MessageDialog(this);
        // Turns the two-character sequence backslash-n, as it may arrive in server messages, into
        // a real line break; text that already has real newlines passes through unchanged.
        String result = message.replace("\\n", "\n");
        dialog.setMessage(result);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Read once per click and captured as final so the register callback can pass the same
        // number on.
        final String phone = et_phone.getText().toString();
        switch (v.getId()) {
            case R.id.clear_phone:
                et_phone.setText("");
                break;

            case R.id.clear_yzm:
                et_yzm.setText("");
                break;

            case R.id.tv_get_yzm:
                if (!MatcherUtils.matcherPhoneNum(phone)) {
                    showMessageDialog("手机号输入有误\n请使用正确手机号");
                } else {
                    // The 1 passed here is forwarded unchanged to RegisterModel along with the
                    // phone number.
                    RegisterModel.httpRequeseYzm(this, phone, 1, new SendYzmCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.log("error", e.toString());
                            showMessageDialog("验证码请求失败,请重试");
                        }

                        @Override
                        public void onResponse(Result<String> response, int id) {
                            // Status 0 counts as success; any other status shows the server's
                            // codeMsg instead of starting the countdown.
                            if (response.status == 0) {
                                btn_get.setEnabled(false);
                                // Reset before posting so a countdown after an earlier one
                                // finished starts from 60 again; the first tick, one second later,
                                // shows 59.
                                time = 60;
                                // 开始倒计时
                                handler.postDelayed(runnable, 1000);
                            } else {
                                showMessageDialog(response.codeMsg);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }
                    });
                }
                break;

            case R.id.btn_register:
                // Checks run phone first, then code format, so a bad phone number is reported even
                // when the code is also invalid; the request is sent only when both pass.
                if (!MatcherUtils.matcherPhoneNum(phone)) {
                    showMessageDialog("手机号输入有误,请使用正确手机号");
                } else if (!MatcherUtils.matcherYzm(et_yzm.getText().toString())) {
                    showMessageDialog("验证码错误或失效，请重新输入");
                } else {
                    RegisterModel.httpPostYzm(this, phone, et_yzm.getText().toString(), new SendYzmCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showMessageDialog("注册请求失败,请重试");
                        }

                        @Override
                        public void onResponse(Result response, int id) {
                            if (response.status == 0) {
                                Intent intent = new Intent(RegisterActivity.this, SetUserInfoActivity.class);
                                intent.putExtra("mobile", phone);
                                // REORDER_TO_FRONT brings an existing SetUserInfoActivity forward
                                // instead of creating another one; the number travels in the
                                // mobile extra.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            } else {
                                showMessageDialog(response.codeMsg);
                            }
                        }
                    });
                }
                break;

            case R.id.tv_yhxy:
                FastenUtils.goToArticleDetailByUrl(this, "https://www.app.example/user/aboutus.html?articleId=975");
                break;

            case R.id.tv_sbkk:
                // Opens MainActivity without finishing this screen.
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.tv_hasCount:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Countdown tick: each run decrements time, shows the remaining seconds and reposts itself one
     * second later while time stays above 0. Starting from 60 it runs 60 times, and on the run
     * that reaches 0 it restores the original label and re-enables btn_get.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            btn_get.setText(time + "S后可重发");
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else {
                btn_get.setText("获取手机验证码");
                btn_get.setEnabled(true);
            }
        }
    };

}
