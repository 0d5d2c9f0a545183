/*
 * Collects a username and password for the phone number passed in the "mobile" extra and sends
 * them to RegisterModel as a registration. Two text watchers keep the submit button enabled only
 * while both fields pass the MatcherUtils checks, and the click handler checks them again before
 * sending. On a zero status the returned user code, when present, is saved with
 * SharedPreferencesUtils. After one second the screen opens the component stored there as the
 * post-login target, or MainActivity when none is stored. Dialogs report failures and are
 * dismissed in onDestroy.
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
import android.widget.RelativeLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.RegisterModel;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;
import okhttp3.Request;

public class SetUserInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Phone number from the launching intent's "mobile" extra; it is sent unchanged with the
     * registration request and is null if the extra is absent.
     */
    private String mobile;
    private RelativeLayout img_back;//返回键
    private EditText username;//用户名
    private ImageButton clearName;//用户名清除
    private ImageButton clearPsd;//清除密码
    private EditText password;//密码
    private ImageView iv_see;//密码可视
    private Button commit;//提交
    /**
     * Whether the password is currently shown as plain text; it starts false to match the masked
     * field and is flipped after each toggle in onClick.
     */
    private boolean isSee = false;

    private MessageDialog messageDialog;//提示弹窗
    private IconMsgDialog iconMsgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        mobile = getIntent().getStringExtra("mobile");
        initView();
    }

    private void initView() {
        clearName = (ImageButton) this.findViewById(R.id.clear_name);
        clearPsd = (ImageButton) this.findViewById(R.id.clear_psd);
        img_back = (RelativeLayout) this.findViewById(R.id.img_back_rl);
        username = (EditText) this.findViewById(R.id.et_username);
        password = (EditText) this.findViewById(R.id.et_password);
        iv_see = (ImageView) this.findViewById(R.id.iv_see);
        commit = (Button) this.findViewById(R.id.btn_commit);
        // Stays disabled until the text watchers see valid input in both fields, so an untouched
        // form cannot be submitted.
        commit.setEnabled(false);
        addListener();
    }

    private void addListener() {
        clearPsd.setOnClickListener(this);
        clearName.setOnClickListener(this);
        iv_see.setOnClickListener(this);
        img_back.setOnClickListener(this);
        commit.setOnClickListener(this);

        username.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only while the field has text; INVISIBLE keeps its
                // layout space, so the field does not shift when it hides.
                if (!TextUtils.isEmpty(s)) {
                    clearName.setVisibility(View.VISIBLE);
                } else {
                    clearName.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also reads the password field, so editing either field re-checks both rules; for
                // example, a valid username with an empty password still leaves the button
                // disabled.
                if (!(MatcherUtils.matcherUserName(s.toString()) && MatcherUtils.matcherPassword(password.getText().toString()))) {
                    commit.setEnabled(false);
                } else {
                    commit.setEnabled(true);
                }

            }
        });

        password.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearPsd.setVisibility(View.VISIBLE);
                } else {
                    clearPsd.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the username watcher: the button is enabled only when this password and
                // the current username both match.
                if (!(MatcherUtils.matcherPassword(s.toString()) && MatcherUtils.matcherUserName(username.getText().toString()))) {
                    commit.setEnabled(false);
                } else {
                    commit.setEnabled(true);
                }

            }
        });
    }

    private void showMessageDialog(String msg) {
        // Turns each literal two-character backslash-n sequence into a real line break before
        // display.
        msg = msg.replace("\\n", "\n");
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
        // Dismisses any dialog still on screen so it does not outlive the activity's window; only
        // the most recently created dialog of each kind is tracked.
        if (iconMsgDialog != null && iconMsgDialog.isShowing()) iconMsgDialog.dismiss();
        if (messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_see://查看|隐藏密码
                // Going from hidden to shown swaps the icon and switches to a visible input type;
                // the other branch restores the masked password type.
                if (!isSee) {
                    iv_see.setImageResource(R.drawable.login_see);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    iv_see.setImageResource(R.drawable.login_no_see);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee = !isSee;
                break;
            case R.id.clear_name://清除用户名
                username.setText("");
                break;
            case R.id.clear_psd://清除密码
                password.setText("");
                break;
            case R.id.img_back_rl://返回
                finish();
                break;
            case R.id.btn_commit://注册:
                // Validation is repeated here: the rule text from resources is shown for the first
                // field that fails, and no request is sent.
                if (!MatcherUtils.matcherUserName(username.getText().toString())) {
                    showMessageDialog(getResources().getString(R.string.username));
                    return;
                }
                if (!MatcherUtils.matcherPassword(password.getText().toString())) {
                    showMessageDialog(getResources().getString(R.string.password));
                    return;
                }

                RegisterModel.httpPostRegister(this, mobile, username.getText().toString(), password.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessageDialog("请求服务器失败，请重试！");
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        // Status 0 means success; any other status shows the server's codeMsg and
                        // keeps the user on this screen.
                        if (response.status == 0) {
                            showIconMsgDialog("注册成功");
                            if (!TextUtils.isEmpty(response.data))
                                SharedPreferencesUtils.saveUserCode(SetUserInfoActivity.this, response.data);
                            // The 1000 ms delay leaves the success dialog visible before
                            // navigation; the Handler is created here on the main thread, so run
                            // executes there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String packageName = SharedPreferencesUtils.getTargePck(SetUserInfoActivity.this);//获取登录成功之后需要跳转到的页面，如目标页面不存在，则跳转至首页
                                    String className = SharedPreferencesUtils.getTargeCls(SetUserInfoActivity.this);
                                    // With no stored target package or class, MainActivity opens
                                    // and this screen finishes.
                                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                                        Intent intent = new Intent(SetUserInfoActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(packageName, className));
                                    // The target gets notifyLogin set to true, and CLEAR_TOP with
                                    // SINGLE_TOP reuses an existing instance of it in the task,
                                    // removing activities above it instead of stacking a new copy.
                                    intent.putExtra("notifyLogin", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1000);

                        } else {
                            showMessageDialog(response.codeMsg);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disabled while the request is in flight to block duplicate submissions;
                        // onAfter enables it again.
                        commit.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        commit.setEnabled(true);
                    }
                });

                break;
        }

    }
}
