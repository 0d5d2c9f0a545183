/*
 * Sends the text typed into one field as feedback, then closes the screen after a successful
 * submit. The submit button is disabled from the start of the request to its end, so a second tap
 * cannot send a duplicate while a request is pending. On success, a confirmation shows for one
 * second before the activity finishes. Failures show a dialog, using the server's text from
 * result.data when it is present.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import okhttp3.Call;
import okhttp3.Request;

public class CoupleAvtivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private EditText et;
    private Button commit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple);
        initView();
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.iv_couple_back_rl);
        et = (EditText) findViewById(R.id.et_couple);
        commit = (Button) findViewById(R.id.btn_couple_commit);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_couple_back_rl:
                finish();
                break;
            case R.id.btn_couple_commit:
                // Empty input is rejected before any request is made. Text that is only spaces
                // still passes, because TextUtils.isEmpty checks only the length.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessage("请输入反馈意见，再提交！");
                    messageDialog.show();
                    return;
                }
                MineModel.httpPostCouple(this, et.getText().toString(), new SendYzmCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        commit.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        commit.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log("e", e.toString());
                        MessageDialog _messageDialog = new MessageDialog(CoupleAvtivity.this);
                        _messageDialog.setMessage("提交失败，请稍后重试！");
                        _messageDialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> result, int id) {
                        if (result.status == 0) {
                            //提交成功
                            final IconMsgDialog _dialog = new IconMsgDialog(CoupleAvtivity.this);
                            _dialog.setMessage("提交成功！");
                            _dialog.show();
                            // A Handler created on the main thread waits 1000 ms, then dismisses
                            // the confirmation and finishes the activity.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    _dialog.dismiss();
                                    finish();
                                }
                            }, 1000);
                        } else if (result.status == 2024) {
                            //账号已经登出或在别处登陆，需要重新登录
                            FastenUtils.needUserLogin(CoupleAvtivity.this);
                        } else {
                            // 提交失败
                            MessageDialog _dialog = new MessageDialog(CoupleAvtivity.this);
                            // On failure, the server's message comes back in data. A generic retry
                            // text is used when data is empty.
                            if (!TextUtils.isEmpty(result.data)) {
                                _dialog.setMessage(result.data);
                            } else {
                                _dialog.setMessage("提交失败，请重试!");
                            }

                            _dialog.show();
                        }
                    }
                });

                break;
        }
    }
}
