/*
 * Shows a paged list of records (articleType 4) that can be filtered by two category ids chosen
 * from a drop-down popup. onCreate builds the views and calls selectTypeData, which loads page 1
 * into the shared list. Pull-to-refresh reloads page 1, and load-more calls selectTypeMoreData,
 * which appends further pages. Tapping either header bar opens one PopupWindow holding two
 * category grids, fetched once from the server. Picking a category writes its id into typeIds and
 * reloads page 1. The page, isNoMore, typeIds, list, adapter, window and the isPopShow flags are
 * shared state that these callbacks read and change.
 */
package efc.net.efcspace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.JskAdapter;
import efc.net.efcspace.adapter.PopJskAdapter;
import efc.net.efcspace.callback.CpTitleCallback;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.CpTitle;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.ResultCpTitleList;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A single onClick handles the back, search, both header bars and the empty-state icon, which
 * initView registers with this listener.
 */
public class BzkActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Built on the first header tap and set back to null when a category request fails or returns
     * a non-zero status, so the next tap builds it and fetches again.
     */
    private PopupWindow window;
    private RelativeLayout back,search;
    private LinearLayout ll1,ll2;
    private ImageView crow1,crow2,icon_none;
    private TextView tv_bzlx,tv_hyfl,tv_none;
    private LinearLayout ll_none;
    private AVLoadingIndicatorView avi;
    private RecyclerView recyclerView,recyclerView2;
    private XRecyclerView xRecyclerView;
    private JskAdapter adapter;
    private PopJskAdapter popJskAdapter,popJskAdapter2;
    /**
     * cpTitles backs recyclerView (the grid opened from ll1, index 0 of typeIds) and cpTitles2
     * backs recyclerView2 (opened from ll2, index 1).
     */
    private ArrayList<CpTitle> cpTitles,cpTitles2;

    /**
     * One-based page number. selectTypeData resets it to 1, and selectTypeMoreData moves it
     * forward, stepping back on failure.
     */
    private int page=1;
    private int pageSize=20;
    /**
     * Slot 0 holds the ll1 category id and slot 1 the ll2 category id. A value of -1 means no
     * filter, so {5,-1} sends only categoryId2=5.
     */
    private int[] typeIds={-1,-1};
    /**
     * Set when a load-more page comes back empty. It is cleared only by a fresh page-1 query.
     */
    private boolean isNoMore=false;
    /**
     * These flags record which grid the popup is showing. Both are false while it is hidden, and
     * hidePopView clears them.
     */
    private boolean isPopShow1=false;
    private boolean isPopShow2=false;
    private boolean isLoadTypeData=false;
    private int select;//1代表点击行业分类，2代表点击标准类型

    /**
     * The same instance is handed to JskAdapter. Refresh clears and refills it, and load-more
     * appends to it, so the adapter never needs a new list.
     */
    private ArrayList<Record> list=new ArrayList<Record>();

    /**
     * Screen height in pixels, used by showPopView to size the popup so it reaches the bottom of
     * the screen.
     */
    private int height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before the first query, because the query callbacks touch avi, ll_none
        // and xRecyclerView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzk);
        initView();
        selectTypeData(typeIds);
    }

    /**
     * Called only where the adapter is first created, so pull-to-refresh and load-more do nothing
     * until a first page has loaded.
     */
    private void setxRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                selectTypeData(typeIds);
            }
            @Override
            public void onLoadMore() {
                // After an empty page, load-more sends no request and only closes the footer.
                if(!isNoMore){
                    selectTypeMoreData(typeIds);
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void initView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Read once here, so the popup height is based on the height at creation time.
        height=outMetrics.heightPixels;

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // The empty-state block stays hidden until a load fails or returns no rows.
        ll_none.setVisibility(View.GONE);
        icon_none= (ImageView) findViewById(R.id.none_icon);
        icon_none.setOnClickListener(this);
        tv_none= (TextView) findViewById(R.id.none_text);

        back= (RelativeLayout) findViewById(R.id.iv_bzk_back_rl);
        search= (RelativeLayout) findViewById(R.id.iv_bzk_search_rl);
        crow1= (ImageView) findViewById(R.id.hyfl_jiantou);
        crow2= (ImageView) findViewById(R.id.bzlx_jiantou);
        ll1= (LinearLayout) findViewById(R.id.ll_hyfl);
        ll2= (LinearLayout) findViewById(R.id.ll_bzlx);
        tv_bzlx= (TextView) findViewById(R.id.tv_bzlex);
        tv_hyfl= (TextView) findViewById(R.id.tv_hyfl);

        xRecyclerView = (XRecyclerView) findViewById(R.id.bzk_xrc);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView myFooterView=new MyFooterView(this);
        // Both completion callbacks and onSetNoMore show the same end text and hide the spinner,
        // so the footer shows the end message after every finished load-more, not only at the real
        // end.
        xRecyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                ((MyFooterView)yourFooterView).setMtText("正在加载...");
                ((MyFooterView)yourFooterView).hideProcessAvi(false);
            }
            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                ((MyFooterView)yourFooterView).setMtText("没有更多了");
                ((MyFooterView)yourFooterView).hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                ((MyFooterView)yourFooterView).setMtText("没有更多了");
                ((MyFooterView)yourFooterView).hideProcessAvi(true);
            }
        });

        back.setOnClickListener(this);
        search.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bzk_back_rl:
                finish();
                break;
            case R.id.iv_bzk_search_rl:
                Intent intent=new Intent(this,BzkSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_hyfl:
                // Tapping the bar whose grid is already open closes the popup. Tapping the other
                // bar keeps it open and switches grids through showPopView.
                if(isPopShow1 && !isPopShow2){
                    hidePopView();
                    return;
                }
                select=1;
                showPopView(1);
                break;
            case R.id.ll_bzlx:
                if(isPopShow2 && !isPopShow1){
                    hidePopView();
                    return;
                }
                select=2;
                showPopView(2);
                break;
            // Retries page 1 with the current filters after a failed or empty load.
            case R.id.none_icon:
                selectTypeData(typeIds);
                break;
        }
    }

    /**
     * 显示popupwindow
     * @param flag typetitle类型，1为行业分类
     */
    private void showPopView(final int flag) {
        // The tapped bar gets the second arrow image and the other bar gets the first, and
        // hidePopView restores both to the first.
        switch (flag) {
            case 1:
                crow1.setImageResource(R.drawable.moban_jiantou2);
                crow2.setImageResource(R.drawable.moban_jiantou);
                break;
            case 2:
                crow1.setImageResource(R.drawable.moban_jiantou);
                crow2.setImageResource(R.drawable.moban_jiantou2);
                break;
        }
        // Only the first tap, or the first after a failed fetch, builds the window and sends the
        // two category requests. Later taps reuse everything.
        if(window == null){
            final View v= LayoutInflater.from(this).inflate(R.layout.pop_jsk,null);
            if (window == null) {
                window = new PopupWindow(v);
                window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

                // The height is the space below ll1. For example, a screen 1920 tall, ll1 at
                // window y=300 and 120 high gives 1920-300-120=1500.
                int[] location=new int[2];
                ll1.getLocationInWindow(location);
                int y=location[1];
                int ll_height = ll1.getHeight();
                int v_height=height-y-ll_height;
                window.setHeight(v_height);
                recyclerView = (RecyclerView) v.findViewById(R.id.pop_jsk_rc2);
                recyclerView2= (RecyclerView) v.findViewById(R.id.pop_jsk_rc);
                // Both grids use four columns. Only the grid matching the tapped bar is made
                // visible.
                recyclerView.setLayoutManager(new GridLayoutManager(this,4));
                recyclerView2.setLayoutManager(new GridLayoutManager(this,4));
                if(flag==1){
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView2.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.VISIBLE);
                }
            }
            // Request type 2 fills recyclerView (the ll1 grid) and type 3 fills recyclerView2 (the
            // ll2 grid). Each request disables both bars from start to finish.
            MianModel.gethttpCpkList(this, 2, 0, new CpTitleCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    ll1.setEnabled(false);
                    ll2.setEnabled(false);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    ll1.setEnabled(true);
                    ll2.setEnabled(true);
                }

                // On failure the popup is hidden and window dropped, so the next tap builds it and
                // requests both lists again.
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.log("e", e.toString());
                    hidePopView();
                    window=null;
                }

                @Override
                public void onResponse(ResultCpTitleList response, int id) {
                    // Status 0 is success. Any other status drops window without showing it.
                    if(response.status==0){
                        cpTitles=(ArrayList<CpTitle>) response.data;
                        popJskAdapter=new PopJskAdapter(BzkActivity.this,cpTitles);
                        recyclerView.setAdapter(popJskAdapter);
                        popJskAdapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder) {
                                // The layout position indexes straight into cpTitles, so the
                                // adapter must show the list in its own order with no extra rows.
                                int position = holder.getLayoutPosition();
                                CpTitle cpTitle = cpTitles.get(position);
                                hidePopView();
                                // Position 0 restores the bar's default title instead of the item
                                // name, but its id is still stored as the filter.
                                if (position == 0) {
                                    tv_hyfl.setText("行业分类");
                                } else {
                                    tv_hyfl.setText(cpTitle.name);
                                }
                                // The chosen id replaces slot 0 while slot 1 keeps its value, and
                                // page 1 is queried with both.
                                typeIds[0]=cpTitle.id;
                                selectTypeData(typeIds);
                            }
                        });
                        if(window==null){
                            // The other list failed and dropped the popup; the next tap builds it again.
                            return;
                        }
                        // Whichever of the two responses arrives first shows the popup. The later
                        // one finds it already showing and only updates the flags.
                        if(!window.isShowing()){
                            window.showAsDropDown(ll1, 0, 0);
                        }
                        // The flags follow the flag of the tap that built the popup, whichever
                        // request answers.
                        if (flag == 1) {
                            isPopShow1 = true;
                            isPopShow2 = false;
                        } else if(flag==2){
                            isPopShow1 = false;
                            isPopShow2 = true;
                        }
                    } else {
                        window=null;
                    }
                }
            });
            // Fills the ll2 grid. Apart from its list, this mirrors the ll1 request above,
            // including the shared window handling.
            MianModel.gethttpCpkList(this, 3, 0, new CpTitleCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    ll1.setEnabled(false);
                    ll2.setEnabled(false);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    ll1.setEnabled(true);
                    ll2.setEnabled(true);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.log("e", e.toString());
                    hidePopView();
                    window=null;
                }

                @Override
                public void onResponse(ResultCpTitleList response, int id) {
                    if(response.status==0){
                        cpTitles2=(ArrayList<CpTitle>) response.data;
                        popJskAdapter2=new PopJskAdapter(BzkActivity.this,cpTitles2);
                        recyclerView2.setAdapter(popJskAdapter2);
                        popJskAdapter2.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder) {
                                int position = holder.getLayoutPosition();
                                // Reads from cpTitles2, so positions in recyclerView2 map to that
                                // list.
                                CpTitle cpTitle = cpTitles2.get(position);
                                hidePopView();
                                if (position == 0) {
                                    tv_bzlx.setText("标准类型");
                                } else {
                                    tv_bzlx.setText(cpTitle.name);
                                }
                                // Changes only slot 1, so an ll1 filter already chosen stays in
                                // force.
                                typeIds[1]=cpTitle.id;
                                selectTypeData(typeIds);
                            }
                        });
                        // A failed or unsuccessful first request may already have set window to
                        // null, so there is nothing to show.
                        if(window==null){
                            return;
                        }
                        if(!window.isShowing()){
                            window.showAsDropDown(ll1, 0, 0);
                        }
                        if (flag == 1) {
                            isPopShow1 = true;
                            isPopShow2 = false;
                        } else if(flag==2){
                            isPopShow1 = false;
                            isPopShow2 = true;
                        }
                    } else {
                        window=null;
                    }
                }
            });
        } else {
            // Reused popup: it is shown again and the flags and visible grid switch to the tapped
            // bar without any network call.
            window.showAsDropDown(ll1, 0, 0);
            if(flag == 1) {
                isPopShow1 = true;
                isPopShow2 = false;
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.GONE);
            } else if(flag == 2) {
                isPopShow1 = false;
                isPopShow2 = true;
                recyclerView2.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the next page with the same parameters as selectTypeData except pageNum, and appends
     * the rows to list.
     */
    private void selectTypeMoreData(int[] typeIds) {
        // The page number is advanced before the request is sent and stepped back if it fails.
        page++;
        Map<String ,String> params=new HashMap<String, String>();
        params.put("userCode", SharedPreferencesUtils.getUserCode(this));
        params.put("pageNum",String.valueOf(page));
        params.put("pageSize",String.valueOf(pageSize));
        params.put("articleType","4");
        // Both -1 sends no category key. Otherwise only the slots that are set add categoryId2 or
        // categoryId3.
        if(typeIds[0]==-1 && typeIds[1]==-1){
        } else if(typeIds[0] != -1 && typeIds[1] == -1) {
            params.put("categoryId2", String.valueOf(typeIds[0]));
        } else if(typeIds[0] == -1 && typeIds[1] != -1){
            params.put("categoryId3", String.valueOf(typeIds[1]));
        } else{
            params.put("categoryId2", String.valueOf(typeIds[0]));
            params.put("categoryId3", String.valueOf(typeIds[1]));
        }
        MianModel.gttpGetMoreCpk(this, params, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("e", e.toString());
                // Undoes the earlier increment, so the next load-more asks for the same page
                // again.
                page--;
                // The footer is closed only when an adapter exists, that is, once a first page has
                // loaded.
                if(adapter!=null){
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if(response.status==0){
                    ArrayList<Record> recordList = response.data == null ? null : (ArrayList<Record>) response.data.recordList;
                    // An empty or missing page marks the end. After that, onLoadMore only closes
                    // the footer until a fresh query resets isNoMore.
                    if(recordList==null||recordList.size()==0){
                        isNoMore=true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    // Appended after the existing rows, so earlier positions stay unchanged.
                    list.addAll(recordList);
                    if(adapter==null){
                        adapter=new JskAdapter(BzkActivity.this,list);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        // The new rows start at the old size. For example, with 40 rows after
                        // adding 20, rows 20 to 39 are inserted.
                        adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                    }
                } else {
                    // A non-zero status also rolls back the page number. The footer is still
                    // closed below.
                    page--;
                }
                // Closes the footer after any status-0 append or non-zero status. The empty-page
                // case has already returned above.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 查询数据
     * @param typeIds 0，代表行业分类关键字， 1，代表标准类型关键字
     */
    private void selectTypeData(int[] typeIds) {
        // Every new query starts from page 1 and allows load-more again, whatever the earlier page
        // count was.
        page=1;
        isNoMore=false;
        Map<String ,String> params=new HashMap<String, String>();
        params.put("userCode", SharedPreferencesUtils.getUserCode(this));
        params.put("pageNum",String.valueOf(page));
        params.put("pageSize",String.valueOf(pageSize));
        params.put("articleType","4");
        // Same filter mapping as selectTypeMoreData: -1 in a slot leaves out that slot's key.
        if(typeIds[0]==-1 && typeIds[1]==-1){
        } else if(typeIds[0] != -1 && typeIds[1] == -1) {
            params.put("categoryId2", String.valueOf(typeIds[0]));
        } else if(typeIds[0] == -1 && typeIds[1] != -1){
            params.put("categoryId3", String.valueOf(typeIds[1]));
        } else{
            params.put("categoryId2", String.valueOf(typeIds[0]));
            params.put("categoryId3", String.valueOf(typeIds[1]));
        }
        MianModel.gttpGetMoreCpk(this, params, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The centre spinner is shown only for page-1 loads. Load-more relies on the
                // footer instead.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("TAG", e.toString());
                // A failed page-1 load shows the retry prompt, whose icon triggers selectTypeData
                // again through onClick.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText("加载内容失败了，点击图标重新加载");
                if(adapter!=null){
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if(response.status==0){
                    // The list is replaced only when data and recordList are present. Otherwise
                    // the earlier rows stay and the empty check below sees them.
                    if(response.data!=null&&response.data.recordList!=null){
                        list.clear();
                        list.addAll(response.data.recordList);
                    }

                    // Zero rows after a successful reply shows the empty message. Any rows hide
                    // the block again.
                    if(list.size()==0){
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText("暂时没有内容");
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first successful load creates the adapter and registers the refresh and
                    // load-more listeners. Later loads only notify and end the pull-to-refresh.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    } else {
                        adapter=new JskAdapter(BzkActivity.this,list);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    }
                }else{
                    // Non-zero status leaves the list and empty state as they were and only ends
                    // the refresh when an adapter exists.
                    if(adapter != null){
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });

    }

    /**
     * 隐藏popwindow
     */
    private void hidePopView() {
        // Resets both flags and arrows even when window is null, as the category error paths rely
        // on before clearing window.
        isPopShow1 = false;
        isPopShow2 = false;
        crow1.setImageResource(R.drawable.moban_jiantou);
        crow2.setImageResource(R.drawable.moban_jiantou);
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed while the activity is being destroyed, so it does not outlive the
        // activity's window.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

}
