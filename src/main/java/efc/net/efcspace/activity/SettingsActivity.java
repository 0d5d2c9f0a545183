/*
 * Settings screen with a back button, a password-change entry gated on login, and a cache entry
 * that shows Glide's cache size and can clear its disk cache. A switch mirrors the "isWiFiTips"
 * preference; turning it off needs confirmation in a dialog, and declining checks the switch
 * again. The cache size is recomputed in onResume each time the screen returns to the foreground.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.GlideCatchUtil;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.PublishDialog;

import okhttp3.Call;

public class SettingsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private LinearLayout reset_psd;
    private LinearLayout clear_cache;
    private TextView cache_size;
    private AVLoadingIndicatorView avi;
    /**
     * Created with the activity on the main thread, so runnables posted from the cache-clearing
     * worker thread run on the UI thread, where views can be changed.
     */
    private Handler handler = new Handler();
    /**
     * Starts from the "isLogin" extra and is updated by loaddata, so after one successful check
     * later taps on the password entry skip the server call.
     */
    private boolean isLogin;
    private Switch mSwitch;
    private TextView state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        avi = (AVLoadingIndicatorView) this.findViewById(R.id.avi);
        cache_size = (TextView) this.findViewById(R.id.tv_cachesize);
        back = (RelativeLayout) this.findViewById(R.id.img_back_rl);
        reset_psd = (LinearLayout) this.findViewById(R.id.ll_reset_psd);
        clear_cache = (LinearLayout) this.findViewById(R.id.ll_qchc);

        mSwitch = (Switch) findViewById(R.id.wifi_switch);
        // Set before the listener is attached, so restoring the saved value here opens no dialog.
        mSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "isWiFiTips"));
        state = (TextView) findViewById(R.id.wifi_state);

        back.setOnClickListener(this);
        reset_psd.setOnClickListener(this);
        clear_cache.setOnClickListener(this);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state.setText("开");
                    SharedPreferencesUtils.saveBoolean(SettingsActivity.this, "isWiFiTips", true);

                } else {
                    // Turning the switch off sticks only if the user confirms with the right
                    // button; the preference is written as false only in clickRight.
                    PublishDialog dialog = new PublishDialog(SettingsActivity.this);
                    dialog.setInfo("温馨提示", "关闭后，在非WiFi网络下播放视频将不再提示，是否继续关闭？", "否", "是");
                    dialog.setDialogClickListener(new DialogClickListener() {
                        @Override
                        public void clickLeft() {
                            // Re-checking fires onCheckedChanged again with true, which sets the
                            // label on and saves true, undoing the tap.
                            mSwitch.setChecked(true);
                        }

                        @Override
                        public void clickRight() {
                            state.setText("关");
                            SharedPreferencesUtils.saveBoolean(SettingsActivity.this, "isWiFiTips", false);
                        }
                    });
                    dialog.show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String totalCacheSize;
        // Recomputed on every resume, so a size shown earlier is refreshed after returning from
        // another screen.
        totalCacheSize = GlideCatchUtil.getInstance().getCacheSize(this);
        cache_size.setText(totalCacheSize);
    }

    private void loaddata() {
        LogUtils.log("userCode", SharedPreferencesUtils.getUserCode(this));
        // No stored user code means not logged in, so the login prompt is shown without a request;
        // otherwise the server's user-info reply decides.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getUserCode(this))) {
            isLogin = false;
            FastenUtils.needUserLogin(this);
        } else {
            MineModel.httpGetUserInfo(this, new UserInfoCallback() {
                @Override
                public void onResponse(Result<UserInfo> response, int id) {
                    // A zero status confirms the session, marks the user as logged in and opens
                    // ReviseActivity; any other status asks for login.
                    if (response.status == 0) {
                        isLogin = true;
                        Intent intent = new Intent(SettingsActivity.this, ReviseActivity.class);
                        startActivity(intent);
                    } else {
                        FastenUtils.needUserLogin(SettingsActivity.this);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_rl:
                finish();
                break;
            case R.id.ll_reset_psd:
                // When login is already known, ReviseActivity opens directly; otherwise loaddata
                // checks the session first.
                if (isLogin) {
                    Intent intent1 = new Intent(this, ReviseActivity.class);
                    startActivity(intent1);
                } else {
                    loaddata();
                }

                break;
            case R.id.ll_qchc:
                // The indicator shows while clearing; Glide's clearDiskCache must run off the main
                // thread, so it runs on a new worker thread.
                avi.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //清理缓存的逻辑代码
                        Glide.get(SettingsActivity.this).clearDiskCache();
                        // After the clear returns, the result is posted back with a one-second
                        // delay; the size label is set to a fixed zero text rather than
                        // recomputed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                avi.setVisibility(View.GONE);
                                cache_size.setText("0.0M");
                                IconMsgDialog dialog = new IconMsgDialog(SettingsActivity.this);
                                dialog.setMessage("缓存已清除");
                                dialog.show();
                            }
                        }, 1000);
                    }
                }).start();
                break;
        }

    }
}
