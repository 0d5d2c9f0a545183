/*
 * Shows a paged, pull-to-refresh list of comments for one article, and lets the user post a new
 * comment from a dialog at the bottom of the screen. loadData always restarts at page 1 and
 * refills the shared list, while loadMoreData appends the next page to that same list. Both report
 * to one DetailCommentAdapter, which is created on the first successful response and afterwards
 * only notified. A login broadcast reaches loadData through MyCommentListHandler, and posting a
 * comment also reloads. On leaving, the current comment count goes back to the caller as the
 * "commentNum" result extra.
 */
package efc.net.efcspace.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.DetailCommentAdapter;
import efc.net.efcspace.callback.CommentListCallback;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Comment;
import efc.net.efcspace.entity.CommentList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.MyFooterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Holds the paging state (page, pageSize, isNoMore), the comment list that the adapter displays,
 * and the counts shown in the header.
 */
public class CommentListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private XRecyclerView recyclerView;
    /**
     * page is 1-based. loadData resets it to 1, and loadMoreData moves it forward by one for each
     * request.
     */
    private int page = 1;
    private int pageSize = 20;
    private int articleId;
    /**
     * Set once a load-more returns no records. After that, onLoadMore only closes the footer, and
     * only loadData clears the flag.
     */
    private boolean isNoMore = false;
    private DetailCommentAdapter adapter;
    /**
     * Created together with the activity so that the login receiver can post to it from onReceive.
     * The handler keeps only a weak reference to the activity.
     */
    private Handler handler = new MyCommentListHandler(this);
    private AVLoadingIndicatorView avi;
    private ImageView icon_none;
    private TextView tv_none;
    private LinearLayout ll_none;
    private LinearLayout tv_pinglun;
    private Button btn_comment;
    private Dialog commentDialog;
    private View commentView;
    /**
     * The same instance is handed to the adapter, so the list is cleared and refilled in place
     * rather than replaced; a new list object would leave the adapter showing the old rows.
     */
    private ArrayList<Comment> list = new ArrayList<>();
    private TextView comment_num;
    private TextView thumbup_num;
    private int likesNum;
    private EditText et_comment;
    /**
     * Set from the server's recordCount, raised locally after a successful post, and returned to
     * the caller on exit.
     */
    private int commentNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        // Paired with unRegisterUpdataCollection in onDestroy; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        registerUpdataCollection();
        // initView must run before loadData: it reads articleId from the intent, and the request
        // callbacks touch avi, ll_none and the other views it looks up.
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        unRegisterUpdataCollection();
        super.onDestroy();
    }

    // 注册登录广播
    private void registerUpdataCollection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.efucai.logon");
        registerReceiver(receiver, filter);
    }

    // 注销登录广播
    private void unRegisterUpdataCollection() {
        unregisterReceiver(receiver);
    }

    // 登录广播接收器，收到后重新加载评论
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload goes through the handler instead of calling loadData directly. The
            // handler reloads on any message, whatever its what value.
            if (intent.getAction().equals("action.efucai.logon")) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    private void loadData() {
        // Resetting page and isNoMore lets paging continue forward after a refresh, even if the
        // end of the list was reached earlier.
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
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // adapter is still null until the first successful load. Until then the loading
                // listener has not been set, so there is no refresh gesture to complete.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<CommentList> result, int id) {
                if (result.status == 0) {
                    // With status 0 but no data or no record list, the list keeps its previous
                    // content, and the empty-state check below uses those old items.
                    if (result.data != null && result.data.recordList != null) {
                        commentNum = result.data.recordCount;
                        comment_num.setText("评论" + commentNum);
                        list.clear();
                        list.addAll(result.data.recordList);
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success builds the adapter and only then attaches the refresh and
                    // load-more listener, so paging cannot start before page 1 is on screen.
                    if (adapter == null) {
                        adapter = new DetailCommentAdapter(CommentListActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        // The whole list is notified because it was cleared and refilled rather
                        // than extended.
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        recyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * onRefresh calls loadData, and onLoadMore calls loadMoreData unless isNoMore is set. Each
     * path ends the view's indicator with the matching refreshComplete or loadMoreComplete.
     */
    private void setRecyclerViewListener() {
        //设置刷新回调
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadMoreData() {
        // The page number is advanced before the request is sent. A failed request moves it back,
        // so the next load-more asks for the same page.
        page += 1;
        DetailModel.getCommentList(this, page, pageSize, articleId, new CommentListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<CommentList> result, int id) {
                if (result.status == 0) {
                    // Missing data and an empty page both mark the end of the list. For example,
                    // with 45 comments at 20 per page, pages 1 and 2 hold 20 each and page 3 holds
                    // 5. Page 4 then comes back empty and sets isNoMore.
                    if (result.data == null || result.data.recordList == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Comment> _data = (ArrayList<Comment>) result.data.recordList;
                    if (_data.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(_data);
                    if (adapter == null) {
                        adapter = new DetailCommentAdapter(CommentListActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        setRecyclerViewListener();
                    } else {
                        // The new rows start at the old size. With 40 items and 20 new ones,
                        // list.size() becomes 60, so the insert starts at position 40 and covers
                        // 20 rows.
                        adapter.notifyItemRangeInserted(list.size() - _data.size(), _data.size());
                    }
                } else {
                    // A non-zero status is handled like a network error: the page is stepped back,
                    // so the same page is requested next time.
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        // Defaults to -1 when the caller sends no articleId, and the requests are still made with
        // that value.
        articleId = getIntent().getIntExtra("articleId", -1);
        likesNum = getIntent().getIntExtra("likesNum", 0);
        //进度条
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // 错误，空处理视图
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        // 错误，空处理图标
        icon_none = (ImageView) findViewById(R.id.none_icon);
        icon_none.setOnClickListener(this);
        // 错误，空处理文字
        tv_none = (TextView) findViewById(R.id.none_text);
        tv_pinglun = (LinearLayout) findViewById(R.id.tv_pinglun);
        comment_num = (TextView) findViewById(R.id.comment_num);
        thumbup_num = (TextView) findViewById(R.id.thumbup_num);
        back = (RelativeLayout) findViewById(R.id.iv_comment_bacl_rl);
        // likesNum comes only from the intent and is not refreshed while this screen is open.
        thumbup_num.setText("获赞" + likesNum);

        recyclerView = (XRecyclerView) findViewById(R.id.rc_commentlist);
        back.setOnClickListener(this);
        tv_pinglun.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView mf = new MyFooterView(this);
        // The custom footer shows the loading text and spinner while a page loads. On load-more
        // completion it shows the no-more text and hides the spinner. onSetNoMore does nothing, so
        // the end of the list is tracked by isNoMore instead.
        recyclerView.setFootView(mf, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footerView = (MyFooterView) yourFooterView;
                footerView.setMtText("正在加载...");
                footerView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footerView = (MyFooterView) yourFooterView;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the same result as the back button in onClick, so the caller can update its
        // comment count.
        Intent _intent = new Intent();
        _intent.putExtra("commentNum", commentNum);
        setResult(RESULT_OK, _intent);
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**
     * Declared static so it holds no implicit reference to the activity. If the activity has been
     * collected, a message that is still pending is simply dropped.
     */
    private static class MyCommentListHandler extends Handler {

        WeakReference<CommentListActivity> weakReference;

        MyCommentListHandler(CommentListActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message triggers a full reload from page 1.
            super.handleMessage(msg);
            CommentListActivity activity = weakReference.get();
            if (activity != null) {
                activity.loadData();
            }
        }
    }

    /**
     * Builds a new Dialog and inflates a new view on every tap, replacing the fields. As a result,
     * et_comment and btn_comment refer to the dialog opened most recently.
     */
    private void showCommentDialog() {
        // 加载评论弹出框
        commentDialog = new Dialog(this, R.style.MyDialogTheme);
        commentView = LayoutInflater.from(this).inflate(R.layout.input_comment, null);
        et_comment = (EditText) commentView.findViewById(R.id.et_comment);
        btn_comment = (Button) commentView.findViewById(R.id.btn_comment);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 输入为空时禁用发表按钮
                if (TextUtils.isEmpty(editable)) {
                    btn_comment.setEnabled(false);
                } else {
                    btn_comment.setEnabled(true);
                }
            }
        });
        // The button starts disabled because the field is empty. The watcher enables it as soon as
        // any text is typed.
        btn_comment.setEnabled(false);
        btn_comment.setOnClickListener(this);
        commentDialog.setContentView(commentView);
        Window dialogWindow = commentDialog.getWindow();
        // Bottom gravity with full width makes the dialog sit as an input bar along the bottom
        // edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;// 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
        et_comment.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_comment_bacl_rl:
                Intent _intent = new Intent();
                _intent.putExtra("commentNum", commentNum);
                setResult(RESULT_OK, _intent);
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                break;
            case R.id.tv_pinglun:
                showCommentDialog();
                break;
            case R.id.btn_comment:
                //发表评论
                final String comment = et_comment.getText().toString();
                DetailModel.commentToImgLibs(CommentListActivity.this, articleId, comment, new SendYzmCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog _dialog = new MessageDialog(CommentListActivity.this);
                        _dialog.setMessage("连接服务器失败，请稍后再试！");
                        _dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> result, int id) {
                        if (result.status == 0) {
                            //发表成功
                            IconMsgDialog msgDialog = new IconMsgDialog(CommentListActivity.this);
                            msgDialog.setMessage("发表评论成功！");
                            msgDialog.show();
                            // 更新评论个数
                            commentNum ++;
                            comment_num.setText("评论" + (commentNum));
                            loadData();
                        } else if (result.status == 1 && result.code == 2024) {
                            //账号已经登出或在别处登陆，需要重新登录
                            FastenUtils.needUserLogin(CommentListActivity.this);
                        } else {
                            // 发表失败
                            MessageDialog _dialog = new MessageDialog(CommentListActivity.this);
                            // Shows the server's codeMsg when there is one, otherwise a generic
                            // failure text.
                            if (TextUtils.isEmpty(result.codeMsg)) {
                                _dialog.setMessage("发表评论失败！");
                            } else {
                                _dialog.setMessage(result.codeMsg);
                            }
                            _dialog.show();
                        }
                    }
                });
                commentDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
