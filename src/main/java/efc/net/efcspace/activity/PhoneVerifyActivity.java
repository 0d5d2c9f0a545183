/*
 * Runs the phone-verification step: the user requests a code for a number, then submits number and
 * code to RegisterModel.httpPostConfrimYzm. A status of 0 opens ReSetPassWordActivity with the
 * number in the "mobile" extra. The same `time` counter and `runnable` on `handler` as the login
 * screen run a one-second countdown on the request label. The next button follows whether the code
 * field is empty, and it is switched off while a verify request is in flight.
 */
package efc.net.efcspace.activity;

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
import efc.net.efcspace.model.RegisterModel;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;
import okhttp3.Request;

public class PhoneVerifyActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Handler handler;
    private ImageButton clearPhone;
    private ImageButton clearYzm;
    private Button next;
    private EditText phone, yzm;
    private RelativeLayout back;
    private TextView get_yzm;
    /**
     * Seconds left in the resend countdown. It is reset to 60 on each successful request and
     * counted down by `runnable`.
     */
    private int time = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yz_phone);

        initView();
    }

    private void initView() {
        // Bound to the main thread's Looper, so countdown ticks can update `get_yzm`.
        handler = new Handler();//初始化一个handler对象
        clearPhone = (ImageButton) findViewById(R.id.clear_phone);
        clearYzm = (ImageButton) findViewById(R.id.clear_yzm);
        clearPhone.setOnClickListener(this);
        clearYzm.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.iv_yz_back_rl);
        back.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.et_yz_phone);
        yzm = (EditText) findViewById(R.id.et_yz_yzm);
        get_yzm = (TextView) findViewById(R.id.tv_yz_get_yzm);
        next = (Button) findViewById(R.id.btn_yz_next);
        get_yzm.setEnabled(true);
        get_yzm.setOnClickListener(this);
        // Next stays disabled until the code field holds text.
        next.setEnabled(false);
        next.setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                // Unlike the login screen, this watcher switches next both on and off as the code
                // field becomes non-empty or empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The number is read once per click and made final so the anonymous callbacks can use it.
        // The verify request and the "mobile" extra carry the text as it was at click time.
        final String phoneNum = phone.getText().toString();
        switch (v.getId()) {
            case R.id.clear_phone:
                phone.setText("");
                break;
            case R.id.clear_yzm:
                yzm.setText("");
                break;

            case R.id.iv_yz_back_rl:
                PhoneVerifyActivity.this.finish();
                break;
            case R.id.tv_yz_get_yzm:
                // An invalid number shows a dialog and returns before any request is made.
                if (!MatcherUtils.matcherPhoneNum(phoneNum)) {
                    showMessageDialog("手机号输入有误，请输入正确的手机号");
                    return;
                }

                RegisterModel.httpRequeseYzm(this, phoneNum, 3, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessageDialog("验证码发送失败，请重试");
                    }

                    @Override
                    public void onResponse(Result result, int id) {
                        if (result.status == 0) {
                            // The label is disabled for the countdown; the first tick comes after
                            // 1000 ms, moving 60 to 59.
                            get_yzm.setEnabled(false);
                            time = 60;
                            handler.postDelayed(runnable, 1000);
                        } else if (!TextUtils.isEmpty(result.codeMsg)) {
                            showMessageDialog(result.codeMsg);
                        }
                    }
                });
                break;
            case R.id.btn_yz_next:

                // The number and code are sent as currently typed; this case does not run the
                // MatcherUtils checks first.
                RegisterModel.httpPostConfrimYzm(this, phoneNum, yzm.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Next is disabled in onBefore and enabled again in onAfter, so it cannot
                        // start a second verify request while one is pending.
                        next.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        next.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMessageDialog("验证失败，请重试");
                    }

                    @Override
                    public void onResponse(Result result, int id) {
                        if (result.status == 0) {
                            Intent intent = new Intent(PhoneVerifyActivity.this, ReSetPassWordActivity.class);
                            intent.putExtra("mobile", phoneNum);
                            // REORDER_TO_FRONT brings an existing ReSetPassWordActivity in the
                            // task to the front instead of creating another. This screen is not
                            // finished, so Back returns here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            // Falls back to a generic failure message when codeMsg is empty.
                            showMessageDialog(TextUtils.isEmpty(result.codeMsg) ? "验证失败，请重试" : result.codeMsg);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: 60 becomes 59 on the first tick. The runnable re-posts itself every 1000 ms
            // until `time` hits 0, then restores the label and enables it.
            time--;
            get_yzm.setText(time + "S后可重发");
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else {
                get_yzm.setText("获取手机验证码");
                get_yzm.setEnabled(true);
            }
        }
    };

    private void showMessageDialog(String msg) {
        // Converts literal backslash-n pairs into real line breaks.
        msg = msg.replace("\\n", "\n");
        // The dialog is held only in a local variable, so onDestroy has no reference with which to
        // dismiss it.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(msg);
        messageDialog.show();
    }

    private void showIconMsgDialog(String msg) {
        IconMsgDialog iconMsgDialog = new IconMsgDialog(this);
        iconMsgDialog.setMessage(msg);
        iconMsgDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown tick so that `runnable` does not run after the activity is
        // destroyed.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
}
