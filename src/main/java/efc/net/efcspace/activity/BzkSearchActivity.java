/*
 * Runs a keyword search over a paged list of records and shows the results in a list that supports
 * pull-to-refresh and load-more. The keyboard's search action captures the keyword and calls
 * loadData. loadData resets to page 1 and refills the shared records list. loadMoreData appends
 * later pages to that same list. The adapter and the refresh/load-more listener are created only
 * by the first successful response, so pull gestures do nothing before a search has succeeded.
 * isNoMore is set when a page comes back empty, and only a new first-page load clears it. A failed
 * first-page load shows the empty panel, and tapping its icon retries.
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

public class BzkSearchActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private ImageView clear,icon_none;
    private TextView cancel,tv_none;
    private EditText input;
    private AVLoadingIndicatorView avi;
    private XRecyclerView xRecyclerView;
    private JskAdapter adapter;
    /**
     * The adapter is built on this same instance. Results are therefore cleared and added in
     * place, and the field is never reassigned.
     */
    private ArrayList<Record> records = new ArrayList<>();
    private LinearLayout ll_none;
    /**
     * Keyword taken from the input at the moment of the search action. Refresh, load-more and the
     * retry icon all reuse it, so later edits to the text have no effect until the next search
     * action.
     */
    private String name;
    /**
     * 1-based page index. loadData sets it to 1, and loadMoreData moves it forward by one or rolls
     * it back on failure.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Once true, onLoadMore closes the footer without sending a request, until loadData resets it.
     */
    private boolean isNoMore = false;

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
        // Only the clear button depends on the text: it is hidden while the field is empty and
        // shown otherwise.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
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
                // Only the search action starts a query, and empty text is ignored. Returning
                // false leaves the action unconsumed, so the IME's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    name = input.getText().toString();
                    if(!TextUtils.isEmpty(name)){
                        InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        loadData();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hooks pull-to-refresh and load-more to the two loaders. It is called only at the point where
     * the adapter is first created, so the listener is attached once.
     */
    private void setxRecyclerViewListener(){
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // When the last page has been reached, the footer is simply completed so the list
                // stops showing its loading state.
                if(!isNoMore){
                    loadMoreData();
                }else{
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }
    /**
     * Starts a fresh search: the page is reset and end-of-list detection is cleared before the
     * first page is requested. The same path serves the initial search, pull-to-refresh and the
     * retry icon.
     */
    private void loadData() {
        page = 1;
        isNoMore = false;
        MianModel.gttpGetKuBySearchKey(this, page, pageSize, 4, name, new ResultArticleCallback() {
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
                // A failed first page shows the failure panel. The previous records stay in the
                // list underneath it.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText("加载内容失败了，点击图标重新加载");
                // refreshComplete is only needed when a refresh listener can exist, which is once
                // the adapter has been created.
                if(adapter!=null){
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // Status 0 means success. Any other status keeps the current list unchanged and
                // only ends a running refresh.
                if (response.status == 0) {
                    // A missing data or record list shows no results.
                    records.clear();
                    if(response.data!=null&&response.data.recordList!=null){
                        records.addAll(response.data.recordList);
                    }
                    // The empty panel is shown or hidden on every successful first page, so a
                    // search that finds nothing replaces the earlier results with the "no content"
                    // message.
                    if(records.size()==0){
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText("暂时没有内容");
                    }else{
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful response creates the adapter and attaches the loading
                    // listener. Later responses only notify the adapter and close the refresh
                    // indicator.
                    if(adapter==null){
                        adapter = new JskAdapter(BzkSearchActivity.this,records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    }else{
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                }else{
                    if(adapter!=null){
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }
    private void loadMoreData() {
        // Incremented before the request, so the first load-more asks for page 2; stepped back if
        // the request fails.
        page++;
        MianModel.gttpGetKuBySearchKey(this, page, pageSize, 4, name, new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if(response.status==0){
                    // A missing data object or record list on a later page is treated as the end
                    // of the results.
                    if(response.data==null||response.data.recordList==null){
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    // This local list shadows the field, so the field is reached through
                    // BzkSearchActivity.this below. The cast requires the server's list to be an
                    // ArrayList.
                    ArrayList<Record> records = (ArrayList<Record>) response.data.recordList;
                    if(records.size()==0){
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    // New rows are appended to the list the adapter already holds.
                    BzkSearchActivity.this.records.addAll(records);
                    if(adapter==null){
                        adapter = new JskAdapter(BzkSearchActivity.this,BzkSearchActivity.this.records);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    }else{
                        // Notifies only the appended range. For example, if the list grew from 20
                        // to 40 rows, this reports 20 items inserted starting at position 20.
                        adapter.notifyItemRangeInserted(BzkSearchActivity.this.records.size()-records.size(),records.size());
                    }
                }else{
                    // A non-zero status undoes the page step, so the next load-more asks for the
                    // same page again. Both outcomes fall through to close the footer.
                    page--;
                }
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Looks up the views and sets up the list and its footer. The empty panel starts hidden, and
     * its icon is wired to onClick as a retry button.
     */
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
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView footerView = new MyFooterView(this);
        // The footer shows a loading text with its indicator while a page is being fetched. Both
        // completion callbacks show the "no more" text and hide the indicator.
        xRecyclerView.setFootView(footerView, new CustomFooterViewCallBack() {

            @Override
            public void onLoadingMore(View footView) {
                MyFooterView view = (MyFooterView) footView;
                view.setMtText("正在加载...");
                view.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View footView) {
                MyFooterView view = (MyFooterView) footView;
                view.setMtText("没有更多了");
                view.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View footView, boolean isNoMore) {
                MyFooterView view = (MyFooterView) footView;
                view.setMtText("没有更多了");
                view.hideProcessAvi(true);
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
