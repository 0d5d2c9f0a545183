/*
 * Shows one user's profile page. onCreate registers a receiver for the "action.efucai.logon"
 * broadcast, binds the views and reads the userId extra, then loadData fetches the profile through
 * DetailModel.getUserView. A successful response fills the avatar, name, up to two tags, the
 * follow icon, four counters, the expert row and the article list; a failure status shows a dialog
 * and leaves the page after a second. Each logon broadcast reaches loadData again through a weakly
 * referencing Handler, so the page refetches everything. Tapping the follow icon calls
 * MineModel.httpGetFollow and updates the cached profile, icon and fan counter without reloading,
 * while the counter rows open sub-pages that carry userId.
 */
package efc.net.efcspace.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.TuijianAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.callback.UserMsgDtoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserMsgDto;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 用户中心页
 */

public class UserCenterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private RoundedImageView headImage;
    private TextView userName, label1, label2;
    private ImageView guanzhu;
    private RelativeLayout rl_fabiao, rl_shouc, rl_guanzhu, rl_fens;
    private RecyclerView recyclerView;// 文章列表
    private TextView tv_fb, tv_sc, tv_gz, tv_fs;
    private LinearLayout rl_expert;
    /**
     * Collection count from the last successful profile response, forwarded as the "num" extra to
     * the collection page; it stays 0 until a load succeeds.
     */
    private int num;
    /**
     * Set from the "userId" intent extra in initView (0 when absent) and sent with the profile
     * request and every sub-page intent.
     */
    private int userId;
    private ImageView epDetail;
    /**
     * Latest profile; null until the first successful response, after which the follow handler
     * changes its followType and fans in place.
     */
    private UserMsgDto userMsgDto;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // The receiver is registered before the first request, so a logon broadcast arriving while
        // loading triggers another full loadData.
        registerUpdataCollection();
        // initView must run before loadData because it sets userId, which the request sends, and
        // binds every view the response callback writes to.
        initView();
        loadData();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the single registration in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unRegisterUpdataCollection();
        super.onDestroy();
    }

    /**
     * 注册登录广播，登录后刷新数据
     */
    private void registerUpdataCollection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.efucai.logon");
        registerReceiver(receiver, filter);
    }

    private void unRegisterUpdataCollection() {
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.efucai.logon")) {
                // The reload is posted through the handler with what = 1, but handleMessage
                // ignores what and reloads for any message it receives.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Besides login reloads, loadData's failure path uses this handler for its delayed dismissal.
     */
    private Handler handler = new UserCenterHandler(this);

    /**
     * Static so queued messages hold the activity only through a WeakReference; if the activity
     * has been collected, the message is dropped without reloading.
     */
    private static class UserCenterHandler extends Handler {
        WeakReference<UserCenterActivity> weakReference;

        UserCenterHandler(UserCenterActivity activity) {
            this.weakReference = new WeakReference<UserCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserCenterActivity activity = weakReference.get();
            if (activity != null) {
                activity.loadData();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // A status of 0 with non-null data redraws the page, status 0 with null data changes
        // nothing, and any other status shows a message and exits; onError is empty, so a network
        // failure leaves the views as they are.
        DetailModel.getUserView(this, userId, new UserMsgDtoCallback() {
            @Override
            public void onResponse(Result<UserMsgDto> response, int id) {
                if (response.status == 0) {
                    userMsgDto = response.data;
                    if (userMsgDto != null) {
                        num = userMsgDto.collection;
                        FastenUtils.GlideLoadImage(UserCenterActivity.this, headImage, userMsgDto.headImg, 0);
                        userName.setText(userMsgDto.userName);
                        // Null or empty tag lists hide both labels, one tag shows only label1, and
                        // two or more show the first two names while later tags are ignored.
                        if (userMsgDto.tagList == null) {
                            label1.setVisibility(View.GONE);
                            label2.setVisibility(View.GONE);
                        } else if (userMsgDto.tagList.size() == 0) {
                            label1.setVisibility(View.GONE);
                            label2.setVisibility(View.GONE);
                        } else if (userMsgDto.tagList.size() == 1) {
                            label1.setVisibility(View.VISIBLE);
                            label2.setVisibility(View.GONE);
                            label1.setText(userMsgDto.tagList.get(0).tagName);
                        } else {
                            label1.setVisibility(View.VISIBLE);
                            label2.setVisibility(View.VISIBLE);
                            label1.setText(userMsgDto.tagList.get(0).tagName);
                            label2.setText(userMsgDto.tagList.get(1).tagName);
                        }
                        // followType 0, 1 and 2 pick the followed, mutual and follow icons, -1
                        // makes the icon invisible, and any other value keeps whatever icon was
                        // already shown.
                        if (userMsgDto.followType == 0) {
                            guanzhu.setImageResource(R.drawable.yiguanzhu);
                        } else if (userMsgDto.followType == 1) {
                            guanzhu.setImageResource(R.drawable.huxiangguanzhu);
                        } else if(userMsgDto.followType == -1){
                            guanzhu.setVisibility(View.INVISIBLE);
                        }else if (userMsgDto.followType == 2) {
                            guanzhu.setImageResource(R.drawable.guanzhu);
                        }
                        // The follow icon only becomes clickable here, after a profile has been
                        // received.
                        guanzhu.setOnClickListener(UserCenterActivity.this);

                        // Counts pass through changeText, so fans = 12345 displays as "粉丝1.2万" and
                        // fans = 812 as "粉丝812".
                        tv_fb.setText(changeText("发表", response.data.publish));
                        tv_sc.setText(changeText("收藏", response.data.collection));
                        tv_gz.setText(changeText("关注", response.data.follow));
                        tv_fs.setText(changeText("粉丝", response.data.fans));

                        //专家号
                        if (userMsgDto.expertId > 0) {
                            rl_expert.setVisibility(View.VISIBLE);
                            epDetail.setOnClickListener(UserCenterActivity.this);
                        } else {
                            rl_expert.setVisibility(View.GONE);
                        }
                        // A new adapter replaces the old one on every load; the raw cast needs
                        // articleList to be an ArrayList at runtime, otherwise it throws
                        // ClassCastException.
                        TuijianAdapter adapter = new TuijianAdapter(UserCenterActivity.this, (ArrayList) userMsgDto.articleList);
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // codeMsg is shown when the server supplies one, otherwise a fixed "article
                    // missing or deleted" text.
                    final MessageDialog dialog = new MessageDialog(UserCenterActivity.this);
                    if (TextUtils.isEmpty(response.codeMsg)) {
                        dialog.setMessage("文章不存在或已删除!");
                    } else {
                        dialog.setMessage(response.codeMsg);
                    }
                    dialog.show();
                    // After 1000 ms the page closes through back() only if the dialog is still
                    // showing; if the user dismissed it earlier, the page stays open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                back();
                            }
                        }
                    },1000);
                }
            }

            // Left empty, so request failures produce no visible feedback on this page.
            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    private void initView() {
        userId = getIntent().getIntExtra("userId", 0);
        back = (RelativeLayout) findViewById(R.id.iv_user_back_rl);
        headImage = (RoundedImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        guanzhu = (ImageView) findViewById(R.id.user_iv);
        label1 = (TextView) findViewById(R.id.user_label1);
        label2 = (TextView) findViewById(R.id.user_label2);
        rl_fabiao = (RelativeLayout) findViewById(R.id.rl_user_fabiao);
        rl_shouc = (RelativeLayout) findViewById(R.id.rl_user_shoucang);
        rl_guanzhu = (RelativeLayout) findViewById(R.id.rl_user_guanzhu);
        rl_fens = (RelativeLayout) findViewById(R.id.rl_user_fans);
        tv_fb = (TextView) findViewById(R.id.tv_fabiao);
        tv_sc = (TextView) findViewById(R.id.tv_shoucang);
        tv_gz = (TextView) findViewById(R.id.tv_guangzhu);
        tv_fs = (TextView) findViewById(R.id.tv_fens);
        rl_expert = (LinearLayout) findViewById(R.id.expert_rl);
        epDetail = (ImageView) findViewById(R.id.expret_detail);
        recyclerView = (RecyclerView) findViewById(R.id.user_rc);
        // The layout manager is set here because loadData's callback attaches an adapter to this
        // RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        back.setOnClickListener(this);
        rl_fabiao.setOnClickListener(this);
        rl_shouc.setOnClickListener(this);
        rl_guanzhu.setOnClickListener(this);
        rl_fens.setOnClickListener(this);
        epDetail.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same exit rule as the on-screen back button.
        back();
    }

    private void back() {
        // When MyApplication.isMainExit is false, MainActivity is started before finishing, so
        // leaving lands on it instead of whatever lies below in the stack.
        if (MyApplication.isMainExit) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * 改变提示文字
     *
     * @param prefix 前缀
     * @param number 数字
     */
    private String changeText(String prefix, int number) {
        // Values up to 9999 are shown as plain integers; from 10000 they are divided by 10000 and
        // shown with one decimal plus "万", e.g. 25000 gives "2.5万" and 10000 gives "1.0万".
        String text = String.valueOf(number);
        if (number > 9999) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            text = decimalFormat.format(number / (float) 10000) + "万";
        }
        return prefix + text;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each counter row opens its own page with userId; only the collection page also receives
        // num, which it uses for its title.
        switch (v.getId()) {
            case R.id.iv_user_back_rl:
                back();
                break;
            case R.id.rl_user_fabiao:
                intent = new Intent(this, UserPublishActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.rl_user_shoucang:
                intent = new Intent(this, UserCollectionActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("num", num);
                startActivity(intent);
                break;
            case R.id.rl_user_guanzhu:
                intent = new Intent(this, UserFollowActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.rl_user_fans:
                intent = new Intent(this, UserFansActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.user_iv:
                // Taps before the profile has loaded are ignored.
                if (userMsgDto != null) {
                    // Sends the profile's own id, not the intent's userId; the response data is
                    // the resulting followType.
                    MineModel.httpGetFollow(this, userMsgDto.id, new FollowCallback() {
                        @Override
                        public void onResponse(Result<Integer> response, int id) {
                            if (response.status == 0) {
                                // The server's new followType drives the icon and message: 0 or 1
                                // count as followed and add one fan, 2 removes one, -1 leaves fans
                                // unchanged. For example, fans 9999 becoming followed shows
                                // "粉丝1.0万".
                                userMsgDto.followType = response.data;
                                IconMsgDialog dialog = new IconMsgDialog(UserCenterActivity.this);
                                if (userMsgDto.followType == 0) {
                                    guanzhu.setImageResource(R.drawable.yiguanzhu);
                                    dialog.setMessage("关注成功!");
                                    userMsgDto.fans = userMsgDto.fans + 1;
                                } else if (userMsgDto.followType == 1) {
                                    guanzhu.setImageResource(R.drawable.huxiangguanzhu);
                                    dialog.setMessage("关注成功!");
                                    userMsgDto.fans = userMsgDto.fans + 1;
                                } else if(userMsgDto.followType == -1){
                                    guanzhu.setVisibility(View.INVISIBLE);
                                    dialog.setMessage("不可操作!");
                                }else if (userMsgDto.followType == 2) {
                                    guanzhu.setImageResource(R.drawable.guanzhu);
                                    dialog.setMessage("已经取消关注!");
                                    userMsgDto.fans = userMsgDto.fans - 1;
                                }
                                tv_fs.setText(changeText("粉丝", userMsgDto.fans));
                                dialog.show();
                            } else if (response.status==1&&response.code==2024) {
                                FastenUtils.needUserLogin(UserCenterActivity.this);
                            } else {
                                MessageDialog dialog = new MessageDialog(UserCenterActivity.this);
                                if (!TextUtils.isEmpty(response.codeMsg)) {
                                    dialog.setMessage(response.codeMsg);
                                } else {
                                    dialog.setMessage("关注失败,请稍后再试!");
                                }
                                dialog.show();
                            }
                        }

                        // Empty, so a failed follow request leaves the icon and counters
                        // untouched.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }
                    });
                }
                break;
            case R.id.expret_detail://专家号详情
                // Only epDetail has this id; it opens the detail for expertId with the value 2.
                FastenUtils.goToArticleDetailById(this, userMsgDto.expertId, 2);
                break;
        }

    }

}
