/*
 * Shows one video article with its player, tag labels, counters, a horizontal strip of related
 * videos and a paged comment list, and lets the user switch videos, collect, like, comment and
 * share. onCreate registers a login broadcast receiver, reads the article id in initView, then
 * loadData fetches the details and the first comment page side by side. Picking another video from
 * the strip or from the select dialog changes articleId and runs loadData again. The login
 * broadcast reaches MyVideoHandler, which calls updataData to refresh only the collect and like
 * icons. Player calls go through getCurPlay, so they reach the full-window player while one
 * exists.
 */
package efc.net.efcspace.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.ArticlesAdapter;
import efc.net.efcspace.adapter.ArticlesDialogAdapter;
import efc.net.efcspace.adapter.DetailCommentAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.CommentListCallback;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.callback.OnWiFiDialogPlayClick;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.callback.ShareCallback;
import efc.net.efcspace.callback.VideoDetailsCallback;
import efc.net.efcspace.entity.ArticleBaseSolr;
import efc.net.efcspace.entity.Comment;
import efc.net.efcspace.entity.CommentList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Share;
import efc.net.efcspace.entity.VideoDetail;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.MyFooterView;
import efc.net.efcspace.view.MyVideoView;
import efc.net.efcspace.view.SingleBtnDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/***
 * 视频库详情布局
 **/

