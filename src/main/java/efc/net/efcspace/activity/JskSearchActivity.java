/*
 * Runs a keyword search over a paged list. Pressing the keyboard's search action stores the typed
 * text in name and calls loadData, which replaces records with page 1. The first successful
 * response creates the JskAdapter and only then attaches the refresh and load-more listener, so
 * paging cannot start before one search succeeds. loadMoreData appends later pages to the same
 * records list, sharing page, pageSize and isNoMore with loadData. An empty or missing page sets
 * isNoMore, after which load-more gestures end without a request.
 */
package efc.net.efcspace.activity;

import android.content.Context;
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
import efc.net.efcspace.adapter.JskAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class JskSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;

    private EditText input;
    private TextView cancel;
    private ImageView clear;
    private XRecyclerView xRecyclerView;

    /**
     * Last submitted keyword. Refresh, retry and load-more all reuse it, so editing the box
     * without pressing search does not change what later pages ask for.
     */
    private String name;
    /**
     * Index of the page last requested, starting at 1; loadData resets it and loadMoreData moves
     * it.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set only by loadMoreData and cleared by every loadData, so a new search or refresh allows
     * paging again.
     */
    private boolean isNoMore = false;//是否加载完所有数据

    /**
     * The single list the adapter is built on; it is changed in place with clear and addAll, so
     * the adapter sees new rows after a notify call.
     */
    private ArrayList<Record> records = new ArrayList<>();
    private JskAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpk_search);

        initView();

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
                if (TextUtils.isEmpty(s)) {
                    // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does
                    // not shift while typing.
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    name = input.getText().toString();
                    // An empty keyword does nothing: no request is sent and the keyboard stays
                    // open.
                    if (!TextUtils.isEmpty(name)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }

                        loadData();
                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Called only right after the adapter is created, so pull-to-refresh and load-more exist only
     * after a first successful search.
     */
    private void setxRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {
                    loadMoreData();
                } else {
                    // Even with nothing left to load, loadMoreComplete must be called to end the
                    // footer's loading state.
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadData() {
        // Reset before the request so a new keyword or refresh starts again from the first page
        // with paging enabled.
        page = 1;
        isNoMore = false;

        // Same call as loadMoreData; only the page argument differs.
        MianModel.gttpGetKuBySearchKey(JskSearchActivity.this, page, pageSize, 3, name, new ResultArticleCallback() {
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
                tv_none.setText("加载内容失败了，点击图标重新加载");

                // refreshComplete is needed only once the adapter exists, because the refresh
                // listener is attached only then.
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // With a non-zero status the old rows stay on screen and the empty view is left
                // unchanged.
                if (response.status == 0) {
                    // A success without a list shows no results.
                    records.clear();
                    if (response.data != null && response.data.recordList != null) {
                        records.addAll(response.data.recordList);
                    }

                    if (records.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText("暂时没有内容");
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }

                    // The first success builds the adapter over records; later ones only notify it
                    // and end the refresh gesture.
                    if (adapter == null) {
                        adapter = new JskAdapter(JskSearchActivity.this, records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    private void loadMoreData() {
        // Raised before the request and lowered again if it fails, so the next load-more asks for
        // the same page.
        ++page;
        MianModel.gttpGetKuBySearchKey(JskSearchActivity.this, page, pageSize, 3, name, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the increment so the failed page is requested again.
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    if (response.data != null && response.data.recordList != null) {
                        ArrayList<Record> recordList = (ArrayList<Record>) response.data.recordList;
                        // An empty page marks the end of the results. loadMoreComplete is called
                        // here because the early return skips the call at the bottom.
                        if (recordList.size() == 0) {
                            isNoMore = true;

                            xRecyclerView.loadMoreComplete();
                            return;
                        } else {
                            records.addAll(recordList);

                            if (adapter == null) {
                                adapter = new JskAdapter(JskSearchActivity.this, records);
                                xRecyclerView.setAdapter(adapter);
                                setxRecyclerViewListener();
                            } else {
                                // Notifies only the appended range. For example, 20 rows plus a
                                // page of 20 gives size 40, so the insert starts at 40 - 20 = 20
                                // with count 20.
                                adapter.notifyItemRangeInserted(records.size() - recordList.size(), recordList.size());
                            }
                        }
                    } else {
                        isNoMore = true;

                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                } else {
                    // A non-zero status also undoes the increment, then falls through to
                    // loadMoreComplete.
                    page--;
                }

                // Reached after appending rows or after a non-zero status; the end-of-data
                // branches have already returned.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // Hidden until a load result decides whether to show it.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        // Tapping the empty-view icon retries loadData with the stored keyword, after an error or
        // an empty result.
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);

        input = (EditText) findViewById(R.id.cpk_input);
        cancel = (TextView) findViewById(R.id.cpk_cancel);
        clear = (ImageView) findViewById(R.id.cpk_clear_all);
        xRecyclerView = (XRecyclerView) findViewById(R.id.cpk_search_rc);

        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);

        MyFooterView footerView = new MyFooterView(this);
        // onLoadMoreComplete sets the same text and hides the spinner just as onSetNoMore does.
        // The footer shows that text after every finished load, until the next load resets it.
        xRecyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("正在加载...");
                myFooterView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView myFooterView = (MyFooterView) yourFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cpk_cancel:
                finish();
                break;

            case R.id.cpk_clear_all:
                // Clearing the text fires the watcher, which also hides the clear icon.
                input.setText("");
                break;

            case R.id.none_icon:
                loadData();
                break;

            default:
                break;
        }
    }
}
