/*
 * Shows the signed-in user's profile page and handles its actions. On resume, or when un-hidden,
 * loaddata fetches user info through MineModel, but only if a user code is stored. A successful
 * load fills the name, avatar, up to two tags, four counters and three badges, then sets isLogin.
 * Most click targets check isLogin and otherwise send the user to login. Tapping the avatar runs a
 * chain: a bottom sheet, then camera or gallery, then CropActivity, then upload, then redisplay.
 * Sharing fetches share info, loads its image with Glide and sends a web-page message through
 * IWXAPI, while logout resets the views and clears the stored user code.
 */
package efc.net.efcspace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.CollectionActivity;
import efc.net.efcspace.activity.CoupleAvtivity;
import efc.net.efcspace.activity.CropActivity;
import efc.net.efcspace.activity.DraftActivity;
import efc.net.efcspace.activity.FansActivity;
import efc.net.efcspace.activity.FollowActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MyCommentActivity;
import efc.net.efcspace.activity.PublishActivity;
import efc.net.efcspace.activity.SettingsActivity;
import efc.net.efcspace.activity.ThumbUpMeActivity;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.callback.ShareCallback;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Share;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.PublishDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;

/**
 * Acts as the single click listener for its own layout and for the buttons of both bottom-sheet
 * dialogs, so onClick dispatches on view ids from all three layouts.
 */
