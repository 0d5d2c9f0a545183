/*
 * Shows one type of collected records as a paged, pull-to-refresh list. newInstance stores the
 * type in the arguments, onCreateView reads it and builds the views once, and
 * onFragmentFirstVisible starts the first-page load. LoadData fetches page 1 and replaces the
 * shared list, while loadMoreData fetches the next page and appends to it; both call
 * MineModel.httpGetCollectionList with a page size of 10. The adapter and the refresh, load-more,
 * scroll and back-to-top listeners are set up only after the first successful response, and page,
 * isNoMore and isLoadFailed carry paging and retry state between the callbacks.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import efc.net.efcspace.adapter.JskAdapter;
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

public class CollectionWxFragment extends BaseFragment {
    private View view;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;
    private JskAdapter adapter;
    /**
     * Backing list shared with the adapter, which is built around this same instance, so both
     * requests change it in place and then notify the adapter.
     */
    private ArrayList<Record> list=new ArrayList<>();
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * Page number of the last request; LoadData resets it to 1 and loadMoreData raises it by one
     * per request.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * Set when a load-more returns null data or an empty record list; while it is set, onLoadMore
     * closes the footer without a request, and only LoadData clears it.
     */
    private boolean isNoMore=false;
    /**
     * True after the first-page request fails and false after any status-0 response;
     * onFragmentVisibleChange reads it to retry when no adapter was ever set.
     */
    private boolean isLoadFailed=false;
    /**
     * Read from the arguments and sent with every request; it stays 0 when the fragment has no
     * arguments.
     */
    private int articleType;
    /**
     * The "type" key must stay in step with onCreateView, which reads the value back under the
     * same name.
     */
    public static  CollectionWxFragment newInstance(int type){
        CollectionWxFragment recommendFragment=new CollectionWxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        recommendFragment.setArguments(bundle);
        return recommendFragment;
    }

    @Nullable@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept, so later calls return the same view with its list,
        // adapter and listeners, and the arguments are not read again.
        if(view==null){
            Bundle bundle = getArguments();
            if (bundle != null) {
                articleType=bundle.getInt("type");
            }
            view=inflater.inflate(R.layout.child_fragment_tuijian,container,false);
            initView();// 初始化View
        }
        return view;
    }

    // 监听
    private void addListener() {
        // Attached only from the first successful response, so refresh and load-more gestures have
        // no listener until the adapter exists.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }
            @Override
            public void onLoadMore() {
                // Once isNoMore is set, only LoadData can re-enable paging; until then the footer
                // is just closed.
                if(!isNoMore){
                    loadMoreData();
                }else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm= (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE://空闲
                        // The back-to-top button appears only when scrolling stops with the first
                        // visible position above 10, so position 11 shows it and 10 hides it; any
                        // drag or fling hides it again.
                        if(lm.findFirstVisibleItemPosition()>10){
                            imageView.setVisibility(View.VISIBLE);
                        }else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖拽
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动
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

    // 上拉加载更多数据
    private void loadMoreData(){
        // Advanced before the request; stepped back on error or a non-zero status, so the next
        // load-more asks for the same page. Left advanced on an empty result.
        page++;
        MineModel.httpGetCollectionList(getContext(),page,pageSize,articleType, new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undo the increment so the failed page is requested again on the next load-more.
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                // A non-zero status keeps the list as it is, steps the page back and still closes
                // the footer below.
                if(response.status==0){
                    // Null data ends paging the same way as an empty record list below.
                    if(response.data==null){
                        isNoMore=true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // The record list is cast to ArrayList, so it must be one at runtime or the
                    // cast throws ClassCastException.
                    ArrayList<Record> data= (ArrayList<Record>) response.data.recordList;
                    if(data==null||data.size()==0){
                        isNoMore=true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(data);
                    // Normally false here, because load-more is only reachable through the
                    // listener that is added together with the adapter.
                    if(adapter==null){
                        adapter=new JskAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    }else {
                        // Only the appended range is announced: with 10 items shown and 10 new
                        // ones, list.size() is 20, so the insert starts at 20 - 10 = 10 with a
                        // count of 10.
                        adapter.notifyItemRangeInserted(list.size()-data.size(),data.size());
                    }
                }else {
                    page--;
                }
                recyclerView.loadMoreComplete();
            }

        });

    }

    // 初始化View
    private void initView() {
        //加载控件
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        ll_none= (LinearLayout) view.findViewById(R.id.ll_none);
        // Stays hidden until a first-page load either fails or returns an empty list.
        ll_none.setVisibility(View.GONE);
        icon_none= (ImageView) view.findViewById(R.id.none_icon);
        // Tapping the empty or error icon reruns the first-page load, which works even before the
        // adapter exists.
        icon_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        tv_none= (TextView) view.findViewById(R.id.none_text);
        recyclerView= (XRecyclerView) view.findViewById(R.id.moban_rc);
        imageView= (RoundedImageView) view.findViewById(R.id.btn_reback);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);
        MyFooterView footerView=new MyFooterView(getContext());
        // While a page loads, the footer shows loading text with its spinner. The completed and
        // no-more callbacks both set the same end text and hide the spinner, so every finished
        // load-more ends with that text whether or not more pages remain.
        recyclerView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                MyFooterView footerView= (MyFooterView) yourFooterView;
                footerView.setMtText("正在加载...");
                footerView.hideProcessAvi(false);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                MyFooterView footerView= (MyFooterView) yourFooterView;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                MyFooterView footerView= (MyFooterView) yourFooterView;
                footerView.setMtText("没有更多了");
                footerView.hideProcessAvi(true);
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The first page is loaded from this hook, so creating the view issues no request.
        LoadData();
    }

    private void LoadData(){
        // Paging is reset before the request, so a refresh after the end of the list can load more
        // pages again.
        isNoMore=false;
        page=1;
        MineModel.httpGetCollectionList(getContext(),page,pageSize,articleType, new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The avi spinner covers only the first-page request; loadMoreData overrides
                // neither hook, so load-more shows progress only in the footer.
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
                // The error state appears even when earlier items are still in the list.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed=true;
                LogUtils.log("TAG---tuijian", e.toString());
                // Only a pull-to-refresh needs closing, and that gesture has a listener only once
                // the adapter exists.
                if(adapter!=null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {

                if(response.status==0) {
                    isLoadFailed=false;
                    // Null data or a null record list keeps the previous list.
                    if (response.data != null && response.data.recordList != null) {
                        list.clear();
                        list.addAll(response.data.recordList);
                    }
                    // Checked after any replacement, so a status-0 response with no records shows
                    // the none text and icon.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and installs the listeners;
                    // refreshComplete runs only on later responses, which can come from a pull.
                    if (adapter == null) {
                        adapter = new JskAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }else {
                    // A non-zero status leaves the list, the empty state and isLoadFailed as they
                    // were, and only closes a pull that is in progress.
                    if(adapter!=null) {
                        recyclerView.refreshComplete();
                    }
                }
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Retries on becoming visible only when the first load failed and nothing was ever shown;
        // after a success the adapter exists, so this does not reload.
        if(isVisible&&adapter==null&&isLoadFailed){
            LoadData();
        }
    }
}
