/*
 * Shows a paged, pull-to-refresh list of records and lets the user narrow it by a category picked
 * from a drop-down grid. Every load goes through MianModel. A first-page load clears and refills
 * one shared list. A load-more call appends the next page and keeps `page` in step. The flag
 * isLoadTypeData, together with tyepId, decides whether refresh, load-more and retry use the
 * unfiltered request or the filtered one. The category popup is built from a separate request the
 * first time it opens, and is then reused for the life of the activity.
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
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Holds all paging and popup state in fields shared by the network callbacks, which update the
 * views directly.
 */
public class JskActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private AVLoadingIndicatorView avi;
    private XRecyclerView xRecyclerView;
    /**
     * Number of the page most recently requested. It is reset to 1 by a first-page load and raised
     * before each load-more request.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set once a load-more page comes back empty or missing. While set, onLoadMore ends
     * immediately instead of sending a request.
     */
    private boolean isNoMore = false;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private JskAdapter adapter;
    /**
     * The same instance is handed to JskAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current items.
     */
    private ArrayList<Record> list = new ArrayList<>();
    private RelativeLayout back, search;
    private TextView title;
    private LinearLayout ll;
    private ImageView crow;
    /**
     * Screen height in pixels, read once in initView. It is used only to size the category popup.
     */
    private int height;
    /**
     * Tracks whether the popup is showing, so a tap on the category bar can toggle it.
     */
    private boolean isPopShow = false;
    private PopupWindow window;
    private RecyclerView recyclerView;
    private ArrayList<CpTitle> cpTitles;
    private PopJskAdapter popJskAdapter;
    /**
     * Id of the selected category. The value -1 chosen from the popup switches back to the
     * unfiltered list.
     */
    private int tyepId;
    /**
     * When true, refresh, load-more and retry use the filtered requests with tyepId; when false,
     * they use the unfiltered ones.
     */
    private boolean isLoadTypeData = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsk);
        initView();
        loadData();

    }

    /**
     * Loads the first page of the selected category and resets the end-of-data flag. Its callback
     * flow matches loadData.
     */
    private void selectTypeData() {
        page = 1;
        isNoMore = false;
        MianModel.getSelectGYtypeMoreCpk(this, page, pageSize, 3, tyepId, new ResultArticleCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading indicator is shown here and hidden again in onAfter.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request the placeholder shows the error text. refreshComplete is
                // skipped while there is no adapter, because the refresh listener is only attached
                // once the adapter exists.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        if (response.data.recordList != null) {
                            // The list is only cleared when a recordList arrives. If data or
                            // recordList is null, the earlier items stay and only the empty check
                            // below runs.
                            list.clear();
                            list.addAll(response.data.recordList);
                        }
                    }
                    // An empty result shows the placeholder.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The adapter and loading listener are created once, on the first successful
                    // page. Later loads refill the same list instance, so notifyDataSetChanged is
                    // enough.
                    if (adapter == null) {
                        adapter = new JskAdapter(JskActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                        setxRecyclerViewListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();
                    }
                } else {
                    // A non-zero status leaves the list and placeholder untouched and only ends a
                    // pending refresh.
                    if (adapter != null) {
                        xRecyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Loads the unfiltered first page. Same flow as selectTypeData.
     */
    private void loadData() {
        page = 1;
        isNoMore = false;
        MianModel.gttpGetMoreCpk(this, page, pageSize, 3, new ResultArticleCallback() {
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
                if (adapter != null) {
                    xRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    if (response.data != null) {
                        if (response.data.recordList != null) {
                            list.clear();
                            list.addAll(response.data.recordList);
                        }
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    if (adapter == null) {
                        adapter = new JskAdapter(JskActivity.this, list);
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

    /**
     * Attached only after the first successful load. It routes pull-to-refresh and load-more to
     * the filtered or unfiltered requests according to isLoadTypeData.
     */
    private void setxRecyclerViewListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!isLoadTypeData) {
                    loadData();
                } else {
                    selectTypeData();
                }
            }

            @Override
            public void onLoadMore() {
                // After the end has been reached, load-more is ended right away so the footer
                // stops its loading state without a request.
                if (!isNoMore) {
                    if (!isLoadTypeData) {
                        loadMoreData();
                    } else {
                        selectMoreTypeData();
                    }
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void selectMoreTypeData() {
        // The page number is raised before the request and lowered again on error or a non-zero
        // status. Example: page 2 fails, page goes back to 1, and the next load-more asks for page
        // 2 again.
        page++;

        MianModel.getSelectGYtypeMoreCpk(this, page, pageSize, 3, tyepId, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                if (adapter != null) {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // Expects recordList to be an ArrayList at runtime; otherwise this line throws.
                    ArrayList<Record> recordList = response.data == null ? null : (ArrayList<Record>) response.data.recordList;
                    // An empty or missing page marks the end of the data until the next first-page
                    // load.
                    if (recordList == null || recordList.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    } else {
                        list.addAll(recordList);
                        // Load-more normally starts only after an adapter exists; this branch
                        // still creates one if it is missing.
                        if (adapter == null) {
                            adapter = new JskAdapter(JskActivity.this, list);
                            xRecyclerView.setAdapter(adapter);
                        } else {
                            // Only the appended range is announced. Example: the list had 20 items
                            // and this page adds 20, so the size is 40 and the insert starts at 40
                            // - 20 = 20 with a count of 20.
                            adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                        }
                    }
                } else {
                    page--;
                }
                // Ends the footer's loading state both after items are appended and after a
                // non-zero status.
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * The unfiltered counterpart of selectMoreTypeData, with the same page rollback and
     * end-of-data rules.
     */
    private void loadMoreData() {
        page++;
        MianModel.gttpGetMoreCpk(this, page, pageSize, 3, new ResultArticleCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                if (adapter != null) {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    ArrayList<Record> recordList = response.data == null ? null : (ArrayList<Record>) response.data.recordList;
                    if (recordList == null || recordList.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    } else {
                        list.addAll(recordList);
                        if (adapter == null) {
                            adapter = new JskAdapter(JskActivity.this, list);
                            xRecyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyItemRangeInserted(list.size() - recordList.size(), recordList.size());
                        }
                    }
                } else {
                    page--;
                }
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    private void initView() {
        // The display's pixel height is used later to work out how tall the popup can be below the
        // category bar.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // The placeholder starts hidden; each load decides whether to show it with the none text
        // or the error text.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        // Tapping the placeholder icon retries the first-page load, as handled in onClick.
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);
        title = (TextView) findViewById(R.id.jsk_fl);
        back = (RelativeLayout) findViewById(R.id.iv_jsk_back_rl);
        search = (RelativeLayout) findViewById(R.id.iv_jsk_search_rl);
        crow = (ImageView) findViewById(R.id.gylx_jiantou);
        ll = (LinearLayout) findViewById(R.id.ll_gylx);

        xRecyclerView = (XRecyclerView) findViewById(R.id.jsk_xrc);
        // progress indicator styles for refresh and load-more
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        MyFooterView myFooterView = new MyFooterView(this);
        // The custom footer shows a loading text with its spinner while a page loads, and a
        // no-more text without the spinner when loading completes or the list is marked as ending.
        xRecyclerView.setFootView(myFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView myFooterView1 = (MyFooterView) yourFooterView;
                myFooterView1.setMtText("正在加载...");
                myFooterView1.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView myFooterView1 = (MyFooterView) yourFooterView;
                myFooterView1.setMtText("没有更多了");
                myFooterView1.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {
                MyFooterView myFooterView1 = (MyFooterView) yourFooterView;
                myFooterView1.setMtText("没有更多了");
                myFooterView1.hideProcessAvi(true);
            }
        });

        back.setOnClickListener(this);
        search.setOnClickListener(this);
        ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_jsk_back_rl:
                finish();
                break;
            case R.id.iv_jsk_search_rl:
                Intent intent = new Intent(this, JskSearchActivity.class);
                startActivity(intent);
                break;
            // The category bar toggles the popup open and closed.
            case R.id.ll_gylx:

                if (!isPopShow) {
                    showPopView();
                } else {
                    hidePopView();
                }
                break;
            // The retry repeats whichever first-page load matches the current filter mode.
            case R.id.none_icon:
                if (!isLoadTypeData) {
                    loadData();
                }else{
                    selectTypeData();
                }
                break;
        }
    }

    private void showPopView() {
        // Once built, the popup is shown again as it is, without fetching the categories a second
        // time.
        if (window != null) {
            crow.setImageResource(R.drawable.moban_jiantou2);
            window.showAsDropDown(ll, 0, 0);
            isPopShow = true;
            return;
        }
        // The first opening fetches the category list. The bar is disabled while that request
        // runs, so a second tap cannot start another request.
        MianModel.gethttpCpkList(this, 1, 0, new CpTitleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                ll.setEnabled(false);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                ll.setEnabled(true);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure is only logged. window stays null and isPopShow stays false, so the
                // next tap tries the fetch again.
                LogUtils.log("TAG", e.toString());
            }

            @Override
            public void onResponse(ResultCpTitleList response, int id) {
                // With a non-zero status, no popup is built or shown.
                if (response.status == 0) {
                    crow.setImageResource(R.drawable.moban_jiantou2);
                    View view = LayoutInflater.from(JskActivity.this).inflate(R.layout.pop_jsk, null);
                    window = new PopupWindow(view);
                    window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    // The popup fills the space from the bottom of the category bar to the bottom
                    // of the screen. Example: with a screen height of 1920, a bar top at y 300 and
                    // a bar height of 120, the popup is 1920 - 300 - 120 = 1500 pixels tall.
                    int[] location4 = new int[2];
                    ll.getLocationInWindow(location4);
                    int y = location4[1];
                    int height1 = ll.getHeight();
                    window.setHeight(height - y - height1);
                    recyclerView = (RecyclerView) view.findViewById(R.id.pop_jsk_rc);
                    // The categories are laid out in a grid of four columns.
                    recyclerView.setLayoutManager(new GridLayoutManager(JskActivity.this, 4));
                    cpTitles = (ArrayList<CpTitle>) response.data;
                    popJskAdapter = new PopJskAdapter(JskActivity.this, cpTitles);
                    recyclerView.setAdapter(popJskAdapter);
                    popJskAdapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                            // The layout position is used as an index into cpTitles, the same list
                            // that backs the grid.
                            int layoutPosition = viewHolder.getLayoutPosition();
                            CpTitle cpTitle = cpTitles.get(layoutPosition);
                            // The header title becomes the fixed prefix followed by the chosen
                            // category's name.
                            String s = "工艺类型·" + cpTitle.name;
                            title.setText(s);

                            hidePopView();
                            tyepId = cpTitle.id;
                            // Picking the category with id -1 returns to the unfiltered list. Any
                            // other id loads the first filtered page, and later refreshes and
                            // load-more calls stay filtered.
                            if (tyepId == -1) {
                                isLoadTypeData = false;
                                loadData();
                            } else {
                                isLoadTypeData = true;
                                selectTypeData();
                            }
                        }
                    });
                    window.showAsDropDown(ll, 0, 0);
                    isPopShow = true;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup that is still showing is dismissed so that it does not outlive the activity's
        // window.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Resets the arrow icon and isPopShow even when no popup was ever built, so the toggle state
     * stays consistent.
     */
    private void hidePopView() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        crow.setImageResource(R.drawable.moban_jiantou);
        isPopShow = false;
    }
}