public class MineFragemt extends Fragment implements View.OnClickListener{
    private View view;
    private View bottom;
    private TextView tv_login,login_out,tv_name,tv_fans,tv_guanzhu,tv_nothing,tv_shoucang,tv_fabiao,tv_pl,tv_dz,tv_caogaoxiang,label1,label2;
    private RoundedImageView imageView;
    private LinearLayout labelLayout,ll_dz,ll_fk,ll_fx,ll_gy,ll_pl,ll_caogaoxiang,ll_pyq,ll_hy;
    private RelativeLayout rl_fs,rl_gz,rl_sc,rl_fb;
    /**
     * Both dialogs are built anew on each show or showSheetDialog call, and onClick dismisses
     * through these fields, so they always refer to the most recently shown dialog.
     */
    private Dialog dialog,dialog_share;
    private Button choosePhoto,takePhoto,cancel,cancel_share;
    /**
     * Set true at the start of every share-info response and cleared after the first image-load
     * failure, so onLoadFailed sends at most one fallback share per response.
     */
    private boolean isLoadImageFailed;
    private View inflate1,view_share;
    private UserInfo userInfo;
    private ImageView settings;
    /**
     * Becomes true only after a successful user-info response and goes back to false on a
     * successful logout; it gates the login-only actions in onClick.
     */
    private boolean isLogin = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, so initview and its field binding
        // run only once and a recreated view reuses the same widgets and their current state.
        if (view == null) {
            view=inflater.inflate(R.layout.fragment_mine,container,false);
            initview();
        }
        return view;
    }

    /**
     * Fetches the profile and redraws the page. Errors are ignored, and a non-zero status changes
     * nothing, so the page keeps whatever state it last showed.
     */
    private void loaddata() {
            LogUtils.log("userCode",SharedPreferencesUtils.getUserCode(getContext()));
            // With no stored user code there is no request at all, so isLogin keeps its value and
            // the logged-out layout from initview or loginout stays in place.
            if (TextUtils.isEmpty(SharedPreferencesUtils.getUserCode(getContext())))return;
            MineModel.httpGetUserInfo(getContext(), new UserInfoCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }
                @Override
                public void onResponse(Result<UserInfo> result, int id) {
                    // Only status 0 updates the page; a null data payload is treated the same as
                    // no answer.
                    if(result.status == 0){
                        if(result.data == null)return;
                        userInfo = result.data;
                        LogUtils.log("TAG",""+(userInfo == null));
                        // The login prompt is hidden as soon as data arrives, but the name row is
                        // hidden again when userName is empty.
                        tv_name.setVisibility(View.VISIBLE);
                        tv_login.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(userInfo.userName))
                            tv_name.setText(userInfo.userName);
                        else{
                            tv_name.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(userInfo.headImg)){
                            // The avatar is loaded only when headImg is non-empty; otherwise the
                            // image view keeps its current picture, for example the default icon
                            // set by loginout.
                            FastenUtils.GlideLoadImage(getContext(),imageView,userInfo.headImg,0);
                        }
                        // Tag display: a null or empty list shows tv_nothing, one tag fills label1
                        // and hides label2, and two or more fill the first two labels while later
                        // tags are not shown.
                        if(userInfo.userTag==null){
                            tv_nothing.setVisibility(View.VISIBLE);
                            labelLayout.setVisibility(View.GONE);
                        }else{
                            LogUtils.log("TGA",""+userInfo.userTag.size());
                            if(result.data.userTag.size() ==0){
                                tv_nothing.setVisibility(View.VISIBLE);
                                labelLayout.setVisibility(View.GONE);
                            }else if (result.data.userTag.size() ==1){
                                tv_nothing.setVisibility(View.GONE);
                                labelLayout.setVisibility(View.VISIBLE);
                                label1.setVisibility(View.VISIBLE);
                                label1.setText(result.data.userTag.get(0).tagName);
                                label2.setVisibility(View.GONE);
                            }else{
                                tv_nothing.setVisibility(View.GONE);
                                labelLayout.setVisibility(View.VISIBLE);
                                // In the two-or-more case an empty tag name skips that label, so
                                // its visibility and text stay as they were from an earlier load.
                                if(!TextUtils.isEmpty(userInfo.userTag.get(0).tagName)){
                                    label1.setVisibility(View.VISIBLE);
                                    label1.setText(userInfo.userTag.get(0).tagName);
                                }
                                if(!TextUtils.isEmpty(userInfo.userTag.get(1).tagName)){
                                    label2.setVisibility(View.VISIBLE);
                                    label2.setText(userInfo.userTag.get(1).tagName);
                                }
                            }
                        }
                        // Counters pass through changeText, so a publish count of 23456 becomes
                        // the head text followed by "2.3万".
                        tv_fabiao.setText(changeText("发表",result.data.publish));
                        tv_shoucang.setText(changeText("收藏",result.data.collection));
                        tv_guanzhu.setText(changeText("关注",result.data.follow));
                        tv_fans.setText(changeText("粉丝",result.data.fans));

                        // Zero badges use INVISIBLE rather than GONE, so they keep their space and
                        // the surrounding layout does not shift.
                        if(result.data.newComment==0){
                            tv_pl.setVisibility(View.INVISIBLE);
                        }else{
                            tv_pl.setVisibility(View.VISIBLE);
                        }
                        LogUtils.log("TAG","draft"+result.data.draft);
                        if(result.data.draft==0){
                            tv_caogaoxiang.setVisibility(View.INVISIBLE);
                        }else{
                            tv_caogaoxiang.setVisibility(View.VISIBLE);
                        }
                        if(result.data.newThumbUp==0){
                            tv_dz.setVisibility(View.INVISIBLE);
                        }else{
                            tv_dz.setVisibility(View.VISIBLE);
                        }
                        // An empty head leaves just the number (or the 万 form) as badge text.
                        tv_pl.setText(changeText("",result.data.newComment));
                        tv_dz.setText(changeText("",result.data.newThumbUp));
                        tv_caogaoxiang.setText(changeText("",result.data.draft));
                        // isLogin is set last, after every view has been filled from this
                        // response.
                        login_out.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                        isLogin = true;
                    }
                }
            });
    }

    /**
     * Up to 9999 the number is printed as is, and so are negatives. Above that it is divided by
     * 10000 and formatted with one decimal plus the 万 suffix, for example 10000 gives "1.0万" and
     * 23456 gives "2.3万".
     */
    private String changeText(String head ,int num){
        String result = String.valueOf(num);
        if(num>9999){
            // The cast to float happens before the division, so the fraction survives; plain int
            // division would turn 23456 into 2.
            float number = (float) num/10000;
            result = new DecimalFormat("0.0").format(number)+"万";
        }
        return head +result;
    }

    /**
     * Binds every widget from the main layout and puts the page into its logged-out layout, which
     * stays until loaddata succeeds.
     */
    private void initview() {
        bottom = view.findViewById(R.id.bottom_view);
        ll_caogaoxiang = (LinearLayout) view.findViewById(R.id.ll_caogaoxiang);
        settings = (ImageView) view.findViewById(R.id.settings);
        tv_caogaoxiang = (TextView) view.findViewById(R.id.tv_caogaoxiang);
        imageView = (RoundedImageView) view.findViewById(R.id.mine_head_icon);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        login_out = (TextView) view.findViewById(R.id.tv_login_out);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_nothing = (TextView) view.findViewById(R.id.tv_nothing);
        label1 = (TextView) view.findViewById(R.id.iv_label_icon1);
        label2 = (TextView) view.findViewById(R.id.iv_label_icon2);
        labelLayout = (LinearLayout) view.findViewById(R.id.labelLayout);
        tv_fabiao = (TextView) view.findViewById(R.id.tv_fabiao);
        tv_shoucang = (TextView) view.findViewById(R.id.tv_shoucang);
        tv_guanzhu = (TextView) view.findViewById(R.id.tv_guangzhu);
        tv_fans = (TextView) view.findViewById(R.id.tv_fens);
        tv_pl = (TextView) view.findViewById(R.id.tv_pinglun) ;
        tv_dz = (TextView) view.findViewById(R.id.tv_dianzan);
        rl_fb = (RelativeLayout) view.findViewById(R.id.rl_fabiao);
        rl_sc = (RelativeLayout) view.findViewById(R.id.rl_shoucang);
        rl_gz = (RelativeLayout) view.findViewById(R.id.rl_guanzhu);
        rl_fs = (RelativeLayout) view.findViewById(R.id.rl_fans);
        ll_dz = (LinearLayout) view.findViewById(R.id.ll_dz);
        ll_fk = (LinearLayout) view.findViewById(R.id.ll_fk);
        ll_fx = (LinearLayout) view.findViewById(R.id.ll_fx);
        ll_gy = (LinearLayout) view.findViewById(R.id.ll_gy);
        ll_pl = (LinearLayout) view.findViewById(R.id.ll_pl);
        // Logout link and bottom view start INVISIBLE so their space is reserved, while the name,
        // tags and empty-tag text start GONE.
        tv_nothing.setVisibility(View.GONE);
        tv_name.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        tv_login.setVisibility(View.VISIBLE);
        login_out.setVisibility(View.INVISIBLE);
        bottom.setVisibility(View.INVISIBLE);
        imageView.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        login_out.setOnClickListener(this);
        rl_fs.setOnClickListener(this);
        rl_gz.setOnClickListener(this);
        rl_sc.setOnClickListener(this);
        rl_fb.setOnClickListener(this);
        ll_pl.setOnClickListener(this);
        ll_gy.setOnClickListener(this);
        ll_fx.setOnClickListener(this);
        ll_fk.setOnClickListener(this);
        ll_dz.setOnClickListener(this);
        ll_caogaoxiang.setOnClickListener(this);
        settings.setOnClickListener(this);
    }

    /**
     * Stores the host activity's package and class names through SharedPreferencesUtils before
     * starting LoginActivity. REORDER_TO_FRONT brings an existing LoginActivity in the task
     * forward instead of stacking a new one.
     */
    private void goToLogin() {
        String packageName = getActivity().getPackageName();
        String className = getActivity().getClass().getName();
        LogUtils.log("pck", "pck:" + packageName + ",pcl:" + className);
        SharedPreferencesUtils.saveTargePck(getContext(),packageName);
        SharedPreferencesUtils.saveTargeCls(getContext(),className);
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Builds the share sheet each time it is called and routes its three buttons to this
     * fragment's onClick.
     */
    private void showSheetDialog() {
        dialog_share = new Dialog(getActivity(), R.style.MyDialogTheme);
        view_share = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);
        ll_pyq =(LinearLayout) view_share.findViewById(R.id.ll_share_pyq);
        ll_hy = (LinearLayout) view_share.findViewById(R.id.ll_share_hy);
        cancel_share = (Button) view_share.findViewById(R.id.btn_share_cancel);
        ll_pyq.setOnClickListener(this);
        ll_hy.setOnClickListener(this);
        cancel_share.setOnClickListener(this);
        dialog_share.setContentView(view_share);
        // Bottom gravity plus lp.y offsets the window 20 pixels up from the bottom edge, and
        // MATCH_PARENT stretches it to the full screen width.
        Window dialogWindow = dialog_share.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口距底部的偏移
        lp.y = 20;
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog_share.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        dialog_share.show();
    }

    @Override
    public void onClick(View v) {
        // Ids from the main layout, the photo sheet and the share sheet all land here.
        switch (v.getId()) {
            case R.id.tv_login:
                goToLogin();
                break;
            case R.id.mine_head_icon:
                // For a logged-in user the avatar opens the photo-source sheet; otherwise it
                // starts login.
                if(isLogin)
                    show();
                else
                    goToLogin();
                break;
            case R.id.rl_fabiao:
                if(isLogin)
                    startActivity(new Intent(getContext(), PublishActivity.class));
                else
                    goToLogin();
                break;
            case R.id.rl_shoucang://收藏
                if(isLogin){
                        Intent intent = new Intent(getContext(),CollectionActivity.class);
                        // The "num" extra is added only once a profile has been loaded, so
                        // CollectionActivity can be started without it.
                        if(userInfo!=null)
                        intent.putExtra("num",userInfo.collection);
                        startActivity(intent);
                }else{
                    goToLogin();
                }
                break;
            case R.id.rl_guanzhu://关注
                if(isLogin)
                    startActivity(new Intent(getContext(), FollowActivity.class));
                else{
                    goToLogin();
                }
                break;
            case R.id.rl_fans://粉丝
                if(isLogin)
                    startActivity(new Intent(getContext(), FansActivity.class));
                else{
                    goToLogin();
                }
                break;
            // Opens a fixed article page through FastenUtils and needs no login.
            case R.id.ll_gy:
                String about_url = "https://app.example/user/aboutus.html?articleId=976";
                FastenUtils.goToArticleDetailByUrl(getActivity(),about_url);
                break;
            case R.id.ll_fx:
                showSheetDialog();
                break;
            case R.id.ll_fk:
                // Opens CoupleAvtivity with no login check.
                startActivity(new Intent(getContext(), CoupleAvtivity.class));
                break;
            case R.id.ll_caogaoxiang:
                if(isLogin)
                    startActivity(new Intent(getContext(),DraftActivity.class));
                else{
                    goToLogin();
                }
                break;
            case R.id.ll_pl:
                if(isLogin){
                    // The badge text is reset to "0" locally before opening the list; its
                    // visibility is not changed here, and the next loaddata replaces it with the
                    // server value.
                    tv_pl.setText("0");
                    startActivity(new Intent(getContext(),MyCommentActivity.class));
                }else{
                    goToLogin();
                }
                break;
            case R.id.ll_dz:
                if(isLogin) {
                    // Same local reset as the comment badge; the current userName goes along as
                    // the "name" extra.
                    tv_dz.setText("0");
                    Intent intent = new Intent(getContext(), ThumbUpMeActivity.class);
                    intent.putExtra("name", userInfo.userName);
                    startActivity(intent);
                }else{
                    goToLogin();
                }
                break;
            case R.id.settings:
                Intent intent = new Intent(getContext(),SettingsActivity.class);
                // SettingsActivity receives the current login flag as the "isLogin" extra.
                intent.putExtra("isLogin",isLogin);
                startActivity(intent);
                break;
            case R.id.tv_login_out:
                // Confirmation dialog: the right button runs loginout and the left button runs
                // nothing in this listener.
                PublishDialog publishDialog = new PublishDialog(getContext());
                publishDialog.setInfo("确定要退出登录吗？", "", "取消", "确定");
                publishDialog.setDialogClickListener(new DialogClickListener() {
                    @Override
                    public void clickRight() {
                        loginout();
                    }

                    @Override
                    public void clickLeft() {
                    }
                });
                publishDialog.show();
                break;
            case R.id.takePhoto:
                //用于保存调用相机拍照后所生成的文件
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(takePhoto, TAKE_PICTURE);
                // The sheet is dismissed after the camera or gallery request has been started.
                dialog.dismiss();
                break;
            case R.id.choosePhoto:
                // The picked image's uri comes back in the result intent's data and is read in the
                // CHOOSE_PICTURE branch.
                Intent choosePhoto = new Intent(Intent.ACTION_PICK);
                choosePhoto.setType("image/*");
                startActivityForResult(choosePhoto, CHOOSE_PICTURE);
                dialog.dismiss();
                break;
            case R.id.btn_choose_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_share_cancel:
                dialog_share.dismiss();
                break;
            case R.id.ll_share_pyq:
                // 0 selects the timeline scene and 1 the session scene in setWXShareInfo.
                shareToWXfriendCircleOrSession(0);
                dialog_share.dismiss();
                break;
            case R.id.ll_share_hy:
                shareToWXfriendCircleOrSession(1);
                dialog_share.dismiss();
                break;
        }
    }
    /**
     * Logs out on the server. Without a login it shows a message and returns with no request. On
     * status 0 it broadcasts the logon action, resets every view to the logged-out layout and
     * clears the stored user code.
     */
    private void loginout() {
        if(!isLogin){
            MessageDialog messageDialog =new MessageDialog(getActivity());
            messageDialog.setMessage("您还没有登录！");
            messageDialog.show();
            return;
        }
        LoginModel.loginOut(getContext(),new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MessageDialog messageDialog = new MessageDialog(getActivity());
                messageDialog.setMessage("连接服务器失败,请稍后再试!");
                messageDialog.show();
            }

            @Override
            public void onResponse(Result<String> result, int id) {
                if(result.status==0){
                    // The broadcast goes out before the views are reset, using the fragment's
                    // context.
                    Intent intent =new Intent("action.efucai.logon");
                    getContext().sendBroadcast(intent);
                    isLogin = false;
                    imageView.setImageResource(R.drawable.head_icon_p);
                    tv_name.setVisibility(View.GONE);
                    tv_nothing.setVisibility(View.GONE);
                    labelLayout.setVisibility(View.GONE);
                    tv_login.setVisibility(View.VISIBLE);
                    tv_fabiao.setText("发表");
                    tv_shoucang.setText("收藏");
                    tv_guanzhu.setText("关注");
                    tv_fans.setText("粉丝");
                    tv_pl.setVisibility(View.INVISIBLE);
                    tv_dz.setVisibility(View.INVISIBLE);
                    tv_caogaoxiang.setVisibility(View.INVISIBLE);
                    login_out.setVisibility(View.INVISIBLE);
                    bottom.setVisibility(View.INVISIBLE);
                    // An empty user code makes loaddata return early from now on, so the page
                    // stays logged out across later resumes.
                    SharedPreferencesUtils.saveUserCode(getContext(),"");
                    IconMsgDialog iconMsgDialog =new IconMsgDialog(getActivity());
                    iconMsgDialog.setMessage("退出登录成功！");
                    iconMsgDialog.show();
                }else{
                    MessageDialog messageDialog = new MessageDialog(getActivity());
                    messageDialog.setMessage("退出登录失败，请稍后再试!");
                    messageDialog.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("onResume","onResume");
        if(isAdded()&&!isHidden())
       loaddata();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible triggers a reload; hiding does nothing.
        if(!hidden){
            LogUtils.log("onHidden","show");
            loaddata();
        }
    }

    /**
     * Builds the photo-source sheet (gallery, camera, cancel) with the same bottom, full-width
     * window setup as the share sheet, wiring its buttons to onClick.
     */
    public void show() {
        dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        inflate1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sheet, null);
        LogUtils.log("view",inflate1.toString());
        choosePhoto = (Button) inflate1.findViewById(R.id.choosePhoto);
        takePhoto = (Button) inflate1.findViewById(R.id.takePhoto);
        cancel = (Button) inflate1.findViewById(R.id.btn_choose_cancel);
        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dialog.setContentView(inflate1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口距底部的偏移
        lp.y = 20;
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        dialog.show();
    }

    /**
     * These codes tell onActivityResult which of the three startActivityForResult calls returned.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Static, so its value is shared by every instance of this class. The camera branch sets it to
     * the capture file, and startPhotoZoom overwrites it with the uri being cropped.
     */
    protected static Uri tempUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户没有进行有效的设置操作，返回
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three requests.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {// 如果是直接从相册获取
                case CHOOSE_PICTURE:
                    // A gallery pick goes straight to cropping with its returned uri, while a
                    // camera shot uses the capture location saved in tempUri.
                    startPhotoZoom(data.getData());
                    break;
                // 如果是调用相机拍照时
                case TAKE_PICTURE:
                    startPhotoZoom(tempUri);
                    break;
                // 取得裁剪后的图片
                case CROP_SMALL_PICTURE:
                    // The crop result carries the cropped image uri under "head". It is turned
                    // into a File and uploaded, and on status 0 the avatar is redrawn from that
                    // same local uri instead of being reloaded from the server.
                    if (data != null) {
                        final Uri uri = data.getParcelableExtra("head");
                        if (uri != null) {
                            LogUtils.log("TAG",uri.toString());
                            File file = BitmapUtils.getFileFromMediaUri(getContext(),uri);
                            LogUtils.log("file",file.getAbsolutePath());
                            MineModel.uploadImage(getContext(),file,new SendYzmCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    MessageDialog messageDialog = new MessageDialog(getActivity());
                                    messageDialog.setMessage("上传头像失败!");
                                    messageDialog.show();
                                }
                                @Override
                                public void onResponse(Result<String> result, int id) {
                                    if(result.status==0){
                                        IconMsgDialog iconMsgDialog = new IconMsgDialog(getActivity());
                                        iconMsgDialog.setMessage("上传头像成功!");
                                        iconMsgDialog.show();
                                        try {
                                            Bitmap bitmap = BitmapUtils.getBitmapFromUri(getContext(),uri);
                                            imageView.setImageBitmap(bitmap);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        MessageDialog messageDialog = new MessageDialog(getActivity());
                                        // A server message in codeMsg is preferred over the
                                        // generic failure text.
                                        if(!TextUtils.isEmpty(result.codeMsg))
                                            messageDialog.setMessage(result.codeMsg);
                                        else
                                        messageDialog.setMessage("上传头像失败！");
                                        messageDialog.show();
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Records the uri in tempUri and opens CropActivity with it and type 0; its answer arrives as
     * CROP_SMALL_PICTURE.
     */
    private void startPhotoZoom(Uri uri) {
        tempUri = uri;
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("type", 0);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Requests share info from MineModel, then loads its imageUrl as a bitmap with Glide. Either
     * the loaded bitmap or the bundled share_icon goes to setWXShareInfo, with type passed through
     * unchanged.
     */
    private void shareToWXfriendCircleOrSession(final int type){
        MineModel.httpGetShare(getActivity(), 0, 2, new ShareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MessageDialog messageDialog = new MessageDialog(getActivity());
                messageDialog.setMessage("获取分享信息失败!");
                messageDialog.show();
            }
            @Override
            public void onResponse(final Result<Share> response, int id) {
                // Re-armed on every response, so each share attempt can fall back to the bundled
                // icon once.
                isLoadImageFailed = true;
                if(response.status==0){
                    // A status 0 answer with no data ends silently: nothing is shown and nothing
                    // is sent.
                    if(response.data==null)return;
                        LogUtils.log("imageUrl",response.data.imageUrl);
                    Glide.with(getActivity()).load(response.data.imageUrl).asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // The first load failure shares with the bundled share_icon
                                    // and clears the flag, so a repeated failure callback sends
                                    // nothing more.
                                    if(isLoadImageFailed){
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.share_icon);
                                    setWXShareInfo(response.data,type,bitmap);
                                    isLoadImageFailed = false;
                                    }
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    LogUtils.log("Bmp","w="+resource.getWidth()+"h="+resource.getHeight());
                                    if(resource!=null)
                                        setWXShareInfo(response.data,type,resource);
                                    else{
                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.share_icon);
                                        setWXShareInfo(response.data,type,bitmap);
                                    }

                                }
                            });
                }else{
                    // Non-zero status shows the server's codeMsg when present, otherwise a generic
                    // failure text.
                    MessageDialog messageDialog =new MessageDialog(getActivity());
                    if(!TextUtils.isEmpty(response.codeMsg)){
                        messageDialog.setMessage(response.codeMsg);
                    }else{
                        messageDialog.setMessage("获取分享信息失败!");
                    }
                    messageDialog.show();
                }
            }
        });
    }

    /**
     * Builds a web-page share message from the Share entity's redirectUrl, title and shareDesc and
     * sends it through the SDK API.
     */
    private void setWXShareInfo(Share response ,int type,Bitmap bitmap){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = response.redirectUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = response.title;
        msg.description = response.shareDesc;
        LogUtils.log("TAG","w="+bitmap.getWidth()+",h="+bitmap.getHeight());
        // The thumbnail is scaled to a fixed 120 by 120 pixels with filtering, whatever the source
        // size, and then converted to bytes for thumbData.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock appended to "webPage" gives each request its own transaction id.
        req.transaction = "webPage"+System.currentTimeMillis();
        req.message = msg;
        // Only 0 selects the timeline scene; 1 and any other value fall to the session scene.
        if(type==0){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // A fresh API object is created for every send, passing false as the third createWXAPI
        // argument.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",false);
        api.sendReq(req);
    }
}
