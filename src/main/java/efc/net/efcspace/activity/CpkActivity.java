/*
 * Shows a paged three-column grid of records fetched through MianModel, filtered by a category
 * chosen in a three-level dropdown popup. onCreate builds the views and requests page 1 with every
 * entry of ids at -1, which sends no category keys. The refresh and load-more listener is attached
 * only when the first successful page creates the adapter; refresh reloads page 1 into the shared
 * list, and load-more advances page and appends to it. The popup is built on the first tap of the
 * category bar once the top-level list arrives, and is reused after that. Picks at levels one and
 * two fill ids and load the next level's list; only a level-3 pick closes the popup and reloads
 * the grid.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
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
import efc.net.efcspace.adapter.CpkAdapter;
import efc.net.efcspace.adapter.PopAdapter;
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

public class CpkActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private AVLoadingIndicatorView avi;
    private RelativeLayout back, search;
    private XRecyclerView xRecyclerView;
    private TextView title;
    /**
     * The one list object the adapter is built from: a first-page load clears and refills it in
     * place, and load-more appends to it, so it is never replaced.
     */
    private ArrayList<Record> list;
    private CpkAdapter adapter;
    /**
     * One-based page number sent as pageNum: selectTypeData resets it to 1 and selectTypeMoreData
     * moves it forward.
     */
    private int page = 1;
    private int pageSize = 24;
    /**
     * Set when a load-more page comes back empty and cleared by selectTypeData.
     */
    private boolean isNoMore = false;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private LinearLayout ll_cpfl;
    private ImageView crow;
    /**
     * Whether the category popup is showing; a tap on the bar reads it to choose between showing
     * and hiding.
     */
    private boolean isPopShow = false;
    private PopupWindow window;
    private ArrayList<CpTitle> cpTitles1, cpTitles2, cpTitles3;
    private RecyclerView recyclerView1, recyclerView2, recyclerView3;
    /**
     * Positions of the picked item in each level's list. Later click handlers index cpTitles1 and
     * cpTitles2 with pos and pos2 to build the title, so these must still match the current lists.
     */
    private int pos;
    private int pos2;
    private int pos3;
    private PopAdapter adapter1, adapter2, adapter3;
    /**
     * Id of the last level-3 item picked; the same value is stored in ids[2].
     */
    private int typeId;
    private boolean isLoadTypeData = false;
    /**
     * Chosen category id per level, with -1 meaning none. Both request builders map it the same
     * way: {5,-1,-1} sends categoryId0=5 and levelType=1, {5,8,-1} sends 8 and 2, {5,8,3} sends 3
     * and 3. A -1 first entry, or a pattern such as {5,-1,3}, sends no category keys.
     */
    private int[] ids = {-1, -1, -1};
    /**
     * Screen height in pixels, read once in initView; initPopView sizes the popup from it.
     */
    private int height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fccpk);
        // Created before the first request so that the response has a list to fill.
        list = new ArrayList<>();

        initView();
        selectTypeData(ids);
    }

    private void initView() {
        // Reads the default display's metrics to get the pixel height used to size the popup
        // later.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        height = dm.heightPixels;


        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        // The empty/error view starts hidden; selectTypeData shows it on a failed request or when
        // the list is empty.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) findViewById(R.id.none_icon);
        // Tapping the empty/error icon retries the first-page load with the current ids.
        icon_none.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.none_text);
        title = (TextView) findViewById(R.id.tv_fl);

        back = (RelativeLayout) findViewById(R.id.iv_cpk_back_rl);
        search = (RelativeLayout) findViewById(R.id.iv_cpk_search_rl);
        xRecyclerView = (XRecyclerView) findViewById(R.id.cpk_xrc);
        ll_cpfl = (LinearLayout) findViewById(R.id.ll_cpfl);
        crow = (ImageView) findViewById(R.id.fcfl_jiantou);

        // Three columns per row, so one page of 24 records fills eight rows.
        xRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView footerView = new MyFooterView(this);
        // Custom footer. While loading more, its callbacks show progress and a loading text; on
        // completion or when no more data remains, they hide the progress and show an end text.
        xRecyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View loadingMoreFooterView) {
                MyFooterView myFooterView = (MyFooterView) loadingMoreFooterView;
                myFooterView.setMtText("正在加载...");
                myFooterView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View loadingMoreFooterView) {
                MyFooterView myFooterView = (MyFooterView) loadingMoreFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View noMoreFooterView, boolean isNoMore) {
                MyFooterView myFooterView = (MyFooterView) noMoreFooterView;
                myFooterView.setMtText("没有更多了");
                myFooterView.hideProcessAvi(true);
            }


        });
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        ll_cpfl.setOnClickListener(this);
    }

    /**
     * Runs once, from the first successful first-page response, at the point where the adapter is
     * created. Refresh and load-more therefore exist only when there is an adapter to update.
     */
    private void addListener() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page 1 with whatever selection ids holds now.
                selectTypeData(ids);
            }

            @Override
            public void onLoadMore() {
                if (!isNoMore) {
                    selectTypeMoreData(typeId);
                } else {
                    xRecyclerView.loadMoreComplete();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup if it is still showing while the activity is being destroyed.
        if (window != null && window.isShowing())
            window.dismiss();
    }

    /**
     * Fetches the next page for the current filter and appends it to list.
     */
    private void selectTypeMoreData(final int typeId) {
        // The page number is advanced before the request is sent and stepped back if it fails.
        // selectTypeData is what resets it to 1.
        page++;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userCode", SharedPreferencesUtils.getUserCode(this));
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("articleType", "2");
        // Must match the mapping in selectTypeData; otherwise the appended pages would come from a
        // different filter than page 1.
        if (ids[0] != -1) {
            if (ids[0] != -1 && ids[1] != -1 && ids[2] == -1) {
                map.put("categoryId0", String.valueOf(ids[1]));
                map.put("levelType", "2");
            } else if (ids[0] != -1 && ids[1] != -1 && ids[2] != -1) {
                map.put("categoryId0", String.valueOf(ids[2]));
                map.put("levelType", "3");
            } else if (ids[0] != -1 && ids[1] == -1 && ids[2] == -1) {
                map.put("categoryId0", String.valueOf(ids[0]));
                map.put("levelType", "1");
            }
        }

        MianModel.gttpGetMoreCpk(CpkActivity.this, map, new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Steps page back so the next load-more asks for the same page again.
                page--;
                if (adapter != null)
                    xRecyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // A missing data field or record list is handled like an empty page.
                    ArrayList<Record> ps = response.data == null ? null : (ArrayList<Record>) response.data.recordList;

                    // An empty or missing page sets isNoMore. From then on onLoadMore only closes the footer
                    // and sends no request, until selectTypeData clears the flag.
                    if (ps == null || ps.size() == 0) {
                        isNoMore = true;
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(ps);
                    if (adapter == null) {
                        adapter = new CpkAdapter(CpkActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                    } else {
                        // The new rows sit at the end of list. For example, with 24 rows shown and
                        // 24 arriving, list grows to 48 and the insert is reported at position 24
                        // with a count of 24.
                        adapter.notifyItemRangeInserted(list.size() - ps.size(), ps.size());
                    }

                } else {
                    // A non-zero status also steps page back, so a retry asks for the same page.
                    page--;
                }
                // Closes the footer after both a successful append and a non-zero status.
                xRecyclerView.loadMoreComplete();
            }
        });
    }


    /**
     * Loads the first page for the selected category ids.
     */

    private void selectTypeData(int[] ids) {
        LogUtils.log("ids", "1:" + ids[0] + ",2:" + ids[1] + ",3:" + ids[2]);
        // Resetting page means the next load-more asks for page 2 again, and clearing isNoMore
        // lets load-more send requests again after the filter changes.
        page = 1;
        isNoMore = false;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userCode", SharedPreferencesUtils.getUserCode(this));
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("articleType", "2");
        if (ids[0] != -1) {
            if (ids[0] != -1 && ids[1] != -1 && ids[2] == -1) {
                map.put("categoryId0", String.valueOf(ids[1]));
                map.put("levelType", "2");
            } else if (ids[0] != -1 && ids[1] != -1 && ids[2] != -1) {
                map.put("categoryId0", String.valueOf(ids[2]));
                map.put("levelType", "3");
            } else if (ids[0] != -1 && ids[1] == -1 && ids[2] == -1) {
                map.put("categoryId0", String.valueOf(ids[0]));
                map.put("levelType", "1");
            }
        }
        MianModel.gttpGetMoreCpk(CpkActivity.this, map, new ResultArticleCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading indicator is shown only for first-page loads; load-more relies on
                // the footer instead.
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
                e.printStackTrace();
                // On error the empty view shows the error text over the grid, and the records
                // already in list stay.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                // The adapter and the refresh listener are created together, so with no adapter
                // there is no refresh to close.
                if (adapter != null)
                    xRecyclerView.refreshComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    // A null data field or record list leaves the previous list in place. The
                    // empty view below then reflects whatever was already shown.
                    if (response.data != null && response.data.recordList != null) {
                        // Cleared and refilled in place, not replaced, because the adapter was
                        // built from this list object.
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success builds the adapter and only then wires refresh and
                    // load-more, so addListener runs a single time. No refreshComplete is called
                    // there because that first load was not a pull-to-refresh.
                    if (adapter == null) {
                        adapter = new CpkAdapter(CpkActivity.this, list);
                        xRecyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        xRecyclerView.refreshComplete();

                    }

                } else {
                    // A non-zero status keeps the current grid and only closes a running refresh.
                    if (adapter != null)
                        xRecyclerView.refreshComplete();
                }


            }
        });
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.iv_cpk_back_rl:
                finish();
                break;
            case R.id.iv_cpk_search_rl:
                intent = new Intent(this, CpkSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.none_icon:
                // Retry from the empty/error view uses the current selection.
                selectTypeData(ids);
                break;
            case R.id.ll_cpfl:
                // The bar toggles the popup, using isPopShow to decide which way.
                if (!isPopShow) {
                    showPopView();
                } else {
                    hidePopView();
                }
                break;
        }
    }

    private void hidePopView() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        // Puts back the arrow image for the closed state.
        crow.setImageResource(R.drawable.moban_jiantou);
        isPopShow = false;
    }

    private void showPopView() {
        // Once built, the popup is only shown again. Its lists and the previous selection stay as
        // they were, and only the first build fetches the top level.
        if (window != null) {
            window.showAsDropDown(ll_cpfl, 0, 0);
            isPopShow = true;
            crow.setImageResource(R.drawable.moban_jiantou2);

            return;
        }
        MianModel.gethttpCpkList(CpkActivity.this, 0, 0, new CpTitleCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The bar is disabled while the top-level request runs, so repeated taps cannot
                // start more fetches and build more popups.
                ll_cpfl.setEnabled(false);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                ll_cpfl.setEnabled(true);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure window stays null and isPopShow stays false, so the next tap on the
                // bar repeats the fetch.
                LogUtils.log("TAG", e.toString());

            }

            @Override
            public void onResponse(ResultCpTitleList response, int id) {
                if (response.status == 0) {
                    crow.setImageResource(R.drawable.moban_jiantou2);
                    // Must run before the adapters are set, because it creates window and the
                    // three RecyclerViews that the next lines use.
                    initPopView();

                    // Replaces the empty list that initPopView just created with the response
                    // data.
                    cpTitles1 = (ArrayList<CpTitle>) response.data;
                    adapter1 = new PopAdapter(CpkActivity.this, cpTitles1, 1);
                    recyclerView1.setAdapter(adapter1);
                    // With a non-empty top level, the item at index 1 (the first after "全部") is
                    // preselected and its level-2 list is loaded at once.
                    if (cpTitles1.size() > 1) {
                        pos = 1;
                        ClickList();
                    }

                    adapter1.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                            // The layout position is used directly as an index into cpTitles1, so
                            // the adapter's rows must line up one to one with that list.
                            pos = viewHolder.getLayoutPosition();
                            ClickList();
                        }
                    });

                    // The popup is built and shown only on status 0. Any other status leaves
                    // window null, so the next tap fetches again.
                    window.showAsDropDown(ll_cpfl, 0, 0);
                    isPopShow = true;
                }
            }
        });
    }

    /**
     * Handles a level-1 pick: records the choice and loads the level-2 list into the second
     * column.
     */
    private void ClickList() {
        // Hides the third column, because its items belonged to the previous level-1 choice.
        recyclerView3.setVisibility(View.GONE);
        final int id = cpTitles1.get(pos).id;
        // Because ids changes here, a later refresh or load-more uses this level-1 filter even
        // though the grid is not reloaded at this point.
        ids[0] = id;
        ids[1] = -1;
        ids[2] = -1;
        LogUtils.log("TAG", "点击了第" + pos);
        title.setText(cpTitles1.get(pos).name);
        // Picking a level-1 item only records ids[0] (clearing the deeper levels), sets the title
        // and loads the level-2 list. The grid is not reloaded. The nested fetches pass the chosen
        // item's id where the top-level fetch passes 0.
        MianModel.gethttpCpkList(CpkActivity.this, 0, id, new CpTitleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("TAG", e.toString());
            }

            @Override
            public void onResponse(ResultCpTitleList response, int id) {
                if (response.status == 0) {
                    cpTitles2 = (ArrayList<CpTitle>) response.data;
                    LogUtils.log("Tag", cpTitles2.size() + "");
                    // Each level-2 response builds a new adapter over the new list instead of
                    // updating the old one.
                    adapter2 = new PopAdapter(CpkActivity.this, cpTitles2, 2);
                    recyclerView2.setAdapter(adapter2);
                    adapter2.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder) {

                            // A level-2 pick shows the third column, records ids[1] and clears
                            // ids[2].
                            recyclerView3.setVisibility(View.VISIBLE);
                            pos2 = viewHolder.getLayoutPosition();

                            final int id = cpTitles2.get(pos2).id;
                            ids[1] = id;
                            ids[2] = -1;
                            // The title joins the level names with a middle dot, for example the
                            // level-1 name, then a dot, then the level-2 name.
                            String name = cpTitles1.get(pos).name + "·" + cpTitles2.get(pos2).name;
                            title.setText(name);
                            MianModel.gethttpCpkList(CpkActivity.this, 0, id, new CpTitleCallback() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.log("TAG", e.toString());
                                }

                                @Override
                                public void onResponse(ResultCpTitleList response, int id) {

                                    if (response.status == 0) {
                                        cpTitles3.clear();
                                        // The reference is replaced by the response list, which
                                        // the new adapter below is built from.
                                        cpTitles3 = (ArrayList<CpTitle>) response.data;
                                        adapter3 = new PopAdapter(CpkActivity.this, cpTitles3, 3);
                                        recyclerView3.setAdapter(adapter3);
                                        adapter3.setOnRecyclerViewItemClickListener(new OnRecyclerViewClickItemListener() {
                                            @Override
                                            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                                                pos3 = viewHolder.getLayoutPosition();
                                                // A level-3 pick shows all three names in the title.
                                                String name = cpTitles1.get(pos).name + "·" + cpTitles2.get(pos2).name + "·" + cpTitles3.get(pos3).name;
                                                title.setText(name);
                                                // Closes the popup, records the level-3 id in
                                                // ids[2], and reloads the grid from page 1. With all
                                                // three ids set, the request goes out as levelType 3
                                                // with categoryId0 equal to this id.
                                                hidePopView();
                                                typeId = cpTitles3.get(pos3).id;
                                                ids[2] = typeId;
                                                LogUtils.log("TAG", "ids=" + ids.toString());
                                                selectTypeData(ids);

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    private void initPopView() {
        // Builds the popup once: inflates its layout, gives each level an empty list, and sizes
        // the window.
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_cpk, null);
        cpTitles1 = new ArrayList<>();
        cpTitles2 = new ArrayList<>();
        cpTitles3 = new ArrayList<>();

        window = new PopupWindow(inflate);
        // The popup spans the full width, and its height is set below.
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int[] posArry = new int[2];
        ll_cpfl.getLocationInWindow(posArry);
        // popup fills the screen below the category bar
        int y = posArry[1];
        int rlHeight = ll_cpfl.getHeight();
        // Screen height minus the bar's top and its height. For example, 1920 − 300 − 120 gives a
        // 1500-pixel popup that ends at the bottom edge.
        window.setHeight(height - y - rlHeight);


        recyclerView1 = (RecyclerView) inflate.findViewById(R.id.pop_rc1);
        recyclerView2 = (RecyclerView) inflate.findViewById(R.id.pop_rc2);
        recyclerView3 = (RecyclerView) inflate.findViewById(R.id.pop_rc3);
        // Each level is shown as its own vertical list.
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView3.setLayoutManager(new LinearLayoutManager(this));

    }


}
