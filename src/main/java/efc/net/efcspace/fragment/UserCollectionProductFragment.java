/*
 * Shows a user's collected items of one type as a three-column grid, fetched through
 * MineModel.httpGetCollectionList ten records per page. newInstance stores the type and user id as
 * arguments, and onCreateView reads them and inflates the layout once. The first time the fragment
 * becomes visible, LoadData fetches page 1 into the shared list. The first successful response
 * creates the adapter and registers the refresh, load-more and scroll listeners, so loadMoreData
 * is only reached after that and appends later pages to the same list. LoadData resets page and
 * isNoMore, while loadMoreData advances page and sets isNoMore.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.CpkAdapter;
import efc.net.efcspace.callback.ResultArticleCallback;
import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class UserCollectionProductFragment extends BaseFragment {

    /**
     * Backing list given to the adapter. Both loaders change this one instance and then notify the
     * adapter, so it has to keep the same identity.
     */
    private ArrayList<Record> list=new ArrayList<>();
    private CpkAdapter adapter;
    private View view;
    /**
     * One-based index of the last page requested. loadMoreData raises it before each request and
     * lowers it again when the request fails.
     */
    private int page = 1;
    private XRecyclerView recyclerView;
    private int pageSize = 10;
    /**
     * Set when a load-more response has no data or no records. LoadData clears it, so a refresh
     * turns paging back on.
     */
    private boolean isNoMore = false;
    private int articleType;
    private RoundedImageView imageView;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;
    private int userId;

    public UserCollectionProductFragment() {
        // Required empty public constructor
    }


    /**
     * The values go into the arguments Bundle so they are still there when the framework
     * re-creates the fragment through its empty constructor.
     */
    public static UserCollectionProductFragment newInstance(int type,int userId) {
        UserCollectionProductFragment fragment = new UserCollectionProductFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in a field and returned again later. Arguments and initView
        // are therefore handled only once per instance, and the loaded list stays on screen.
        if (view == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                articleType = arguments.getInt("type");
                userId = arguments.getInt("userId");
            }
            view = inflater.inflate(R.layout.child_fragment_tuijian, container, false);
            initView();
        }
        return view;
    }

    /**
     * 为recyclerview添加监听
     */
    private void addListener() {
        // Pull-to-refresh reloads from page 1. Load-more does nothing once isNoMore is set, but it
        // still calls loadMoreComplete so the footer leaves its loading state.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();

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

        // The back-to-top button shows only when scrolling stops with the first visible position
        // above 10, and any drag or fling hides it. The cast works on this grid because
        // GridLayoutManager extends LinearLayoutManager.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (layoutManager.findFirstVisibleItemPosition() > 10) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }


    /**
     * 加载更多
     */
    private void loadMoreData() {
        // Incremented before the request. For example, with two pages shown page becomes 3; if
        // that request fails, page drops back to 2, so the next load-more asks for page 3 again.
        page++;
        MineModel.httpGetCollectionList(getContext(),page, pageSize, articleType,userId,new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // Only status 0 counts as success. Any other status rolls page back and just ends
                // the footer's loading state.
                if (response.status == 0) {
                    if (response.data == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    ArrayList<Record> records = (ArrayList<Record>) response.data.recordList;
                    if (records == null || records.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(records);
                    if (adapter == null) {
                        adapter = new CpkAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // Only the appended range is announced. With 10 items already shown and 10
                        // new ones, list.size() is 20, so insertion starts at index 10 with a
                        // count of 10.
                        adapter.notifyItemRangeInserted(list.size() - records.size(), records.size());
                    }
                } else {
                    page--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }


    private void initView() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // The empty/error panel starts hidden and LoadData shows it. Tapping its icon runs
        // LoadData again as a retry.
        ll_none.setVisibility(View.GONE);
        icon_none = (ImageView) view.findViewById(R.id.none_icon);
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
            }
        });
        tv_none = (TextView) view.findViewById(R.id.none_text);
        recyclerView = (XRecyclerView) view.findViewById(R.id.moban_rc);

        imageView = (RoundedImageView) view.findViewById(R.id.btn_reback);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);//设置加载更多的progress的style，参照ProgressStyle中的类型
        MyFooterView footer = new MyFooterView(getContext());//设置profooterview
        // The footer callbacks set the custom footer's text and show or hide its progress
        // indicator for the loading, complete and no-more states.
        recyclerView.setFootView(footer, new CustomFooterViewCallBack() {//监听footerview的动作来自定义
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("正在加载...");
                footer.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean isNoMore) {

                MyFooterView footer = (MyFooterView) yourFooterView;
                footer.setMtText("没有更多了");
                footer.hideProcessAvi(true);

            }
        });
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The first fetch is held back until the fragment is first shown, instead of running when
        // the view is created.
        LoadData();
    }

    /**
     * Set to true when LoadData's request errors and to false on a status-0 response; any other
     * status leaves it as it was. onFragmentVisibleChange reads it to decide whether to retry.
     */
    private boolean isLoadFailed=false;

    private void LoadData() {
        // Both values are reset so that a refresh starts paging again at page 1 and load-more is
        // allowed again.
        isNoMore = false;
        page = 1;
        MineModel.httpGetCollectionList(getContext(),page, pageSize, articleType,userId,new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // onBefore and onAfter wrap the request, so the loading indicator stays visible
                // for its whole duration.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed=true;
                LogUtils.log("TAG---tuijian",e.toString());
                // refreshComplete is only called once the adapter exists, because the refresh
                // listener is registered together with the adapter. The first load is not a pull
                // refresh.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    isLoadFailed=false;
                    // If data or recordList is null, the list keeps its earlier contents, and the
                    // empty check below then tests those contents.
                    if (response.data!=null && response.data.recordList!=null){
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
                    // The first success creates the adapter and wires the listeners. Later
                    // successes reuse the adapter and redraw everything, because the list contents
                    // were replaced.
                    if (adapter == null) {
                        adapter = new CpkAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    }else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }

                } else{
                    if (adapter!=null) {
                        recyclerView.refreshComplete();
                    }
                }

            }
        });
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Retries the first load on becoming visible, but only when no adapter exists yet and the
        // last LoadData request ended in an error.
        if( isVisible && adapter == null &&isLoadFailed) {
            //TODO:这里写 如果以及加载过了数据可以不用重新加载 如果没加载过加载如下
            LoadData();
        }
    }
}
