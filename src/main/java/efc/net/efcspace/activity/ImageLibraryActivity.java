/*
 * Shows one image-gallery article, chosen by the "articleId" intent extra, as swipeable pages with
 * a title, up to two tags, a per-image introduction, a comment count and collect and like states.
 * onCreate registers a login broadcast receiver, binds the views and then loads the details; each
 * later login broadcast goes through the weakly held handler and re-fetches only the collect and
 * like flags. Clicks from the main layout and from the three bottom dialogs (comment, share, save)
 * all land in onClick, which sends requests through DetailModel and MineModel and keeps the
 * counters comnum and likesNum in fields. Sharing fetches share info, loads a thumbnail with Glide
 * and sends a webpage message through the WeChat SDK. Saving downloads the long-pressed image and
 * writes it to storage on a background thread.
 */
package efc.net.efcspace.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.TujiPagerAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.callback.ImgDetailsCallback;
import efc.net.efcspace.callback.OnSplashPagerClickLisetener;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.callback.ShareCallback;
import efc.net.efcspace.entity.ImgDetail;
import efc.net.efcspace.entity.ImgSet;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Share;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.SingleBtnDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The activity is the single click listener for its own views and for the buttons of every dialog
 * it builds, so onClick needs a case for each view id it registers with this listener.
 */
