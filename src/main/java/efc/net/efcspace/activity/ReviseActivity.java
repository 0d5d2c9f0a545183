/*
 * Change-password screen with three fields: the old password, the new password and its
 * confirmation. Each field has a clear button and an eye toggle. Every text watcher applies the
 * same rule, enabling commit only while all three fields are non-empty. On commit the inputs are
 * validated in a fixed order, then LoginModel.updatePsd sends the old and new passwords, with
 * commit disabled while the request runs. On success a confirmation dialog shows for one second,
 * any user code returned is saved to preferences, and the screen finishes.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import efc.net.efcspace.R;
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
 * 修改登录密码
 */

public class ReviseActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private ImageButton clear1, clear2, clear3;
    private ImageView see1, see2, see3;
    private EditText et1, et2, et3;
    /**
     * False means the matching field is masked; each eye tap switches the input type and then
     * flips its flag, so taps alternate between showing and hiding.
     */
    private boolean isSee1, isSee2, isSee3;
    private Button commit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        initView();
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.iv_revise_back_rl);
        et1 = (EditText) findViewById(R.id.et_input_old_password);
        et2 = (EditText) findViewById(R.id.et_input_password);
        et3 = (EditText) findViewById(R.id.et_re_password);
        clear1 = (ImageButton) findViewById(R.id.clear_psd0);
        clear2 = (ImageButton) findViewById(R.id.clear_psd1);
        clear3 = (ImageButton) findViewById(R.id.clear_psd2);
        see1 = (ImageView) findViewById(R.id.iv_see0);
        see2 = (ImageView) findViewById(R.id.iv_see1);
        see3 = (ImageView) findViewById(R.id.iv_see2);
        commit = (Button) findViewById(R.id.btn_revise_commit);
        // Starts disabled because all three fields start empty; the text watchers are the only
        // place that re-enables it.
        commit.setEnabled(false);
        back.setOnClickListener(this);
        clear1.setOnClickListener(this);
        clear2.setOnClickListener(this);
        clear3.setOnClickListener(this);
        see1.setOnClickListener(this);
        see2.setOnClickListener(this);
        see3.setOnClickListener(this);
        commit.setOnClickListener(this);
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //控制clear按钮的现实与隐藏
                if (!TextUtils.isEmpty(charSequence)) {
                    clear1.setVisibility(View.VISIBLE);
                } else {
                    clear1.setVisibility(View.INVISIBLE);
                }
            }

            // Checks all three fields, not just this one, so clearing any field disables commit
            // again.
            @Override
            public void afterTextChanged(Editable editable) {
                //控制提交按钮是否可点击
                if (!TextUtils.isEmpty(et1.getText().toString()) && !TextUtils.isEmpty(et2.getText().toString())
                        && !TextUtils.isEmpty(et3.getText().toString())) {
                    commit.setEnabled(true);
                } else {
                    commit.setEnabled(false);
                }
            }
        });
        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    clear2.setVisibility(View.VISIBLE);
                } else {
                    clear2.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same all-three-fields rule as the first watcher; the three copies have to be
                // kept in step if the rule changes.
                if (!TextUtils.isEmpty(et1.getText().toString()) && !TextUtils.isEmpty(et2.getText().toString())
                        && !TextUtils.isEmpty(et3.getText().toString())) {
                    commit.setEnabled(true);
                } else {
                    commit.setEnabled(false);
                }
            }
        });
        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    clear3.setVisibility(View.VISIBLE);
                } else {
                    clear3.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Third copy of the shared enable rule, run after the confirmation field changes.
                if (!TextUtils.isEmpty(et1.getText().toString()) && !TextUtils.isEmpty(et2.getText().toString())
                        && !TextUtils.isEmpty(et3.getText().toString())) {
                    commit.setEnabled(true);
                } else {
                    commit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_revise_back_rl:
                this.finish();
                break;
            case R.id.clear_psd0:
                et1.setText("");
                break;
            case R.id.clear_psd1:
                et2.setText("");
                break;
            case R.id.clear_psd2:
                et3.setText("");
                break;
            case R.id.iv_see0:
                if (!isSee1) {
                    //处于关闭状态    显示密码
                    see1.setImageResource(R.drawable.login_see);
                    // Showing uses the visible-password variation; hiding restores the text class
                    // plus the password variation so the characters are masked again.
                    et1.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    see1.setImageResource(R.drawable.login_no_see);
                    et1.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee1 = !isSee1;
                break;
            case R.id.iv_see1:
                if (!isSee2) {
                    see2.setImageResource(R.drawable.login_see);
                    et2.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    see2.setImageResource(R.drawable.login_no_see);
                    et2.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee2 = !isSee2;
                break;
            case R.id.iv_see2:
                if (!isSee3) {
                    see3.setImageResource(R.drawable.login_see);
                    et3.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    see3.setImageResource(R.drawable.login_no_see);
                    et3.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isSee3 = !isSee3;
                break;
            case R.id.btn_revise_commit:
                // One dialog per tap, reused by the validation failures below and by the request's
                // error and failure callbacks.
                final MessageDialog dialog = new MessageDialog(ReviseActivity.this);
                // Validation order matters: old password format first, then the new/confirm match,
                // then the new format. For example, new "abc" with confirm "abd" reports the
                // mismatch even if "abc" would also fail the format check.
                if (!MatcherUtils.matcherPassword(et1.getText().toString())) {
                    dialog.setMessage("原始密码格式不正确！");
                    dialog.show();
                    return;
                }
                if (!et2.getText().toString().equals(et3.getText().toString())) {
                    dialog.setMessage("两次新密码不同，请重新输入");
                    dialog.show();
                    return;
                }
                if (!MatcherUtils.matcherPassword(et2.getText().toString())) {
                    dialog.setMessage("新密码格式不正确！");
                    dialog.show();
                    return;
                }
                // Only the old and new passwords are sent; the confirmation field served only the
                // equality check above.
                LoginModel.updatePsd(this, et1.getText().toString(), et2.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disabling in onBefore and re-enabling in onAfter blocks duplicate
                        // submissions while a request is in flight.
                        commit.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Restores the button once the request finishes, so the user can retry
                        // after an error.
                        commit.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.setMessage("请求服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(final Result<String> response, int id) {
                        if (response.status == 0) {
                            // This IconMsgDialog shadows the outer MessageDialog inside the
                            // success path; the failure branch below still uses the outer one.
                            final IconMsgDialog dialog = new IconMsgDialog(ReviseActivity.this);
                            dialog.setMessage("密码修改成功！");
                            dialog.show();
                            // After one second the dialog is dismissed, the returned data (if
                            // non-empty) is stored as the user code, and the activity finishes;
                            // response is final so this delayed task can read it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    //修改成功之后更新用户信息
                                    LogUtils.log("USERCODE", "usercode received");
                                    if (!TextUtils.isEmpty(response.data)) {
                                        SharedPreferencesUtils.saveUserCode(ReviseActivity.this, response.data);
                                    }
                                    finish();
                                }
                            }, 1000);
                        } else {
                            // Falls back to a generic failure message when the server gives no
                            // codeMsg.
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                dialog.setMessage("修改密码失败！");
                            } else {
                                dialog.setMessage(response.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
