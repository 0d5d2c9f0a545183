/*
 * Handles account login. The login button is enabled only while both fields hold text, and formats
 * are checked with MatcherUtils before any request is sent. On success the returned code is saved,
 * and after one second a login broadcast is sent and the app opens either the stored target
 * activity or MainActivity. The stored target package and class also decide where the back key and
 * the look link go, and each path needs both strings to be non-empty. When
 * MyApplication.isMainExit is false, the back key instead uses a two-press exit tracked by isExit.
 */
package efc.net.efcspace.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import efc.net.efcspace.R;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 登录页面activity
 */

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton clearName, clearPsw;
    private Button login;
    private EditText username, password;// 用户名，密码 输入框
    private TextView phone_login, forget_password, register, look;
    /**
     * Whether the password is currently shown; flipped on each tap of iv_see.
     */
    private boolean isSee = false;
    private ImageView iv_see;
    /**
     * Both dialogs are kept in fields so onDestroy can dismiss any that are still showing.
     */
    private MessageDialog messageDialog;
    private IconMsgDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initview();

        addListener();
    }

    private void addListener() {
        iv_see.setOnClickListener(this);
        phone_login.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        look.setOnClickListener(this);
    }

    // 初始化控件
    private void initview() {
        clearName = (ImageButton) findViewById(R.id.clear_name);
        clearPsw = (ImageButton) findViewById(R.id.clear_psd);
        clearName.setOnClickListener(this);
        clearPsw.setOnClickListener(this);
        username = (EditText) findViewById(R.id.et_username_login);
        password = (EditText) findViewById(R.id.et_password_login);
        phone_login = (TextView) findViewById(R.id.tv_login_phone);
        forget_password = (TextView) findViewById(R.id.tv_forget_password);
        register = (TextView) findViewById(R.id.tv_register);
        login = (Button) findViewById(R.id.btn_login);
        look = (TextView) findViewById(R.id.tv_look);
        iv_see = (ImageView) findViewById(R.id.iv_see_login);

        // Starts disabled; the two text watchers enable it once both fields have text.
        login.setEnabled(false);

        // 添加监听
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    clearName.setVisibility(View.VISIBLE);
                } else{
                    clearName.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher sees only its own field, so it reads the other field too; both
                // apply the same rule, so typing order does not matter.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(password.getText().toString())){
                    login.setEnabled(true);
                } else{
                    login.setEnabled(false);
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    clearPsw.setVisibility(View.VISIBLE);
                } else {
                    clearPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(username.getText().toString())){
                    login.setEnabled(true);
                } else{
                    login.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the enter animation when an existing instance is brought back with a new intent.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * True for about two seconds after the first back press, the window in which a second press
     * exits.
     */
    private boolean isExit = false;

    /**
     * 退出应用
     */
    @Override
    public void onBackPressed() {
        // When true, back leaves for the stored target or MainActivity instead of starting the
        // exit sequence.
        if (MyApplication.isMainExit) {
            String targePck = SharedPreferencesUtils.getTargePck(LoginActivity.this);
            String targeCls = SharedPreferencesUtils.getTargeCls(LoginActivity.this);
            if (!TextUtils.isEmpty(targePck) && !TextUtils.isEmpty(targeCls)) {
                //跳转到登录前点击的app模块
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(targePck, targeCls));
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing target instance
                // and hands it the intent, rather than stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                //进入主界面
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        } else {

            if (!isExit) {
                Toast.makeText(LoginActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                //开启线程延时
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sleeping on a separate thread keeps the UI responsive. The finally
                            // block closes the window even if the sleep is interrupted.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            isExit = false;
                        }
                    }
                }).start();
            } else {
                //结束所有的Activity
                ((MyApplication) getApplication()).exit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 忘记密码
            case R.id.tv_forget_password:
                Intent intent1 = new Intent(LoginActivity.this, PhoneVerifyActivity.class);
                // REORDER_TO_FRONT brings an existing PhoneVerifyActivity forward instead of
                // creating another; the next two links use the same flag.
                intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent1);
                break;

            // 注册
            case R.id.tv_register:
                Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent2);
                break;

            // 手机快捷登录
            case R.id.tv_login_phone:
                Intent intent3 = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent3);
                break;

            case R.id.clear_name:
                username.setText("");
                break;

            case R.id.clear_psd:
                password.setText("");
                break;

            case R.id.btn_login:
                //校验用户名、密码格式
                String name = username.getText().toString();
                // The name passes if it matches either the user-name or the phone-number pattern;
                // it fails only when both checks fail.
                if (!MatcherUtils.matcherUserName(name) && !MatcherUtils.matcherPhoneNum(name)) {
                    LogUtils.log("TAG", "username");
                    showMessageDialog("用户名格式不正确，请输入正确账号");
                    return;
                }

                // Checked only after the name passes, so at most one format message is shown per
                // tap.
                if (!MatcherUtils.matcherPassword(password.getText().toString())) {
                    LogUtils.log("TAG", "password");
                    showMessageDialog("密码格式不正确，请输入正确密码");
                    return;
                }

                //发起请求，看输入是否正确
                LoginModel.loginByAccount(LoginActivity.this, username.getText().toString(), password.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disabled while the request runs so repeated taps cannot send duplicate
                        // logins; onAfter re-enables it on both success and error.
                        login.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        login.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every request failure shows the same no-connection message, whatever the
                        // exception.
                        showMessageDialog(getResources().getString(R.string.no_net_connection));
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        if (response.status == 0) {
                            showIconMsgDialog("登录成功");
                            // An empty data value is not saved, but the success flow still
                            // continues.
                            if (!TextUtils.isEmpty(response.data)){
                                SharedPreferencesUtils.saveUserCode(LoginActivity.this, response.data);
                            }

                            // The one-second delay lets the success dialog appear before the
                            // broadcast and navigation. The Handler is created on the UI thread,
                            // so the runnable runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //发广播，登录成功
                                    Intent loginIntent = new Intent("action.efucai.logon");
                                    sendBroadcast(loginIntent);

                                    String targePck = SharedPreferencesUtils.getTargePck(LoginActivity.this);
                                    String targeCls = SharedPreferencesUtils.getTargeCls(LoginActivity.this);
                                    if (!TextUtils.isEmpty(targePck) && !TextUtils.isEmpty(targeCls)) {
                                        //跳转到登录前点击的app模块
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(targePck, targeCls));
                                        // Only this path adds notifyLogin; the back key and the
                                        // look link open the same target without it.
                                        intent.putExtra("notifyLogin", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }, 1000);
                        } else {
                            // A failed status with an empty codeMsg shows nothing, and the button
                            // is re-enabled by onAfter.
                            if (!TextUtils.isEmpty(response.codeMsg)){
                                showMessageDialog(response.codeMsg);
                            }
                        }
                    }
                });
                break;

            //查看
            case R.id.tv_look://先判断有无存储的返回数据，跳转到之前的页面
                // Same target lookup as the back key, so browsing without logging in returns to
                // the screen that asked for login, or to MainActivity.
                String targePck = SharedPreferencesUtils.getTargePck(LoginActivity.this);
                String targeCls = SharedPreferencesUtils.getTargeCls(LoginActivity.this);
                if (!TextUtils.isEmpty(targePck) && !TextUtils.isEmpty(targeCls)) {
                    //跳转到登录前点击的app模块
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(targePck, targeCls));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }else {//跳转到主页面
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                }
                break;

            //是否可见
            case R.id.iv_see_login:
                // isSee records whether the password is shown. The first tap switches to the
                // visible type and eye icon. The next tap goes back to
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, the masked text type.
                if (!isSee) {
                    iv_see.setImageResource(R.drawable.login_see);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    iv_see.setImageResource(R.drawable.login_no_see);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee = !isSee;
                break;
        }
    }

    private void showMessageDialog(String msg) {
        // Turns the two-character sequence backslash-n in the message into a real line break, so
        // "a\nb" from the server is shown on two lines.
        String realMsg = msg.replace("\\n", "\n");
        // A new dialog is made on each call, and the field keeps only the latest, so onDestroy can
        // dismiss only that one.
        messageDialog = new MessageDialog(LoginActivity.this);
        messageDialog.setMessage(realMsg);
        messageDialog.show();
    }

    private void showIconMsgDialog(String msg) {
        dialog = new IconMsgDialog(LoginActivity.this);
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        super.onDestroy();
    }
}
