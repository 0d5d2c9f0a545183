/*
 * Shows a user's collected items of one type as a vertical list, loaded ten records per page
 * through MineModel.httpGetCollectionList. newInstance passes the type and user id as arguments,
 * and onCreateView reads them once and builds the views. The first time the fragment is shown,
 * LoadData requests page 1 and fills the shared list. The first successful response creates the
 * adapter and attaches the refresh, load-more and scroll listeners, after which loadMoreData
 * appends further pages. page and isNoMore are shared between the two loaders, and a refresh
 * resets both.
 */
package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * 用户收藏
 */
public class UserCollectionWxFragment extends BaseFragment {

    /**
     * The single list instance the adapter renders. Loaders modify it in place and then notify the
     * adapter.
     */
    private ArrayList<Record>list=new ArrayList<>();
    private JskAdapter adapter;
    private View view;
    /**
     * One-based page number of the most recent request. It is rolled back whenever a load-more
     * request does not succeed.
     */
    private int page = 1;
    private XRecyclerView recyclerView;
    private int pageSize = 10;
    /**
     * Stops further load-more requests after an empty or data-less page. It is reset on every
     * LoadData call.
     */
    private boolean isNoMore = false;
    private int articleType;
    private RoundedImageView imageView;
    private LinearLayout ll_none;
    private ImageView icon_none;
    private TextView tv_none;
    private AVLoadingIndicatorView avi;
    private int userId;

    public UserCollectionWxFragment() {
        // Required empty public constructor
    }


    /**
     * The values are kept in the arguments Bundle so they survive the framework re-creating the
     * fragment with its empty constructor.
     */
    public static UserCollectionWxFragment newInstance(int type,int userId) {
        UserCollectionWxFragment fragment = new UserCollectionWxFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards. This keeps the
        // arguments, initView wiring and loaded rows from being redone.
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
        // A refresh always restarts at page 1. Once isNoMore is set, load-more only ends the
        // footer's loading state.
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

        // The back-to-top button is visible only while idle with the first visible position beyond
        // 10. Dragging or settling hides it.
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
        // The page is advanced first. For example, after pages 1 and 2, page becomes 3; on an
        // error or a non-zero status it returns to 2, so the next attempt repeats page 3.
        page++;
        MineModel.httpGetCollectionList(getContext(),page, pageSize, articleType,userId,new ResultArticleCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                page--;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    if (response.data == null) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // Both a null and an empty record list mark the end of paging.
                    ArrayList<Record> records = (ArrayList<Record>) response.data.recordList;
                    if (records == null || records.size() == 0) {
                        isNoMore = true;
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    list.addAll(records);
                    if (adapter == null) {
                        adapter = new JskAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                        addListener();
                    } else {
                        // Only the new rows are announced. With 30 rows and 10 new ones,
                        // list.size() is 40, so the insertion starts at 30 with a count of 10.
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
        // The empty/error panel starts hidden, and its icon reloads from page 1 when tapped.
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
        // Single-column vertical list, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(7);
        recyclerView.setLoadingMoreProgressStyle(4);//设置加载更多的progress的style，参照ProgressStyle中的类型
        MyFooterView footer = new MyFooterView(getContext());//设置profooterview
        // The footer callbacks update the custom footer's text and progress indicator as load-more
        // starts, completes or reaches the end.
        recyclerView.setFootView(footer,new CustomFooterViewCallBack()  {//监听footerview的动作来自定义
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
        // The initial request waits until the fragment is first shown.
        LoadData();
    }
    /**
     * True after a LoadData network error and false after a status-0 reply; other statuses leave
     * it unchanged. It drives the retry in onFragmentVisibleChange.
     */
    private boolean isLoadFailed=false;
    private void LoadData() {
        // Restarting at page 1 also re-enables load-more after an earlier end of data.
        isNoMore = false;
        page = 1;
        MineModel.httpGetCollectionList(getContext(),page, pageSize, articleType,userId,new ResultArticleCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading indicator covers the whole request, from onBefore through onAfter.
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
                // refreshComplete only matters once the adapter exists, since the refresh listener
                // is attached along with it.
                if (adapter != null) {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onResponse(Result<Article> response, int id) {
                if (response.status == 0) {
                    isLoadFailed=false;
                    // If data or recordList is null, the old contents remain, and the emptiness
                    // check is applied to them.
                    if (response.data!=null && response.data.recordList!=null) {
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
                    // The first success builds the adapter and registers the listeners. Later
                    // successes replace the contents and refresh the whole list.
                    if (adapter == null) {
                        adapter = new JskAdapter(getActivity(), list);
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
        // Reloads on becoming visible only while no adapter has been created and the previous
        // LoadData attempt failed with an error.
        if( isVisible && adapter == null &&isLoadFailed) {
            //TODO:这里写 如果以及加载过了数据可以不用重新加载 如果没加载过加载如下
            LoadData();
        }
    }
}
