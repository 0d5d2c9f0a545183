/*
 * Runs the phone-number login screen: the user types a number, requests a code through
 * RegisterModel, then submits number and code through LoginModel. Text watchers show or hide the
 * two clear buttons and turn on the commit button. A shared `time` counter and `runnable`, posted
 * on `handler`, drive a one-second countdown on the request label. On a successful login the
 * returned data is saved as the user code and a broadcast is sent; after one second the screen
 * opens a stored target component or MainActivity and finishes. onDestroy dismisses the tracked
 * dialogs and cancels the countdown.
 */
package efc.net.efcspace.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.model.RegisterModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;

public class PhoneLoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Handler handler;
    private ImageButton clearPhone;
    private ImageButton clearYzm;
    private Button commit;
    private EditText username, yzm;
    private RelativeLayout back;
    private TextView btn_get;
    private MessageDialog messageDialog;
    private IconMsgDialog iconMsgDialog;
    /**
     * Seconds left in the resend countdown. Each successful code request resets it to 60, and
     * `runnable` takes one off per tick; when it reaches 0 the request label is enabled again.
     */
    private int time = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        initView();
    }

    private void initView() {
        // A Handler built with no arguments binds to the current thread's Looper. Because this
        // runs from onCreate, that is the main thread, so `runnable` may update `btn_get`
        // directly.
        handler = new Handler();//初始化一个handler对象
        clearPhone = (ImageButton) findViewById(R.id.clear_phone);
        clearYzm = (ImageButton) findViewById(R.id.clear_yzm);
        clearPhone.setOnClickListener(this);
        clearYzm.setOnClickListener(this);

        username = (EditText) findViewById(R.id.et_pl_phone);
        back = (RelativeLayout) findViewById(R.id.iv_pl_back_rl);
        yzm = (EditText) findViewById(R.id.et_pl_yzm);
        btn_get = (TextView) findViewById(R.id.tv_pl_get_yzm);
        btn_get.setEnabled(true);
        commit = (Button) findViewById(R.id.btn_pl_commit);
        // Commit starts disabled, and only the code field's afterTextChanged turns it on.
        commit.setEnabled(false);

        back.setOnClickListener(this);
        btn_get.setOnClickListener(this);
        commit.setOnClickListener(this);

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the phone field holds text.
                if (!TextUtils.isEmpty(s)) {
                    clearPhone.setVisibility(View.VISIBLE);
                } else {
                    clearPhone.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        yzm.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearYzm.setVisibility(View.VISIBLE);
                } else {
                    clearYzm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Commit is enabled only when both fields have text, and only when the code field
                // changes. No branch here disables it again, so the checks in onClick are what
                // guard the login request.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(username.getText().toString())) {
                    commit.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in this screen shares this one listener, so the cases are chosen by
        // view id.
        switch (v.getId()) {
            case R.id.clear_phone:
                username.setText("");
                break;
            case R.id.clear_yzm:
                yzm.setText("");
                break;

            case R.id.iv_pl_back_rl:
                PhoneLoginActivity.this.finish();
                break;
            case R.id.tv_pl_get_yzm:
                String phoneNum = username.getText().toString();
                // An invalid number shows a dialog and returns before any network request is made.
                if (!MatcherUtils.matcherPhoneNum(phoneNum)) {
                    showMessageDialog("手机号输入有误，请使用正确手机号");
                    return;
                }

                // A status of 0 is treated as a sent code.
                RegisterModel.httpRequeseYzm(this, phoneNum, 2, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessageDialog("验证码发送失败，请重试");
                    }

                    @Override
                    public void onResponse(Result result, int id) {
                        if (result.status == 0) {
                            // The label is disabled so that it cannot send another request while
                            // the countdown runs.
                            btn_get.setEnabled(false);
                            time = 60;
                            // The first tick comes after 1000 ms. Example: `time` is 60, so the
                            // first tick shows 59.
                            handler.postDelayed(runnable, 1000);
                        } else if (!TextUtils.isEmpty(result.codeMsg)) {
                            showMessageDialog(result.codeMsg);
                        }
                    }
                });
                break;
            case R.id.btn_pl_commit:
                String mobile = username.getText().toString();
                // Both the number and the code must pass the MatcherUtils checks before LoginModel
                // is called.
                if (!MatcherUtils.matcherPhoneNum(mobile)) {
                    showMessageDialog("手机号输入有误，请使用正确手机号");
                    return;
                }
                String code = yzm.getText().toString();
                if (!MatcherUtils.matcherYzm(code)) {
                    showMessageDialog("验证码输入有误，请输入正确验证码");
                    return;
                }
                LoginModel.loginByPhone(this, username.getText().toString(), yzm.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessageDialog("登录失败，请重试");
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        LogUtils.log("xxxx", response.data);
                        if (response.status == 0) {
                            showIconMsgDialog("登录成功");
                            // The returned data is stored as the user code before the delayed
                            // navigation, so the next screen can already read it.
                            SharedPreferencesUtils.saveUserCode(PhoneLoginActivity.this, response.data);
                            // The one-second delay keeps the success dialog on screen before
                            // leaving. This uses a new Handler, separate from `handler`, and
                            // onDestroy does not cancel it.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent("action.efucai.logon");
                                    // The broadcast lets any registered receiver learn that login
                                    // has happened.
                                    sendBroadcast(intent);
                                    String targePck = SharedPreferencesUtils.getTargePck(PhoneLoginActivity.this);
                                    String targeCls = SharedPreferencesUtils.getTargeCls(PhoneLoginActivity.this);
                                    LogUtils.log("TAG", targeCls);
                                    // If either the stored package or the stored class is empty,
                                    // the screen falls back to MainActivity.
                                    if (TextUtils.isEmpty(targePck) || TextUtils.isEmpty(targeCls)) {
                                        Intent intent2 = new Intent(PhoneLoginActivity.this, MainActivity.class);
                                        PhoneLoginActivity.this.startActivity(intent2);
                                        PhoneLoginActivity.this.finish();
                                    } else {
                                        Intent intent1 = new Intent();
                                        intent1.setComponent(new ComponentName(targePck, targeCls));
                                        intent1.putExtra("notifyLogin", true);
                                        // With CLEAR_TOP plus SINGLE_TOP, an instance of the
                                        // target already in the task is kept: activities above it
                                        // are removed and it receives the intent through
                                        // onNewIntent instead of being recreated.
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PhoneLoginActivity.this.startActivity(intent1);
                                        PhoneLoginActivity.this.finish();
                                    }
                                }
                            }, 1000);
                        } else {
                            // Falls back to a generic failure message when the server gives no
                            // codeMsg.
                            showMessageDialog(TextUtils.isEmpty(response.codeMsg) ? "登录失败，请重试" : response.codeMsg);
                        }

                    }
                });

                break;
            default:
                break;
        }
    }

    // 计时到一秒后, 修改 Button控件的内容
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: starting from 60, each tick lowers the count and shows it (59, 58, …).
            // After 60 ticks, about 60 seconds, `time` is 0, so the loop stops re-posting and
            // restores the original label and the enabled state.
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

    private void showMessageDialog(String msg) {
        // Turns literal backslash-n pairs, such as those in a server codeMsg, into real line
        // breaks.
        msg = msg.replace("\\n", "\n");
        // Each call builds a new dialog and overwrites the field, so onDestroy can dismiss only
        // the latest one.
        messageDialog = new MessageDialog(this);
        messageDialog.setMessage(msg);
        messageDialog.show();
    }

    private void showIconMsgDialog(String msg) {
        iconMsgDialog = new IconMsgDialog(this);
        iconMsgDialog.setMessage(msg);
        iconMsgDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing dialogs that are still showing before the activity goes away avoids Android's
        // leaked-window error.
        if (iconMsgDialog != null && iconMsgDialog.isShowing()) {
            iconMsgDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        // Removes any pending tick so that `runnable` does not touch views after destruction.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
}