public class VideoLibrayActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Inline player view. A separate full-window player may exist while fullscreen is open, and
     * getCurPlay returns that one instead.
     */
    private MyVideoView myVideoView;
    /**
     * Created in code in initView and handed to the player builder as its thumbnail; each
     * successful loadData loads the video's cover into it.
     */
    private ImageView imageView;
    private LinearLayout select_video, ll_pinlun_list, ll_fx, ll_shouc, ll_zan, ll_none;
    private ImageView iv_collection, iv_thumbup;
    private Button cancel, btn_comment;
    private RelativeLayout close;
    private RecyclerView recyclerView, rec_select;
    /**
     * Vertical comment list with a custom load-more footer; it is hidden and replaced by ll_none
     * whenever there are no comments or the request fails.
     */
    private XRecyclerView xRecyclerView;
    private ImageView icon_none;
    private TextView label1, label2, title, time, source, read, pos, count, comment_num, thumbup_num, comment, comnum, tv_none;
    private EditText et_comment;
    private AVLoadingIndicatorView avi, avi1;
    private ScrollView scrollView;
    private LinearLayout header, ll;
    /**
     * Set true in onPrepared and never set back to false in this class; it gates rotation handling
     * in onConfigurationChanged and the player release in onDestroy.
     */
    private boolean isPlay;
    /**
     * True between onPause and onResume, so a rotation that arrives while the activity is paused
     * is not passed to the player.
     */
    private boolean isPause;
    private OrientationUtils orientationUtils;

    /**
     * Related videos from the latest detail response, cleared and refilled on each successful
     * loadData; the strip adapter and the select dialog adapter share this same list object.
     */
    private ArrayList<ArticleBaseSolr> articles = new ArrayList<>();
    /**
     * Index in articles of the video now shown, taken from the first entry whose isTopper is 1. A
     * click on this index, in the strip or in the dialog, is ignored.
     */
    private int currentSelect;
    private Dialog selectDialog, shareDialog, commentDialog;//选择视频时弹出的对话框,分享和评论的对话框
    private View selectView, shareView, commentView;//选择视频时弹出的对话框的布局,
    private ArticlesAdapter articlesAdapter;//推荐列表的适配器
    private ArticlesDialogAdapter dialogAdapter;//列表的适配器
    private DetailCommentAdapter adapter;//评论的列表适配器
    /**
     * Read from the "articleId" extra in initView and replaced on each video switch; every detail,
     * comment, collect, like and share request uses it.
     */
    private int articleId;//用于获取请求文章的ID
    private int commentCount;//评论数量
    private int likesNum;//点赞数量
    private boolean isSelectToComment;//用于判断当前点击评论是否是跳转到评论
    private int statusBarHeight = 0;//状态栏的高度值
    private LinearLayout ll_pyq, ll_hy;//朋友圈、好友
    /**
     * True until the user confirms playback in the player's WiFi dialog. While true, a failed
     * detail request shows the exit dialog, and a network type other than 1 may show the WiFi
     * prompt.
     */
    private boolean isFristLoad = true;
    /**
     * Last comment page requested: reset to 1 by loadCommentData and advanced by
     * loadMoreCommentData.
     */
    private int page = 1;//评论初始化的页码
    private int pageSize = 20;//评论初始化的每页请求数量
    /**
     * Set when a load-more response has no records, so later load-more calls only close the footer
     * without a request; loadCommentData clears it.
     */
    private boolean isNoMore;
    /**
     * Backing list of the comment adapter. loadCommentData replaces its contents and
     * loadMoreCommentData appends to it, so the adapter keeps pointing at the same object.
     */
    private ArrayList<Comment> list = new ArrayList<>();
    /**
     * Runs the posted scroll tasks on the main thread and receives the login broadcast message
     * that triggers updataData.
     */
    private Handler handler = new MyVideoHandler(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep the activity
     * reachable. If the activity is already gone the message is dropped; otherwise any message,
     * whatever its what value, calls updataData.
     */
    private static class MyVideoHandler extends Handler {
        WeakReference<VideoLibrayActivity> weakReference;

        MyVideoHandler(VideoLibrayActivity videoLibrayActivity) {
            weakReference = new WeakReference<>(videoLibrayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoLibrayActivity activity = weakReference.get();
            if (activity != null) {
                activity.updataData();
            }
        }
    }

    /**
     * One builder is kept for all loads: initView sets the fixed options and callbacks, and each
     * successful loadData only sets the title and URL before building into myVideoView again.
     */
    private GSYVideoOptionBuilder gsyVideoOption;
    /**
     * Read once in initView from the "isWiFiTips" preference and not reread when another video is
     * picked.
     */
    private boolean isNeedWiFiTips;//在其它界面设置的流量模式设置用于在视频库中的记录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the receiver is registered first because onDestroy unregisters it
        // unconditionally. initView must run before loadData, since it reads articleId and creates
        // gsyVideoOption and the views the callbacks write to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_lib);
        registerUpdataCollection();
        initView();
        loadData();
    }

    /**
     * 请求数据
     **/
    private void loadData() {
        // The first comment page and the details are requested side by side; each shows its own
        // spinner, avi for comments and avi1 for details, until its onAfter hides it.
        loadCommentData();
        DetailModel.getVideoDetails(this, articleId, new VideoDetailsCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                avi1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi1.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a failure on the first load reacts. Once isFristLoad is false, a failed
                // detail request for another video leaves the screen as it was.
                if (isFristLoad) {
                    xRecyclerView.setVisibility(View.GONE);
                    // Hides the comment list, then in a later main-thread task scrolls the page to
                    // the bottom edge of the header.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, header.getBottom());
                        }
                    });

                    // The dialog's left button leaves the page through back(); its right button
                    // does nothing.
                    SingleBtnDialog dialog = new SingleBtnDialog(VideoLibrayActivity.this);
                    dialog.setInfo("连接服务器失败！", "点击“确定”退出当前页面", "确定");
                    dialog.setDialogClickListener(new DialogClickListener() {

                        @Override
                        public void clickLeft() {
                            back();
                        }

                        @Override
                        public void clickRight() {

                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onResponse(Result<VideoDetail> result, int id) {
                // Status 0 is treated as success throughout this class. Any other status shows the
                // server's code message, or a default text when that is empty.
                if (result.status == 0) {
                    final VideoDetail videoDetail = result.data;

                    // The video size goes to the player view before the build; the same value is
                    // logged below.
                    myVideoView.setVideoSize(videoDetail.size);

                    // The cover is loaded as a bitmap resized to 750x420 and set straight into the
                    // thumbnail view, with placeholder and error drawables shown while loading or
                    // on failure.
                    Glide.with(VideoLibrayActivity.this)
                            .load(videoDetail.listImageUrl1)
                            .asBitmap()
                            .placeholder(R.drawable.moban_changtu_p)
                            .error(R.drawable.moban_changtu_e)
                            .override(750, 420)
                            .into(new BitmapImageViewTarget(imageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    imageView.setImageBitmap(resource);
                                }
                            });

                    // Building into the same view again replaces the title and URL for the newly
                    // chosen video, while the options and callbacks set in initView stay.
                    gsyVideoOption
                            .setVideoTitle(videoDetail.title)
                            .setUrl(videoDetail.videoUrl)
                            .build(myVideoView);

                    // Network type 1 with the network available starts playback at once. For any
                    // other type, playback waits behind the WiFi dialog, with the start button
                    // hidden, only on the first load with isNeedWiFiTips set; otherwise it starts.
                    // If the network is unavailable while the type reads 1, neither branch runs
                    // and nothing starts.
                    if (NetworkUtils.isAvailable(VideoLibrayActivity.this) && NetworkUtils.getNetWorkType(VideoLibrayActivity.this) == 1) {
                        getCurPlay().startPlayLogic();
                    } else if (NetworkUtils.getNetWorkType(VideoLibrayActivity.this) != 1) {
                        if (isFristLoad && isNeedWiFiTips) {
                            getCurPlay().getStartButton().setVisibility(View.INVISIBLE);
                            myVideoView.showWifiDialog();
                        } else {
                            getCurPlay().startPlayLogic();
                        }
                    }

                    LogUtils.log("TAG", "size=" + videoDetail.size);

                    // A null or empty tag list hides both labels. One tag fills label1 only. Two
                    // or more show just the first two names.
                    if (videoDetail.artTagList == null) {
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    } else if (videoDetail.artTagList.size() == 0) {
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    } else if (videoDetail.artTagList.size() == 1) {
                        label1.setVisibility(View.VISIBLE);
                        label1.setText(videoDetail.artTagList.get(0).tagName);
                        label2.setVisibility(View.GONE);
                    } else {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);

                        label1.setText(videoDetail.artTagList.get(0).tagName);
                        label2.setText(videoDetail.artTagList.get(1).tagName);
                    }

                    title.setText(videoDetail.title);

                    if (TextUtils.isEmpty(videoDetail.source)) {
                        source.setVisibility(View.GONE);
                    } else {
                        source.setVisibility(View.VISIBLE);
                        source.setText(videoDetail.source);
                    }

                    time.setText(videoDetail.timeString);

                    // The read count shown is the sum of readNum and unrealReadNum; for example,
                    // 9000 + 2000 = 11000 is shown as "1.1万阅读" through changeText.
                    int readNum = videoDetail.readNum + videoDetail.unrealReadNum;
                    read.setText(changeText(readNum) + "阅读");

                    // commentCount and likesNum are kept in fields so the like, comment and result
                    // handlers can adjust the shown numbers without another detail request.
                    commentCount = videoDetail.commentNum;
                    comment_num.setText("评论" + changeText(commentCount));
                    comnum.setText(changeText(commentCount));

                    likesNum = videoDetail.likesNum;
                    thumbup_num.setText("获赞" + changeText(likesNum));

                    // A flag of 0 selects the icon and any other value clears it. The collect and
                    // like handlers later flip the same selected state.
                    if (videoDetail.isCollection == 0) {
                        iv_collection.setSelected(true);
                    } else {
                        iv_collection.setSelected(false);
                    }

                    if (videoDetail.isThumbUp == 0) {
                        iv_thumbup.setSelected(true);
                    } else {
                        iv_thumbup.setSelected(false);
                    }

                    articles.clear();

                    articles.addAll(videoDetail.articleList);
                    int size = articles.size();
                    count.setText(String.valueOf(size));

                    // The first article with isTopper 1 becomes the current one, and its 1-based
                    // position goes to pos; for example, index 2 shows "3" next to the total in
                    // count. If none is marked, currentSelect and pos keep their values from the
                    // previous load.
                    for (int i = 0; i < size; i++) {
                        if (articles.get(i).isTopper == 1) {
                            currentSelect = i;
                            pos.setText(String.valueOf(i + 1));
                            break;
                        }
                    }

                    // The strip is scrolled so the current video's item is in view.
                    recyclerView.scrollToPosition(currentSelect);

                    // The adapter and its click listener are created once. Later loads only notify
                    // it, because articles stays the same list object.
                    if (articlesAdapter == null) {
                        articlesAdapter = new ArticlesAdapter(VideoLibrayActivity.this, articles);
                        recyclerView.setAdapter(articlesAdapter);

                        articlesAdapter.setOnRecyclerViewClickItemListener(new OnRecyclerViewClickItemListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder) {
                                int position = holder.getLayoutPosition();
                                // Tapping the current video does nothing. Otherwise the counters
                                // are zeroed, the current player is reset and its WiFi view hidden
                                // before loadData fetches the new article; that response sets
                                // currentSelect again if an entry is marked with isTopper.
                                if (currentSelect == position) {
                                    return;
                                }
                                articleId = articles.get(position).articleId;

                                commentCount = 0;
                                likesNum = 0;

                                getCurPlay().onVideoReset();
                                myVideoView.getWifiView().setVisibility(View.INVISIBLE);

                                loadData();
                            }
                        });
                    } else {
                        articlesAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Any non-zero status ends here. The dialog's only action leaves the page
                    // through back().
                    SingleBtnDialog dialog = new SingleBtnDialog(VideoLibrayActivity.this);
                    dialog.setInfo(TextUtils.isEmpty(result.codeMsg) ? "文章不存在或已删除！" : result.codeMsg, "点击“确定”退出当前页面", "确定");
                    dialog.setDialogClickListener(new DialogClickListener() {

                        @Override
                        public void clickLeft() {
                            back();
                        }

                        @Override
                        public void clickRight() {

                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Called from MyVideoHandler after the login broadcast. It reloads the first comment page and
     * fetches the details again, but applies only the collect and like flags. The player, labels,
     * counters and video list stay as they are, and errors are ignored.
     */
    private void updataData() {
        loadCommentData();
        DetailModel.getVideoDetails(this, articleId, new VideoDetailsCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                avi1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi1.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Result<VideoDetail> result, int id) {
                if (result.status == 0) {
                    final VideoDetail videoDetail = result.data;

                    if (videoDetail.isCollection == 0) {
                        iv_collection.setSelected(true);
                    } else {
                        iv_collection.setSelected(false);
                    }

                    if (videoDetail.isThumbUp == 0) {
                        iv_thumbup.setSelected(true);
                    } else {
                        iv_thumbup.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * 异步刷新评论
     **/
    private void loadCommentData() {
        // Resets paging on every call, so a reload always asks for page 1 and load-more is allowed
        // again, whatever was loaded before.
        page = 1;
        isNoMore = false;

        DetailModel.getCommentList(this, page, pageSize, articleId, new CommentListCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error swaps the list for the empty view with the error text; list and
                // adapter keep their old contents.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                xRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Result<CommentList> result, int id) {
                if (result.status == 0) {
                    // Cleared before adding, so a reload replaces rather than appends. A null data
                    // or recordList leaves the list empty, which shows the "none" text below.
                    list.clear();

                    if (result.data != null && result.data.recordList != null) {
                        list.addAll(result.data.recordList);
                    }
                    LogUtils.log("TAG", "size=" + list.size());
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                        xRecyclerView.setVisibility(View.GONE);
                    } else {
                        ll_none.setVisibility(View.GONE);
                        xRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // The first successful response creates the adapter and attaches the load-more
                    // listener; later ones reuse it with a full refresh and then scroll back to
                    // the first row.
                    if (adapter == null) {
                        adapter = new DetailCommentAdapter(VideoLibrayActivity.this, list);
                        xRecyclerView.setAdapter(adapter);

                        setRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();

                        //刷新后回到列表顶部
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                xRecyclerView.scrollToPosition(0);
                            }
                        });
                    }

                } else {
                    // A non-zero status shows the empty view with the "none" text and hides the
                    // list, leaving list itself untouched.
                    ll_none.setVisibility(View.VISIBLE);
                    icon_none.setImageResource(R.drawable.moban_wu);
                    tv_none.setText(R.string.none);
                    xRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Installed once, when the comment adapter is first created. onRefresh reloads from page 1.
     * onLoadMore requests nothing more once isNoMore is set and only closes the footer.
     */
    private void setRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCommentData();
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {
                    loadMoreCommentData();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadMoreCommentData() {
        // The page number is advanced before the request is sent, so the request asks for the next
        // page. A failed request moves it back, so the next load-more asks for the same page.
        page += 1;
        // Requests the advanced page with the same pageSize and articleId as the first load, so
        // each page follows on from the rows already in list.
        DetailModel.getCommentList(this, page, pageSize, articleId, new CommentListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<CommentList> result, int id) {
                if (result.status == 0) {
                    // A missing or empty record list marks the end. isNoMore stays set until
                    // loadCommentData clears it, and page keeps the advanced value.
                    if (result.data == null || result.data.recordList == null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    ArrayList<Comment> more = (ArrayList<Comment>) result.data.recordList;

                    if (more.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }

                    list.addAll(more);

                    if (adapter == null) {
                        adapter = new DetailCommentAdapter(VideoLibrayActivity.this, list);
                        recyclerView.setAdapter(adapter);

                        setRecyclerViewListener();
                    } else {
                        // Only the new rows are announced. With 20 rows shown and 20 more added,
                        // list.size() is 40, so the inserted range starts at 20 with a count of
                        // 20.
                        adapter.notifyItemRangeInserted(list.size() - more.size(), more.size());
                    }
                } else {
                    // A non-zero status moves the page back as a network error does, so the same
                    // page is asked for next time.
                    page--;
                }

                // Reached after both success and a non-zero status, so the footer always leaves
                // its loading state.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    /***
     * 视频布局初始化,初始化各个控件在XML的ID
     ***/
    private void initView() {
        // A missing extra gives 0, which is then used as the article id for every request.
        articleId = getIntent().getIntExtra("articleId", 0);

        // The status bar height comes from the platform's dimension resource. It stays 0 when the
        // resource is not found, and showSelectDialog subtracts it when sizing the dialog.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        isNeedWiFiTips = SharedPreferencesUtils.getBoolean(this, "isWiFiTips");

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        gsyVideoOption = new GSYVideoOptionBuilder();

        myVideoView = ((MyVideoView) findViewById(R.id.video_player));

        // Confirming playback from the WiFi dialog clears isFristLoad, so later loads play without
        // the prompt and a failed detail load no longer shows the exit dialog.
        myVideoView.setOnWiFiDialogPlayClick(new OnWiFiDialogPlayClick() {
            @Override
            public void onClickPlayWithoutWifi() {
                isFristLoad = false;
            }
        });

        header = ((LinearLayout) findViewById(R.id.ll_top));
        select_video = (LinearLayout) findViewById(R.id.ll_select_video);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi1 = (AVLoadingIndicatorView) findViewById(R.id.avi1);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        tv_none = (TextView) findViewById(R.id.none_text);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_thumbup = (ImageView) findViewById(R.id.iv_thumbup);
        label1 = (TextView) findViewById(R.id.tv_label1);
        label2 = (TextView) findViewById(R.id.tv_label2);
        title = (TextView) findViewById(R.id.video_title);
        source = (TextView) findViewById(R.id.video_source);
        time = (TextView) findViewById(R.id.video_time);
        read = (TextView) findViewById(R.id.video_read);
        pos = (TextView) findViewById(R.id.video_pos);
        count = (TextView) findViewById(R.id.video_count);
        comment_num = (TextView) findViewById(R.id.comment_num);
        thumbup_num = (TextView) findViewById(R.id.thumbup_num);
        comment = (TextView) findViewById(R.id.tv_pinglun);
        comnum = (TextView) findViewById(R.id.tv_comment_num);

        recyclerView = (RecyclerView) findViewById(R.id.video_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        xRecyclerView = (XRecyclerView) findViewById(R.id.video_xrec);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh is turned off; the comment list is reloaded by loadCommentData calls
        // from this class, such as after a comment is posted.
        xRecyclerView.setLoadingMoreProgressStyle(4);
        xRecyclerView.setPullRefreshEnabled(false);

        MyFooterView footerView = new MyFooterView(this);
        // The custom footer shows a spinner and a loading text while a page loads. Whenever
        // loading completes, it hides the spinner and shows the no-more text, including after a
        // page that did bring rows.
        xRecyclerView.setFootView(footerView, new CustomFooterViewCallBack() {

            @Override
            public void onSetNoMore(View v, boolean isNoMore) {

            }

            @Override
            public void onLoadingMore(View v) {
                MyFooterView footerView = (MyFooterView) v;
                footerView.setMtText("正在加载...");
                footerView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View v) {
                MyFooterView footerView = (MyFooterView) v;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }
        });

        // These views and the dialog buttons all send their clicks to onClick, which switches on
        // the view id.
        select_video.setOnClickListener(this);
        ll_pinlun_list = (LinearLayout) findViewById(R.id.pinglun_list);
        ll_fx = (LinearLayout) findViewById(R.id.share);
        ll_shouc = (LinearLayout) findViewById(R.id.collection);
        ll_zan = (LinearLayout) findViewById(R.id.thumbup);
        comment.setOnClickListener(this);
        ll_pinlun_list.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        ll_shouc.setOnClickListener(this);
        ll_fx.setOnClickListener(this);

        resolveNormalVideoUI();

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, myVideoView);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // Touch gestures are on, and auto rotation, landscape lock, the fullscreen animation, the
        // fullscreen lock and caching while playing are off. Rotation through orientationUtils
        // stays disabled until onPrepared turns it on.
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setSeekRatio(1)
                .setCacheWithPlay(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        Debuger.printfError("***** onPrepared **** " + objects[0]);
                        Debuger.printfError("***** onPrepared **** " + objects[1]);
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        // isPlay is set on prepare, which is what lets onConfigurationChanged and
                        // onDestroy act on the player.
                        isPlay = true;
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);//当前非全屏player
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前全屏player
                        // Leaving fullscreen returns the screen to portrait through
                        // orientationUtils.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        // While the screen lock is on, the orientation helper is disabled, so
                        // turning the device does not switch fullscreen; unlocking enables it
                        // again.
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                        Debuger.printfLog(" progress " + progress + " secProgress " + secProgress + " currentPosition " + currentPosition + " videoDuration " + duration);
                    }
                });

        // The fullscreen button first rotates through orientationUtils, then opens the full-window
        // player, which getCurPlay returns from then on.
        myVideoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                myVideoView.startWindowFullscreen(VideoLibrayActivity.this, true, true);
            }
        });
    }

    /**
     * 设置普通模式下的标题和返回键
     **/
    private void resolveNormalVideoUI() {
        //隐藏title
        myVideoView.getTitleTextView().setVisibility(View.GONE);
        // The back button on the player leaves through back(), the same path as the system back
        // key once fullscreen is closed.
        myVideoView.getBackButton().setVisibility(View.VISIBLE);
        //设置返回键
        myVideoView.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 点击屏幕点击事件
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择视频
            case R.id.ll_select_video:
                // The select dialog lists the same articles as the strip, with the current one
                // scrolled into view on first build.
                showSelectDialog();
                break;
            //评论列表
            case R.id.pinglun_list:
                // Runs in a posted task. Taps alternate: the first scrolls the page to the bottom
                // of the header, bringing the comments up, and the next scrolls back to the top.
                // Each tap also returns the comment list to its first row.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int y = header.getBottom();
                        if (!isSelectToComment) {
                            scrollView.scrollTo(0, y);
                        } else {
                            scrollView.scrollTo(0, 0);
                        }
                        xRecyclerView.scrollToPosition(0);
                        isSelectToComment = !isSelectToComment;
                    }
                });
                break;
            //文章收藏
            case R.id.collection:
                // iv_collection is disabled while the request runs. On success, data 0 selects the
                // icon and data 1 clears it. Status 1 with code 2024 hands off to
                // FastenUtils.needUserLogin instead of showing a message.
                MineModel.httpPostCollectionArticle(this, articleId, 0, new FollowCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        iv_collection.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        iv_collection.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<Integer> result, int id) {
                        if (result.status == 0) {
                            //收藏成功
                            if (result.data == 0) {
                                IconMsgDialog dialog = new IconMsgDialog(VideoLibrayActivity.this);
                                dialog.setMessage("收藏成功!");
                                dialog.show();
                                iv_collection.setSelected(true);
                            }
                            //取消收藏成功
                            else if (result.data == 1) {
                                IconMsgDialog dialog = new IconMsgDialog(VideoLibrayActivity.this);
                                dialog.setMessage("已经取消收藏!");
                                dialog.show();
                                iv_collection.setSelected(false);
                            }
                        } else {
                            if (result.status == 1 && result.code == 2024) {
                                FastenUtils.needUserLogin(VideoLibrayActivity.this);
                            } else {
                                MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);

                                if (TextUtils.isEmpty(result.codeMsg)) {
                                    dialog.setMessage("收藏失败，请稍后再试！");
                                } else {
                                    dialog.setMessage(result.codeMsg);
                                }
                                dialog.show();
                            }
                        }
                    }
                });
                break;
            //分享
            case R.id.share:
                showSheetDialog();
                break;
            //点赞
            case R.id.thumbup:
                // On success, the count moves by one against the current icon state (selected: 12
                // becomes 11; unselected: 12 becomes 13) and the icon flips. No detail reload is
                // made, so the number stays local until the next loadData.
                DetailModel.thumbupImgLibs(this, articleId, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> result, int id) {
                        if (result.status == 0) {
                            if (iv_thumbup.isSelected()) {
                                likesNum--;
                            } else {
                                likesNum++;
                            }

                            thumbup_num.setText("获赞" + changeText(likesNum));
                            iv_thumbup.setSelected(!iv_thumbup.isSelected());
                        } else {
                            MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);

                            if (TextUtils.isEmpty(result.codeMsg)) {
                                dialog.setMessage("点赞操作失败！");
                            } else {
                                dialog.setMessage(result.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
                break;
            case R.id.tv_pinglun:
                showCommentDialog();
                break;
            //提交评论按钮
            case R.id.btn_comment:
                // The dialog is dismissed before the text is read from et_comment, which the field
                // still holds. On success, the local count goes up by one and the first comment
                // page is reloaded so the new comment appears.
                commentDialog.dismiss();
                String commentStr = et_comment.getText().toString();
                DetailModel.commentToImgLibs(this, articleId, commentStr, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);
                        dialog.setMessage("连接服务器失败，请稍后再试！");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> result, int id) {
                        if (result.status == 0) {
                            IconMsgDialog dialog = new IconMsgDialog(VideoLibrayActivity.this);
                            dialog.setMessage("发表评论成功！");
                            dialog.show();

                            commentCount += 1;
                            comment_num.setText("评论" + changeText(commentCount));
                            comnum.setText(changeText(commentCount));

                            loadCommentData();
                        } else {
                            if (result.status == 1 && result.code == 2024) {
                                FastenUtils.needUserLogin(VideoLibrayActivity.this);
                            } else {
                                MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);

                                if (TextUtils.isEmpty(result.codeMsg)) {
                                    dialog.setMessage("发表评论失败！");
                                } else {
                                    dialog.setMessage(result.codeMsg);
                                }
                                dialog.show();
                            }
                        }
                    }
                });
                break;
            // Scene 0 comes from the Moments row and 1 from the friend row; both close the sheet
            // before the share info is requested.
            case R.id.ll_share_pyq:
                shareDialog.dismiss();
                shareToWXfriendCircleOrSession(0);
                break;
            case R.id.ll_share_hy:
                shareDialog.dismiss();
                shareToWXfriendCircleOrSession(1);
                break;
            case R.id.btn_share_cancel:
                shareDialog.dismiss();
                break;
            // The close area inside the select dialog only dismisses it; the dialog is kept for
            // reuse.
            case R.id.rl_colse:
                selectDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Reset to true by each share request and cleared after the first fallback send, so a failed
     * image load sends the bundled icon at most once per attempt.
     */
    private boolean isFristShare;//分享失败时的标识,如果找不到分享的图标,就用自己app的图标进行分享

    /**
     * 微信分享，scene 为 0 时分享到朋友圈，为 1 时分享给好友
     **/
    private void shareToWXfriendCircleOrSession(final int scene) {
        isFristShare = true;
        MineModel.httpGetShare(this, articleId, 0, new ShareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);
                dialog.setMessage("获取分享信息失败!");
                dialog.show();
            }

            @Override
            public void onResponse(final Result<Share> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        LogUtils.log("TAG", "分享图标路径:" + response.data.imageUrl);
                        // The share info arrives first and the share image is then downloaded; the
                        // share request is sent only from this Glide target. When data is null
                        // with status 0, nothing is sent and nothing is shown.
                        Glide.with(VideoLibrayActivity.this)
                                .load(response.data.imageUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        LogUtils.log("TAG", "下载图片失败");
                                        if (isFristShare) {
                                            // The bundled share_icon drawable stands in for the
                                            // image that failed to download.
                                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                                            setWXShareInfo(response.data, scene, thumb);
                                            isFristShare = !isFristShare;
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        LogUtils.log("Bmp", "w=" + resource.getWidth() + "h=" + resource.getHeight());
                                        if (resource != null) {
                                            setWXShareInfo(response.data, scene, resource);
                                        } else {
                                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                                            setWXShareInfo(response.data, scene, thumb);
                                        }
                                    }
                                });
                    }
                } else {
                    MessageDialog dialog = new MessageDialog(VideoLibrayActivity.this);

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
     * 发送微信分享
     **/
    private void setWXShareInfo(Share share, int scene, final Bitmap thumb) {
        // Builds a webpage message from redirectUrl, title and shareDesc. The thumbnail is scaled
        // to 120x120 before being converted to bytes with BitmapUtils.bmpToByteArray.
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = share.redirectUrl;//跳转url

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = share.title;//标题
        msg.description = share.shareDesc;//简要描述
        LogUtils.log("TAG", "w=" + thumb.getWidth() + ",h=" + thumb.getHeight());
        Bitmap bitmap = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is made distinct per request by the current time in milliseconds.
        req.transaction = "webPage" + System.currentTimeMillis();
        req.message = msg;
        // scene 0 means Moments and 1 means a friend, so 0 goes to WXSceneTimeline and any other
        // value to WXSceneSession.
        req.scene = scene != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // This app id is passed to WXAPIFactory to create the API object that sends the request.
        String appId = "YOUR_WECHAT_APP_ID";
        WXAPIFactory.createWXAPI(this, appId, false).sendReq(req);
    }

    /**
     * 选择视频时的对话框
     **/
    private void showSelectDialog() {
        // After the first build, the dialog and adapter are reused. The adapter is refreshed
        // because articles may have been refilled since, but the scroll to currentSelect happens
        // only on the first build.
        if (selectDialog != null && dialogAdapter != null) {
            selectDialog.show();
            dialogAdapter.notifyDataSetChanged();

            return;
        }

        // Built once and kept in selectDialog; its close button and list clicks stay attached
        // across later shows.
        selectDialog = new Dialog(this, R.style.MyDialogTheme);
        selectView = LayoutInflater.from(this).inflate(R.layout.dialog_select_video, null);
        ll = (LinearLayout) selectView.findViewById(R.id.ll);
        rec_select = (RecyclerView) selectView.findViewById(R.id.rec_sel);
        close = (RelativeLayout) selectView.findViewById(R.id.rl_colse);

        rec_select.setLayoutManager(new LinearLayoutManager(this));
        dialogAdapter = new ArticlesDialogAdapter(this, articles);
        rec_select.setAdapter(dialogAdapter);
        rec_select.scrollToPosition(currentSelect);

        // Same switching as the strip, except the dialog closes first and the player is not reset
        // here before loadData builds the new video.
        dialogAdapter.setOnRecyclerViewClickItemListener(new OnRecyclerViewClickItemListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                selectDialog.dismiss();

                int position = holder.getLayoutPosition();
                if (currentSelect == position) {
                    return;
                }
                articleId = articles.get(position).articleId;

                commentCount = 0;
                likesNum = 0;

                loadData();
            }
        });
        close.setOnClickListener(this);

        selectDialog.setContentView(selectView);

        // The window is anchored to the top with y at the player's bottom, and the content height
        // is the screen height minus that edge and the status bar; for example, 1920 - 600 - 72 =
        // 1248 pixels, filling the space beneath the video.
        int y = myVideoView.getBottom();
        WindowManager m = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        layoutParams.height = heightPixels - y - statusBarHeight;
        ll.setLayoutParams(layoutParams);

        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.y = y;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        //选择空白处可以关闭
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.show();
    }

    /**
     * 分享时的对话框
     **/
    private void showSheetDialog() {
        // A new dialog and view are built on every call. Their rows and cancel button send clicks
        // to onClick, which reads shareDialog to dismiss the newest one.
        shareDialog = new Dialog(this, R.style.MyDialogTheme);
        shareView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        ll_pyq = (LinearLayout) shareView.findViewById(R.id.ll_share_pyq);
        ll_hy = (LinearLayout) shareView.findViewById(R.id.ll_share_hy);
        cancel = (Button) shareView.findViewById(R.id.btn_share_cancel);

        ll_pyq.setOnClickListener(this);
        ll_hy.setOnClickListener(this);
        cancel.setOnClickListener(this);

        shareDialog.setContentView(shareView);

        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Anchored to the bottom with a 20-pixel offset and stretched to full width.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        //选择空白处可以关闭
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * 输入评论时的对话框
     **/
    private void showCommentDialog() {
        // A new dialog is built on every call, and et_comment and btn_comment are reassigned to
        // its views; onClick reads both when the comment is submitted.
        commentDialog = new Dialog(this, R.style.MyDialogTheme);
        commentView = LayoutInflater.from(this).inflate(R.layout.input_comment, null);
        et_comment = (EditText) commentView.findViewById(R.id.et_comment);
        btn_comment = (Button) commentView.findViewById(R.id.btn_comment);

        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the text is non-empty and
                // MatcherUtils.matcherSpace also returns non-empty text for it.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(MatcherUtils.matcherSpace(s.toString()))) {
                    btn_comment.setEnabled(true);
                } else {
                    btn_comment.setEnabled(false);
                }
            }
        });

        // 默认灰色
        btn_comment.setEnabled(false);
        btn_comment.setOnClickListener(this);

        commentDialog.setContentView(commentView);

        Window dialogWindow = commentDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        //选择空白处可以关闭
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();

        // Focus goes to the input as soon as the dialog is shown.
        et_comment.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 106 with RESULT_OK, a positive commentNum extra replaces the shown count in
        // both labels; zero or a missing extra leaves it unchanged.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            int changeCommentCount = data.getIntExtra("commentNum", 0);
            if (changeCommentCount > 0) {
                commentCount = changeCommentCount;
                comment_num.setText("评论" + changeText(commentCount));
                comnum.setText(changeText(commentCount));
            }
        }
    }

    /**
     * Counts up to 9999 are shown as plain digits. Larger ones are divided by 10000 and shown with
     * one decimal plus 万; for example, 12345 becomes "1.2万" and 15000 becomes "1.5万".
     */
    private String changeText(int count) {
        String text = String.valueOf(count);
        if (count > 9999) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            text = decimalFormat.format(count / 10000f) + "万";
        }

        return text;
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            // Back first restores portrait. If the full-window player was open, backFromWindowFull
            // closes it and the press ends there; only otherwise does the page close through
            // back().
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        back();
    }

    @Override
    protected void onPause() {
        // The current player is paused before super, and isPause is then set for
        // onConfigurationChanged to check.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // The current player, inline or full-window, is resumed before super, and isPause is
        // cleared so rotation is handled again.
        getCurPlay().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered, pending OkHttp calls tagged with this activity are
        // cancelled, the player is released only if it was ever prepared, and the orientation
        // listener is released.
        unRegisterUpdataCollection();
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        if (isPlay) {
            getCurPlay().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * 监听屏幕
     **/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // A rotation is passed to the player only after it has been prepared and while the
            // activity is not paused; the two true flags hide the action bar and status bar, as
            // the fullscreen button does.
            myVideoView.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Returns the full-window player while one exists, else the inline view, so pause, resume,
     * reset, start and release reach whichever player is showing.
     */
    private GSYVideoPlayer getCurPlay() {
        if (myVideoView.getFullWindowPlayer() != null) {
            return myVideoView.getFullWindowPlayer();
        }
        return myVideoView;
    }

    /**
     * 关闭当前页面
     **/
    private void back() {
        //主页面未打开时先打开主页面
        if (MyApplication.isMainExit) {
            // If MyApplication.isMainExit is set, the page just finishes; otherwise MainActivity
            // is started first, so leaving does not end on an empty task.
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * 收藏的广播
     **/
    private void registerUpdataCollection() {
        // Listens only for the "action.efucai.logon" action. The receiver is registered in
        // onCreate and unregistered in onDestroy, so it is active for the whole life of the
        // activity.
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
            final String action = intent.getAction();
            // For that action, a message with what 1 goes to the handler, which calls updataData
            // on the main thread; other actions are ignored.
            if (action.equals("action.efucai.logon")) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };
}
