/*
 * Shows collected experts of one type as a paged list. The type comes in through the arguments set
 * by newInstance, onCreateView builds the views once, and onFragmentFirstVisible triggers the
 * first-page load. LoadData asks MineModel.httpGetCollectionExpertList for page 1 and replaces the
 * shared list, while loadMoreData asks for the following page and appends to it. The first
 * successful LoadData response creates the adapter and calls addListener, which enables
 * pull-to-refresh, load-more and the back-to-top button, and the fields page, isNoMore and
 * isLoadFailed pass paging and retry state between these callbacks.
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
import efc.net.efcspace.adapter.CollectionZjAdapter;
import efc.net.efcspace.callback.ExpertListCallback;
import efc.net.efcspace.entity.Expert;
import efc.net.efcspace.entity.ExpertList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MyFooterView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class CollectionZjFragment extends BaseFragment {
    private View view;
    private XRecyclerView recyclerView;
    private RoundedImageView imageView;
    private CollectionZjAdapter adapter;
    /**
     * The adapter is built around this same list, so both requests edit it in place and then
     * notify the adapter.
     */
    private ArrayList<Expert> list=new ArrayList<>();
    private AVLoadingIndicatorView avi;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    /**
     * The last requested page; LoadData resets it to 1, and it is raised before every load-more
     * request.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * Set when a load-more gets null data or no experts; until LoadData clears it, onLoadMore
     * makes no request.
     */
    private boolean isNoMore=false;
    /**
     * Records that the first-page request failed. A status-0 response clears it, and
     * onFragmentVisibleChange reads it.
     */
    private boolean isLoadFailed=false;
    /**
     * Sent as the type argument of both requests; it is 0 if no arguments were set.
     */
    private int articleType;
    /**
     * The "type" key must match the one onCreateView reads.
     */
    public static CollectionZjFragment newInstance(int type){
        CollectionZjFragment recommendFragment=new CollectionZjFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        recommendFragment.setArguments(bundle);
        return recommendFragment;
    }
    @Nullable@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when no view is kept means initView and the argument read run once per
        // instance, and later calls reuse the old view with its list and listeners.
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
        // Installed only by the first successful LoadData response, so no pull or load-more can
        // run before the adapter is set.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }
            @Override
            public void onLoadMore() {
                // When paging has ended, the footer is only closed; LoadData is what resets
                // isNoMore.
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
                        // Stopping with the first visible position past 10 shows the back-to-top
                        // button, so 12 shows it and 8 hides it; dragging or flinging always hides
                        // it.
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
                // The scroll this starts goes through the settling state, which hides the button
                // until scrolling stops again.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    // 上拉加载更多数据
    private void loadMoreData(){
        // Rolled back when the request fails, so the next load-more asks for the same page; not
        // when it returns nothing.
        page++;
        MineModel.httpGetCollectionExpertList(getContext(),page,pageSize,articleType, new ExpertListCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Step back so the same page is requested again next time.
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<ExpertList> response, int id) {
                // A non-zero status adds nothing, steps the page back and still closes the footer
                // below.
                if(response.status==0){
                    // Null data counts as the end of the list, the same as an empty record list
                    // below.
                    if(response.data==null){
                        isNoMore=true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // recordList is cast to ArrayList, so it must be an ArrayList at runtime or
                    // this line throws ClassCastException.
                    ArrayList<Expert> data= (ArrayList<Expert>) response.data.recordList;
                    if(data==null||data.size()==0){
                        isNoMore=true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(data);
                    // Normally false here, because load-more is only reachable through the
                    // listener that is added along with the adapter.
                    if(adapter==null){
                        adapter=new CollectionZjAdapter(getActivity(),list);
                        recyclerView.setAdapter(adapter);
                    }else {
                        // Announces only the new rows: 30 items after adding 10 gives a start of
                        // 30 - 10 = 20 and a count of 10.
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
        // Stays hidden until LoadData reports an error or an empty list.
        ll_none.setVisibility(View.GONE);
        icon_none= (ImageView) view.findViewById(R.id.none_icon);
        // The empty or error icon also works as a retry that reloads page 1.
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
        // Load-more shows loading text with the spinner. Both the completed and the no-more
        // callbacks set the same end text and hide the spinner, so the footer reads the same after
        // every finished load-more.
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
        // No request is made when the view is created; the first page loads from this hook.
        LoadData();
    }

    private void LoadData(){
        // Resetting here lets a refresh re-enable load-more after the end of the list was reached.
        isNoMore=false;
        page=1;
        MineModel.httpGetCollectionExpertList(getContext(),page,pageSize,articleType, new ExpertListCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The avi spinner covers only the first-page request; load-more shows its progress
                // in the footer instead.
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The error view appears whether or not older experts are still listed.
                ll_none.setVisibility(View.VISIBLE);
                icon_none.setImageResource(R.drawable.moban_wu);
                tv_none.setText(R.string.error);
                isLoadFailed=true;
                e.printStackTrace();
                LogUtils.log("TAG---tuijian", e.toString());
                // A refresh in progress can only come from the pull listener, and that listener
                // exists only once the adapter does.
                if(adapter!=null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<ExpertList> response, int id) {
                if(response.status==0) {
                    isLoadFailed=false;
                    // Null data or a null recordList keeps the old list.
                    if (response.data != null && response.data.recordList != null) {
                        list.clear();
                        ArrayList<Expert> data= (ArrayList<Expert>) response.data.recordList;
                        list.addAll(data);
                    }
                    // Checked after any replacement, so a status-0 reply with no experts shows the
                    // none state.
                    if (list.size() == 0) {
                        ll_none.setVisibility(View.VISIBLE);
                        icon_none.setImageResource(R.drawable.moban_wu);
                        tv_none.setText(R.string.none);
                    } else {
                        ll_none.setVisibility(View.GONE);
                    }
                    // The first success creates the adapter and adds the listeners; later
                    // successes redraw the whole list.
                    if (adapter == null) {
                        adapter = new CollectionZjAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs after every response of any status, including the first success, when no
                // pull is active.
                recyclerView.refreshComplete();
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        // Retries on becoming visible only while the first load has failed and no adapter was ever
        // made.
        if(isVisible&&adapter==null&&isLoadFailed){
            LoadData();
        }
    }

}
