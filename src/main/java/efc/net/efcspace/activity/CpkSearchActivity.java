/*
 * Runs a keyword search and shows the matching records in a three-column grid with pull-to-refresh
 * and paged loading. Pressing the keyboard's search key stores the text in name and calls
 * loadData, which resets to page 1 and refills records, while loadMoreData appends the next page
 * to that same list. The adapter is created on the first successful response and shares the
 * records list, and the refresh and load-more listeners are attached only at that point. A panel
 * with a clickable icon appears on failure or an empty result, and tapping the icon runs the last
 * search again.
 */
package efc.net.efcspace.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import efc.net.efcspace.adapter.CpkSearchAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class CpkSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private EditText input;
    private TextView cancel;
    private ImageView clear;
    private XRecyclerView xRecyclerView;
    private CpkSearchAdapter adapter;
    /**
     * Number of the last page requested, starting at 1; loadData resets it and loadMoreData moves
     * it up or back by one.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set when a load-more response has no data or an empty page; each fresh search clears it so
     * paging can start again.
     */
    private boolean isNoMore = false;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place and never
     * replaced.
     */
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * Keyword of the current search, reused by refresh, load more and the retry icon.
     */
    private String name;
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;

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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text; INVISIBLE keeps its space in
                // the layout.
                if (TextUtils.isEmpty(s)) {
                    clear.setVisibility(View.INVISIBLE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, and an empty input is ignored with the
                // keyboard left open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    name = input.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        InputMethodManager imm = (InputMethodManager) CpkSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                        loadData();
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Called only from the branch that first creates the adapter, so refresh and load-more
     * gestures have no listener before the first successful search.
     */
    private void setxRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, a load-more gesture only ends the footer's loading
                // state and sends no request.
                if (!isNoMore) {
                    loadMoreData();
                }else{
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void loadData() {
        page = 1;
        isNoMore = false;
        MianModel.gttpGetKuBySearchKey(this, page, pageSize, 2, name, new ResultArticleCallback() {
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
                // The panel offers a retry through its icon; refreshComplete is called only when
                // the adapter exists, since the refresh listener is attached only then.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText("加载内容失败了，点击图标重新加载");
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // A non-zero status leaves the current list and panel as they are and only ends
                // any running refresh.
                if (response.status == 0) {
                    // With null data or recordList, no results are shown. The empty panel below is
                    // decided by their size.
                    records.clear();
                    if (response.data != null && response.data.recordList != null) {
                        records.addAll(response.data.recordList);
                    }
                    if (records.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText("暂时没有内容");
                    }else{
                        ll_none.setVisibility(View.GONE);
                    }

                    // The first success creates the adapter and attaches the listeners; later
                    // searches and refreshes reuse it and only signal the change.
                    if (adapter == null) {
                        adapter = new CpkSearchAdapter(CpkSearchActivity.this, records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                }else{
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    private void loadMoreData() {
        // page advances before the request is sent and steps back if it fails.
        page++;
        MianModel.gttpGetKuBySearchKey(this, page, pageSize, 2, name, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // A missing page is treated like an empty one: paging stops until a new search
                    // resets isNoMore.
                    if (response.data == null || response.data.recordList == null) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Record> articles = (ArrayList<Record>) response.data.recordList;
                    if (articles.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    // Appending in place keeps the adapter's list and this one the same object.
                    records.addAll(articles);

                    if (adapter == null) {
                        adapter = new CpkSearchAdapter(CpkSearchActivity.this, records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        // The new items start where the old list ended: with 20 records held and
                        // 20 more added, positions 20 to 39 are reported as inserted.
                        adapter.notifyItemRangeInserted(records.size() - articles.size(), articles.size());
                    }
                } else {
                    // Stepping back on a non-zero status makes the next load more request the same
                    // page again.
                    page--;
                }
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

        input = (EditText) findViewById(R.id.cpk_input);
        cancel = (TextView) findViewById(R.id.cpk_cancel);
        clear = (ImageView) findViewById(R.id.cpk_clear_all);
        xRecyclerView = (XRecyclerView) findViewById(R.id.cpk_search_rc);
        // Three items per row.
        xRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFooterView = new MyFooterView(this);
        // While a page loads, the footer shows a loading text with its spinner; when loading
        // completes or no more data is set, it shows the end text with the spinner hidden.
        xRecyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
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
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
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
                this.finish();
                break;
            case R.id.cpk_clear_all:
                // Emptying the text also hides the clear button through the text watcher.
                input.setText("");
                break;
            case R.id.none_icon:
                // A retry reuses the stored name, not the current input text.
                loadData();
                break;
            default:
                break;
        }
    }
}