public class ImageLibraryActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private LinearLayout ll_bottom, share, collection, thumbup;
    private RelativeLayout rl_top;
    private TextView tv_pinglun_num, commentnum, tv_title, tv_pos, tv_num, label1, label2, content;
    /**
     * Stays -1 until initView reads the extra, and stays -1 if the extra is absent; that value is
     * still sent unchanged in every request below.
     */
    private int articleId = -1;
    private TextView pinglun;
    private ViewPager viewPager;
    private Dialog saveDialog, commentDialog, shareDialog;
    private View commentView, shareView, saveView;
    private EditText et_comment;
    private Button btn_comment, save, cancel_save, cancel;
    private LinearLayout pinglun_list;
    private View saveImageView;
    /**
     * Local copies of the server counts: comnum is shown in two text views that must always be
     * updated together, and likesNum is only adjusted locally and passed on to the comment list
     * screen.
     */
    private int comnum, likesNum;
    /**
     * Set by the pager's long-press callback and read later by the save_libs click, so a save
     * always uses the image that was pressed last.
     */
    private String saveImageUrl;
    private ImageView iv_collection, iv_thumbup;
    private LinearLayout ll_pyq, ll_hy;

    private BroadcastReceiver receiver;
    private TujiPagerAdapter adapter;
    /**
     * Created as a field when the activity object is built, so it is bound to the main looper; it
     * serves login messages, the delayed close in loadData and results posted back from the save
     * thread.
     */
    private Handler handler = new MyImgLibHandler(this);
    private RelativeLayout rl;
    private ArrayList<ImgSet> list;
    /**
     * Set to true at the start of each share so that a failed thumbnail load falls back to the
     * bundled icon only once per share.
     */
    private boolean isFristShare;

    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive; a
     * message arriving after the activity is collected is dropped.
     */
    private static class MyImgLibHandler extends Handler {
        WeakReference<ImageLibraryActivity> weakReference;

        MyImgLibHandler(ImageLibraryActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageLibraryActivity activity = weakReference.get();
            if (activity != null) {
                // Any message triggers a refresh, whatever its what value; only the collect and
                // like flags are re-read.
                activity.updataData();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_libs);
        // The receiver is registered before the views are bound, and loadData runs after initView
        // because its callback writes into the views that initView finds.
        registerUpdataCollection();
        initView();
        loadData();

    }

    /**
     * Full first load: fills counters, flags, title, tags and the pager; the pager listeners are
     * attached only after a successful response.
     */
    private void loadData() {
        DetailModel.getImgsDetails(this, articleId, new ImgDetailsCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure leaves nothing to show, so the only way out offered is the
                // button that finishes the page.
                final SingleBtnDialog dialog = new SingleBtnDialog(ImageLibraryActivity.this);
                dialog.setInfo("连接服务器失败！", "点击\u201C确定\u201D退出当前页面", "确定");
                dialog.setDialogClickListener(new DialogClickListener() {
                    @Override
                    public void clickLeft() {
                        ImageLibraryActivity.this.finish();
                    }

                    @Override
                    public void clickRight() {
                    }
                });
                dialog.show();
            }

            @Override
            public void onResponse(final Result<ImgDetail> response, int id) {
                // Status 0 is treated as success; any other status shows the server's codeMsg or a
                // fallback text, then closes the page.
                if (response.status == 0) {
                    comnum = response.data.commentNum;
                    likesNum = response.data.likesNum;
                    tv_pinglun_num.setText(comnum + "评论");
                    commentnum.setText(String.valueOf(comnum));
                    // The server flag is inverted against the view state: 0 marks the icon
                    // selected, any other value clears it. The same rule holds for isThumbUp
                    // below.
                    if (response.data.isCollection == 0) {
                        // 收藏
                        iv_collection.setSelected(true);
                    } else {
                        // 取消收藏
                        iv_collection.setSelected(false);
                    }
                    if (response.data.isThumbUp == 0) {
                        // 已赞
                        iv_thumbup.setSelected(true);
                    } else {
                        // 取消点赞
                        iv_thumbup.setSelected(false);
                    }
                    list = (ArrayList<ImgSet>) response.data.imgSet;
                    tv_num.setText(String.valueOf(list.size()));
                    tv_title.setText(response.data.title);
                    // Reads the first image's introduction directly, so a successful response is
                    // expected to carry at least one image.
                    content.setText(response.data.imgSet.get(0).introduce);
                    // 设置标签
                    if (response.data.artTagList == null) {
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    } else if (response.data.artTagList.size() == 0) {
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    } else if (response.data.artTagList.size() == 1) {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.GONE);
                        label1.setText(response.data.artTagList.get(0).tagName);
                    } else {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        label1.setText(response.data.artTagList.get(0).tagName);
                        label2.setText(response.data.artTagList.get(1).tagName);
                    }

                    adapter = new TujiPagerAdapter(ImageLibraryActivity.this, list);
                    adapter.setOnSplashPagerClickLisetener(new OnSplashPagerClickLisetener() {
                        @Override
                        public void onSplashClick(int position) {
                            // A tap toggles the overlay: when rl is hidden all three come back;
                            // otherwise rl is removed from layout while the top and bottom bars
                            // keep their space as INVISIBLE.
                            if (rl.getVisibility() == View.GONE) {
                                rl.setVisibility(View.VISIBLE);
                                ll_bottom.setVisibility(View.VISIBLE);
                                rl_top.setVisibility(View.VISIBLE);
                            } else {
                                rl.setVisibility(View.GONE);
                                ll_bottom.setVisibility(View.INVISIBLE);
                                rl_top.setVisibility(View.INVISIBLE);
                            }

                        }

                        @Override
                        public void onLongClick(String saveImageUrl, View view) {
                            // The pressed view is kept so the save step can disable it until the
                            // write finishes.
                            saveImageView = view;
                            // 弹出保存对话框
                            ImageLibraryActivity.this.saveImageUrl = saveImageUrl;
                            showSaveDialog();
                        }
                    });
                    viewPager.setAdapter(adapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Pager positions start at 0 but the counter starts at 1, so selecting
                            // position 2 shows "3".
                            tv_pos.setText(String.valueOf((position + 1)));
                            // Reads from the response captured when the pager was built, which
                            // holds the same images that were handed to the adapter.
                            content.setText(response.data.imgSet.get(position).introduce);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else {
                    MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                    if (TextUtils.isEmpty(response.codeMsg)) {
                        dialog.setMessage("文章不存在或已删除!");
                    } else {
                        dialog.setMessage(response.codeMsg);
                    }
                    dialog.show();
                    // Closes the page one second later, but only if the message dialog is still
                    // showing; if the user dismissed it first, back() is not called and the page
                    // stays open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) { //对话框是否在显示
                                dialog.dismiss();
                                back();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Lighter reload used after a login broadcast: only the collect and like icons are updated,
     * and failures are ignored without any message.
     */
    private void updataData() {
        DetailModel.getImgsDetails(this, articleId, new ImgDetailsCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(final Result<ImgDetail> response, int id) {
                if (response.status == 0) {
                    if (response.data.isCollection == 0) {
                        // 收藏
                        iv_collection.setSelected(true);
                    } else {
                        // 取消收藏
                        iv_collection.setSelected(false);
                    }
                    if (response.data.isThumbUp == 0) {
                        // 已赞
                        iv_thumbup.setSelected(true);
                    } else {
                        // 取消点赞
                        iv_thumbup.setSelected(false);
                    }
                }
            }
        });
    }

    private void initView() {
        // Must run before loadData, which sends articleId to the server.
        articleId = getIntent().getIntExtra("articleId", -1);
        back = findViewById(R.id.tuji_back);
        ll_bottom = findViewById(R.id.ll_bottom);
        rl_top = findViewById(R.id.rl_top);
        tv_pinglun_num = findViewById(R.id.tuji_pinlun_num);
        viewPager = findViewById(R.id.viewpager);
        pinglun = findViewById(R.id.tv_pinglun);
        pinglun_list = findViewById(R.id.pinglun_list);
        share = findViewById(R.id.share);
        collection = findViewById(R.id.collection);
        thumbup = findViewById(R.id.thumbup);
        commentnum = findViewById(R.id.comment_num);
        iv_collection = findViewById(R.id.iv_collection);
        iv_thumbup = findViewById(R.id.iv_thumbup);
        tv_title = findViewById(R.id.tv_title);
        tv_pos = findViewById(R.id.tv_pos);
        tv_num = findViewById(R.id.img_num);
        label1 = findViewById(R.id.tv_label1);
        label2 = findViewById(R.id.tv_label2);
        content = findViewById(R.id.tv_content);
        // 让文字可滑动
        content.setMovementMethod(new ScrollingMovementMethod());
        // rl is the block toggled together with the top and bottom bars by a tap on a page.
        rl = findViewById(R.id.rl_indrotion);
        back.setOnClickListener(this);
        pinglun.setOnClickListener(this);
        pinglun_list.setOnClickListener(this);
        share.setOnClickListener(this);
        collection.setOnClickListener(this);
        thumbup.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; every activity instance registers exactly one
        // receiver and releases it here.
        unRegisterUpdataCollection();
        super.onDestroy();
    }

    /**
     * When MyApplication.isMainExit is false, MainActivity is started before finishing, so leaving
     * this page lands on the main screen; otherwise the page simply finishes.
     */
    private void back() {
        if (MyApplication.isMainExit) {
            finish();
        } else {
            startActivity(new Intent(ImageLibraryActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the on-screen back button.
        back();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tuji_back: {
                back();
                break;
            }
            case R.id.tv_pinglun: {
                showCommentDialog();
                break;
            }
            case R.id.pinglun_list: {
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("articleId", articleId);
                intent.putExtra("likesNum", likesNum);
                // Request code 105 must match the check in onActivityResult, which takes the
                // updated comment count from the returned intent.
                startActivityForResult(intent, 105);
                break;
            }
            case R.id.share: {
                // 弹出分享对话框
                showSheetDialog();
                break;
            }
            case R.id.collection: {
                // The third argument 0 is passed unchanged; the server's reply, not the current
                // icon state, decides whether the article ends up collected.
                MineModel.httpPostCollectionArticle(this, articleId, 0, new FollowCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The button stays disabled from before the request until after it
                        // completes, so repeated taps cannot send overlapping collect requests.
                        collection.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        collection.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<Integer> response, int id) {
                        if (response.status == 0) {
                            // Reply data 0 means now collected and 1 means no longer collected;
                            // any other value leaves the icon unchanged and shows nothing.
                            if (response.data == 0) {
                                IconMsgDialog dialog = new IconMsgDialog(ImageLibraryActivity.this);
                                dialog.setMessage("收藏成功!");
                                dialog.show();
                                iv_collection.setSelected(true);
                            } else if (response.data == 1) {
                                IconMsgDialog dialog = new IconMsgDialog(ImageLibraryActivity.this);
                                dialog.setMessage("已经取消收藏!");
                                dialog.show();
                                iv_collection.setSelected(false);
                            }
                        } else if (response.status == 1 && response.code == 2024) {
                            FastenUtils.needUserLogin(ImageLibraryActivity.this);
                        } else {
                            MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                dialog.setMessage("收藏失败，请稍后再试！");
                            } else {
                                dialog.setMessage(response.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
                break;
            }
            case R.id.thumbup: {
                DetailModel.thumbupImgLibs(this, articleId, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        if (response.status == 0) {
                            // The like count is moved in the direction opposite to the current
                            // icon state before the icon flips, e.g. likesNum 10 with the icon
                            // selected becomes 9 and the icon clears.
                            if (iv_thumbup.isSelected()) {
                                likesNum--;
                            } else {
                                likesNum++;
                            }
                            iv_thumbup.setSelected(!iv_thumbup.isSelected());
                        } else {
                            MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                dialog.setMessage("点赞操作失败！");
                            } else {
                                dialog.setMessage(response.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
                break;
            }
            case R.id.btn_comment: {
                // The comment button is only enabled when the text is non-empty after
                // MatcherUtils.matcherSpace, so the text sent here has passed that check.
                String s = et_comment.getText().toString();
                DetailModel.commentToImgLibs(this, articleId, s, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        if (response.status == 0) {
                            IconMsgDialog dialog = new IconMsgDialog(ImageLibraryActivity.this);
                            dialog.setMessage("发表评论成功！");
                            dialog.show();
                            // The count is raised locally by one rather than re-read from the
                            // server; the comment list result can still replace it later.
                            comnum++;
                            tv_pinglun_num.setText(comnum + "评论");
                            commentnum.setText(String.valueOf(comnum));

                        } else if (response.status == 1 && response.code == 2024) {
                            FastenUtils.needUserLogin(ImageLibraryActivity.this);
                        } else {
                            MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                dialog.setMessage("发表评论失败！");
                            } else {
                                dialog.setMessage(response.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
                // The input dialog closes as soon as the request is sent, without waiting for the
                // reply; the typed text is not kept for a retry.
                commentDialog.dismiss();
                break;
            }
            case R.id.ll_share_hy: {
                shareDialog.dismiss();
                // The friend-chat entry passes 1 and the moments entry below passes 0, matching
                // the scene mapping in setWXShareInfo.
                shareToWXfriendCircleOrSession(1);
                break;
            }

            case R.id.ll_share_pyq: {
                shareDialog.dismiss();
                shareToWXfriendCircleOrSession(0);
                break;
            }
            case R.id.btn_share_cancel: {
                shareDialog.dismiss();
                break;
            }
            case R.id.btn_save_cancel: {
                saveDialog.dismiss();
                break;
            }
            case R.id.save_libs: {
                // The pressed page view stays disabled until the background write reports success
                // or failure on the main thread.
                saveImageView.setEnabled(false);
                saveDialog.dismiss();
                Glide.with(this).load(saveImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Glide delivers the bitmap on the main thread, so the file write is moved
                        // to a new thread to keep the UI responsive.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // The file name is the current time as a fourteen-digit
                                    // yyyyMMddHHmmss stamp plus ".JPEG", so two saves within the
                                    // same second produce the same name.
                                    BitmapUtils.saveBitmap(ImageLibraryActivity.this, resource, simpleDateFormat.format(new Date()) + ".JPEG");
                                    // Views may only be touched on the main thread, so both
                                    // outcomes are posted through the main-looper handler.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveImageView.setEnabled(true);
                                            IconMsgDialog dialog = new IconMsgDialog(ImageLibraryActivity.this);
                                            dialog.setMessage("保存图片成功");
                                            dialog.show();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveImageView.setEnabled(true);
                                            MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                                            dialog.setMessage("保存图片失败");
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                break;
            }

        }
    }

    // scen: 0 shares to the WeChat moments, anything else to a chat
    private void shareToWXfriendCircleOrSession(final int scen) {
        // Re-armed on every share so the fallback below can fire once for this share.
        isFristShare = true;
        MineModel.httpGetShare(ImageLibraryActivity.this, articleId, 0, new ShareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                dialog.setMessage("获取分享信息失败!");
                dialog.show();
            }

            @Override
            public void onResponse(final Result<Share> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        LogUtils.log("TAG", "分享图标路径:" + response.data.imageUrl);
                        Glide.with(ImageLibraryActivity.this).load(response.data.imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LogUtils.log("TAG", "下载图片失败");
                                // On a failed icon download the bundled share_icon is used, and
                                // the flag is flipped so a further failure callback for the same
                                // share sends nothing more.
                                if (isFristShare) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(ImageLibraryActivity.this.getResources(), R.drawable.share_icon);
                                    setWXShareInfo(response.data, scen, bitmap);
                                    isFristShare = !isFristShare;
                                }
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                LogUtils.log("Bmp", "w=" + resource.getWidth() + "h=" + resource.getHeight());
                                // When no bitmap arrives the bundled share_icon is used, so a
                                // share message always carries a thumbnail.
                                if (resource != null) {
                                    setWXShareInfo(response.data, scen, resource);
                                } else {
                                    Bitmap bitmap = BitmapFactory.decodeResource(ImageLibraryActivity.this.getResources(), R.drawable.share_icon);
                                    setWXShareInfo(response.data, scen, bitmap);
                                }
                            }
                        });
                    }
                } else {
                    MessageDialog dialog = new MessageDialog(ImageLibraryActivity.this);
                    if (!TextUtils.isEmpty(response.codeMsg)) {
                        dialog.setMessage(response.codeMsg);
                    } else {
                        dialog.setMessage("获取分享信息失败!");
                    }
                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds a webpage message from the server's share info and sends it through the WeChat SDK;
     * scen 0 targets the timeline and any other value a chat session.
     */
    private void setWXShareInfo(Share shareInfo, int scen, Bitmap resource) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.redirectUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.title;
        msg.description = shareInfo.shareDesc;
        LogUtils.log("TAG", "w=" + resource.getWidth() + ",h=" + resource.getHeight());
        // The thumbnail is always scaled to a fixed 120 by 120 pixels, whatever the source size,
        // before being turned into bytes for thumbData.
        Bitmap thumb = Bitmap.createScaledBitmap(resource, 120, 120, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is made distinct per request by appending the current time in
        // milliseconds.
        req.transaction = "webPage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scen == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // A new API object is created on every share with the app id given here; the false third
        // argument turns off signature checking.
        IWXAPI api = WXAPIFactory.createWXAPI(ImageLibraryActivity.this, "YOUR_WECHAT_APP_ID", false);
        api.sendReq(req);
    }

    private void showSaveDialog() {
        // A new dialog and view are built on every long press, replacing the fields that the save
        // and cancel cases in onClick dismiss.
        saveDialog = new Dialog(this, R.style.MyDialogTheme);
        saveView = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
        save = saveView.findViewById(R.id.save_libs);
        cancel_save = saveView.findViewById(R.id.btn_save_cancel);
        save.setOnClickListener(this);
        cancel_save.setOnClickListener(this);
        saveDialog.setContentView(saveView);
        Window window = saveDialog.getWindow();
        // The dialog is pinned to the bottom edge at full width, giving a bottom-sheet layout; the
        // comment and share dialogs use the same settings.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        saveDialog.setCanceledOnTouchOutside(true);

        saveDialog.show();

    }

    private void showCommentDialog() {
        commentDialog = new Dialog(this, R.style.MyDialogTheme);
        commentView = LayoutInflater.from(this).inflate(R.layout.input_comment, null);
        et_comment = commentView.findViewById(R.id.et_comment);
        btn_comment = commentView.findViewById(R.id.btn_comment);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button follows the text on every edit: it is enabled only when the text is
                // non-empty and stays non-empty after MatcherUtils.matcherSpace.
                if (!TextUtils.isEmpty(editable) && !TextUtils.isEmpty(MatcherUtils.matcherSpace(editable.toString()))) {
                    btn_comment.setEnabled(true);
                } else {
                    btn_comment.setEnabled(false);
                }
            }
        });
        // Starts disabled because a new dialog always opens with an empty input.
        btn_comment.setEnabled(false);
        btn_comment.setOnClickListener(this);
        commentDialog.setContentView(commentView);
        Window window = commentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
        // Focus is requested after show() so the input is ready to type into as soon as the dialog
        // appears.
        et_comment.requestFocus();
    }

    private void showSheetDialog() {
        shareDialog = new Dialog(this, R.style.MyDialogTheme);
        shareView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        ll_pyq = shareView.findViewById(R.id.ll_share_pyq);
        ll_hy = shareView.findViewById(R.id.ll_share_hy);
        cancel = shareView.findViewById(R.id.btn_share_cancel);
        ll_pyq.setOnClickListener(this);
        ll_hy.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shareDialog.setContentView(shareView);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Unlike the other two dialogs, the share dialog sits 20 pixels above the bottom edge.
        params.y = 20;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

    }

    private void registerUpdataCollection() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the login action is filtered, so only login broadcasts trigger the refresh.
                if (intent.getAction().equals("action.efucai.logon")) {
                    Message msg = new Message();
                    // The what value is set but not read by MyImgLibHandler, which refreshes on
                    // any message.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.efucai.logon");
        registerReceiver(receiver, filter);
    }

    private void unRegisterUpdataCollection() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment list (request 105) is handled; other results
        // leave the counters untouched.
        if (resultCode == RESULT_OK && requestCode == 105) {
            int commentNum = data.getIntExtra("commentNum", 0);
            // A returned count of 0, which is also the default when the extra is missing, keeps
            // the current count instead of clearing it.
            if (commentNum > 0) {
                comnum = commentNum;
                tv_pinglun_num.setText(comnum + "评论");
                commentnum.setText(String.valueOf(comnum));
            }
        }
    }
}
