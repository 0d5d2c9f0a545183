/*
 * Lets the user enter a new password twice for the mobile number passed in the "mobile" extra,
 * then submits it through RegisterModel. Each field has a clear button and a show/hide toggle. The
 * commit button is enabled by text watchers that read isAnotherOk, a flag set by focus listeners.
 * When one field gains focus, its listener validates the other field with
 * MatcherUtils.matcherPassword. On commit the two entries are compared and format-checked again
 * before the request. On success the stored user code may be replaced, and after one second a
 * broadcast is sent. The screen then opens either a saved target component or MainActivity and
 * finishes.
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

/**
 * @Description: 重置密码
 */
public class ReSetPassWordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private ImageButton clearPsd1, clearPsd2;
    private EditText password, repassword;
    private ImageView iv_see1, iv_see2;
    private Button commit;
    private boolean isSee1 = false;
    private boolean isSee2 = false;
    private String mobile;
    /**
     * Holds the result of the last focus change: true only if the field that did not gain focus
     * held non-empty text that passed matcherPassword. For example, a valid first password
     * followed by tapping the second field sets it true, so typing in the second field enables
     * commit.
     */
    private boolean isAnotherOk = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Null when the launching intent carries no "mobile" extra. It is sent unchanged with the
        // reset request.
        mobile = getIntent().getStringExtra("mobile");
        initView();
    }

    private void initView() {
        clearPsd1 = (ImageButton) findViewById(R.id.clear_psd1);
        clearPsd2 = (ImageButton) findViewById(R.id.clear_psd2);
        clearPsd1.setOnClickListener(this);
        clearPsd2.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.iv_reset_back_rl);
        password = (EditText) findViewById(R.id.et_input_password);
        repassword = (EditText) findViewById(R.id.et_re_password);
        iv_see1 = (ImageView) findViewById(R.id.iv_see1);
        iv_see2 = (ImageView) findViewById(R.id.iv_see2);
        commit = (Button) findViewById(R.id.btn_reset_commit);

        back.setOnClickListener(this);
        iv_see2.setOnClickListener(this);
        iv_see1.setOnClickListener(this);
        commit.setOnClickListener(this);
        // Starts disabled; only the two text watchers below can enable it.
        commit.setEnabled(false);
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus triggers the check, so leaving a field does not re-validate
                // it.
                if (hasFocus) {
                    String another = repassword.getText().toString();
                    if (!TextUtils.isEmpty(another)) {
                        // An invalid other field shows the format dialog at once and keeps commit
                        // disabled.
                        if (!MatcherUtils.matcherPassword(another)) {
                            isAnotherOk = false;
                            showMessageDialog("密码格式不正确");
                        } else {
                            isAnotherOk = true;
                        }
                    } else {
                        isAnotherOk = false;
                    }
                }
            }
        });


        repassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String another = password.getText().toString();
                    if (!TextUtils.isEmpty(another)) {
                        if (!MatcherUtils.matcherPassword(another)) {
                            isAnotherOk = false;
                            showMessageDialog("密码格式不正确");
                        } else {
                            isAnotherOk = true;
                        }
                    } else {
                        isAnotherOk = false;
                    }
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while this field has text.
                if (!TextUtils.isEmpty(s)) {
                    clearPsd1.setVisibility(View.VISIBLE);
                } else {
                    clearPsd1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // isAnotherOk is not recomputed here; it keeps the value from the last focus
                    // change. onClick repeats the full checks before sending.
                    if (isAnotherOk) {
                        commit.setEnabled(true);
                    } else {
                        commit.setEnabled(false);
                    }
                } else {
                    commit.setEnabled(false);
                }
            }
        });
        repassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearPsd2.setVisibility(View.VISIBLE);
                } else {
                    clearPsd2.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first watcher: an empty confirmation field always disables commit,
                // whatever isAnotherOk holds.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (isAnotherOk) {
                        commit.setEnabled(true);
                    } else {
                        commit.setEnabled(false);
                    }
                } else {
                    commit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_commit:
                String pwd = password.getText().toString();
                String repwd = repassword.getText().toString();
                // Equality is checked before format, so mismatched entries show the mismatch
                // message even if both are also badly formatted.
                if (!pwd.equals(repwd)) {
                    showMessageDialog("两次密码不同，请重新输入");
                    return;
                }

                if (!MatcherUtils.matcherPassword(pwd)) {
                    showMessageDialog("密码格式不正确");
                    return;
                }
                // The stored user code is sent together with the mobile number and both password
                // entries.
                String usercode = SharedPreferencesUtils.getUserCode(ReSetPassWordActivity.this);
                RegisterModel.httpPostConfirmPassWord(ReSetPassWordActivity.this, usercode, mobile, pwd, repwd, new SendYzmCallback() {
                    @Override
                    public void onResponse(Result<String> result, int id) {
                        if (result.status == 0) {
                            showIconMsgDialog("重置密码成功");
                            // A non-empty code returned by the server replaces the stored one; an
                            // empty or null result leaves it as is.
                            if (!TextUtils.isEmpty(result.data)) {
                                SharedPreferencesUtils.saveUserCode(ReSetPassWordActivity.this, result.data);
                            }
                            // The 1000 ms delay keeps the success dialog visible for about a
                            // second before the screen changes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Sends the "action.efucai.logon" broadcast before navigating
                                    // away.
                                    Intent intent = new Intent("action.efucai.logon");
                                    sendBroadcast(intent);
                                    String packageClass = SharedPreferencesUtils.getTargePck(ReSetPassWordActivity.this);
                                    String classn = SharedPreferencesUtils.getTargeCls(ReSetPassWordActivity.this);
                                    // If either part of the saved target is empty, the app falls
                                    // back to MainActivity.
                                    if (TextUtils.isEmpty(packageClass) || TextUtils.isEmpty(classn)) {
                                        startActivity(new Intent(ReSetPassWordActivity.this, MainActivity.class));
                                        finish();
                                    } else {
                                        Intent aintent = new Intent();
                                        aintent.setComponent(new ComponentName(packageClass, classn));
                                        // With CLEAR_TOP plus SINGLE_TOP, an existing instance of
                                        // the target is brought forward with the activities above
                                        // it cleared. That instance receives this intent,
                                        // including "notifyLogin", through onNewIntent instead of
                                        // being recreated.
                                        aintent.putExtra("notifyLogin", true);
                                        aintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        aintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        ReSetPassWordActivity.this.startActivity(aintent);
                                        finish();
                                    }
                                }
                            }, 1000);

                        } else {
                            // On a non-zero status the server's codeMsg is shown, and the user
                            // stays on this screen.
                            showMessageDialog(result.codeMsg);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });

                break;
            case R.id.clear_psd1:
                password.setText("");
                break;
            case R.id.clear_psd2:
                repassword.setText("");
                break;
            case R.id.iv_reset_back_rl:
                finish();
                break;
            case R.id.iv_see1:
                // isSee1 records whether the text is currently visible; the icon and input type
                // are switched together, then the flag flips.
                if (!isSee1) {//显示
                    iv_see1.setImageResource(R.drawable.login_see);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {//隐藏
                    iv_see1.setImageResource(R.drawable.login_no_see);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee1 = !isSee1;
                break;
            case R.id.iv_see2:
                // Same toggle as for the first field, tracked separately by isSee2.
                if (!isSee2) {//显示
                    iv_see2.setImageResource(R.drawable.login_see);
                    repassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {//隐藏
                    iv_see2.setImageResource(R.drawable.login_no_see);
                    repassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee2 = !isSee2;
                break;
            default:
                break;
        }
    }

    private void showMessageDialog(String str) {
        // Turns a literal backslash-n into a real line break, so messages such as server codeMsg
        // values can span lines.
        String msg = str.replace("\\n","\n");
        MessageDialog loginToast = new MessageDialog(ReSetPassWordActivity.this);
        loginToast.setMessage(msg);
        loginToast.show();
    }
    /**
     * Used only for the success message; failures and validation errors go through
     * showMessageDialog.
     */
    private void showIconMsgDialog(String str) {
        IconMsgDialog loginToast = new IconMsgDialog(ReSetPassWordActivity.this);
        loginToast.setMessage(str);
        loginToast.show();
    }
}
