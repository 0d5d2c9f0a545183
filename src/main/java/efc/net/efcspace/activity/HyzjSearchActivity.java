/*
 * Searches experts by the text typed into the search box and shows the matches in a paged
 * XRecyclerView. A search starts only when the keyboard's search action fires with non-empty text.
 * That text is stored in name and reused for every later refresh, load-more and retry. loadData
 * fetches page 1 and refills the records list, and loadMoreData appends further pages to that same
 * list; both share page and isNoMore. The adapter and the refresh/load-more listener are created
 * on the first successful search. One placeholder view covers both empty results and failures.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.ZjSearchAdapter;
import efc.net.efcspace.callback.ExpertListCallback;
import efc.net.efcspace.entity.Expert;
import efc.net.efcspace.entity.ExpertList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class HyzjSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView cancel;
    private ImageView clear;
    private XRecyclerView xRecyclerView;
    private ZjSearchAdapter adapter;
    /**
     * Page last requested for the current search; loadData resets it to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean isNoMore = false;//是否无更多数据
    private EditText input;
    /**
     * Captured only when the search action fires, so editing the box afterwards does not change
     * what refresh, load-more or retry send until search is pressed again.
     */
    private String name;//搜索框里面的内容
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpk_search);
        initView();
        // Must follow initView, since it attaches handlers to views that initView looks up.
        addListener();
    }

    private void addListener() {
        clear.setOnClickListener(this);
        cancel.setOnClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button tracks whether the box has text; INVISIBLE keeps its layout
                // space, so the row does not shift.
                if (TextUtils.isEmpty(s)) {//如果输入框为空
                    clear.setVisibility(View.INVISIBLE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索键点击事件
                    // The query is read at the moment of the action, not from the text watcher.
                    name = input.getText().toString();
                    // An empty box does nothing: the keyboard stays up and no request is sent.
                    if (!TextUtils.isEmpty(name)) {//如果输入了内容
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0); //强制隐藏键盘
                        }
                        loadData();
                    }
                }
                // Returning false reports the action as not consumed, leaving the editor's default
                // handling in place.
                return false;
            }
        });
    }

    private void setxRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {//如果还有更多的数据
                    loadMoreData();
                } else {//如果还没有更多的数据,调用加载完成
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadData() {
        // Resetting paging here makes each new search or refresh start over from page 1 with
        // load-more re-enabled.
        page = 1;
        isNoMore = false;
        MianModel.httpGetSearchExpertList(this, page, pageSize, name, new ExpertListCallback() {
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
                // On failure the placeholder shows a retry message; tapping its icon reruns
                // loadData with the stored name.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText("加载内容失败了，点击图标重新加载");
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }

            }

            @Override
            public void onResponse(Result<ExpertList> result, int id) {
                if (result.status == 0) {//获取数据成功
                    // If data or recordList is null, no results are shown.
                    records.clear();
                    if (result.data != null && result.data.recordList != null) {
                        records.addAll(result.data.recordList);
                    }
                    if (records.size() == 0) {
                        //如果搜索不到内容数目为0
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText("暂时没有内容");
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // First success builds the adapter over records and attaches the loading
                    // listener; after that, results are swapped in place and the adapter is
                    // notified.
                    if (adapter == null) {
                        adapter = new ZjSearchAdapter(HyzjSearchActivity.this, records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();//刷新布局
                        // This branch ends the refresh state after notifying the adapter.
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status leaves the list and placeholder unchanged and only ends a
                    // refresh if one could be running.
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }
    /**
     * Backing list for the adapter, mutated in place; it is declared here but used by both
     * loaders.
     */
    private ArrayList<Expert> records = new ArrayList<Expert>();

    private void loadMoreData() {
        // The page number is stepped back if the request fails, so the next load-more asks for the
        // same page again.
        page = page + 1;//请求下一页
        MianModel.httpGetSearchExpertList(this, page, pageSize, name, new ExpertListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<ExpertList> result, int id) {
                if (result.status == 0) {//获取数据成功
                    // A missing data object or record list is treated like an empty page: paging
                    // stops until the next search or refresh.
                    if (result.data == null || result.data.recordList == null) {
                        //获取不到更多数据了
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    } else {
                        // This local list shadows the records field, which is why the field is
                        // reached through HyzjSearchActivity.this below.
                        ArrayList<Expert> records = (ArrayList<Expert>) result.data.recordList;
                        if (records.size() == 0) {
                            //如果没有获取更多
                            isNoMore = true;
                            xRecyclerView.loadMoreComplete();
                            return;
                        } else {
                            // Example: 20 rows shown plus 20 fetched makes 40, so the insert range
                            // starts at 40 - 20 = 20 and spans 20 items.
                            HyzjSearchActivity.this.records.addAll(records);
                            // Builds the adapter and attaches the listener if no page-1 search has
                            // done so yet.
                            if (adapter == null) {
                                adapter = new ZjSearchAdapter(HyzjSearchActivity.this, HyzjSearchActivity.this.records);
                                xRecyclerView.setAdapter(adapter);
                                setxRecyclerViewListener();
                            } else {
                                //加载更多的分页应该从第几项开始刷新列表
                                adapter.notifyItemRangeInserted(HyzjSearchActivity.this.records.size() - records.size(), records.size());
                            }
                        }
                    }
                } else {
                    // A non-zero status steps the page back, so the next load-more requests the
                    // same page again.
                    page--;
                }
                // Ends the footer's loading state after appended data or a non-zero status; the
                // early returns above end it themselves.
                xRecyclerView.loadMoreComplete();

            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);

        // Only lookups and list setup happen here; click and text handlers for these views are
        // attached in addListener.
        input = (EditText) findViewById(R.id.cpk_input);
        cancel = (TextView) findViewById(R.id.cpk_cancel);
        clear = (ImageView) findViewById(R.id.cpk_clear_all);
        xRecyclerView = (XRecyclerView) findViewById(R.id.cpk_search_rc);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView view = new MyFooterView(this);
        // Same footer behavior as the expert list: loading text with spinner while fetching, and
        // the "no more" text without spinner afterwards.
        xRecyclerView.setFootView(view, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("正在加载...");
                v.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("没有更多了");
                v.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView v = (MyFooterView) yourFooterView;
                v.setMtText("没有更多了");
                v.hideProcessAvi(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: clearing the box also hides the clear button through the text
        // watcher, and the placeholder icon retries the current search.
        switch (v.getId()) {
            case R.id.cpk_clear_all://清除内容
                input.setText("");
                break;
            case R.id.cpk_cancel://点击取消按钮
                finish();
                break;
            case R.id.none_icon://点击图标重新请求数据
                loadData();
                break;
        }

    }
}
