/*
 * Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview), which the registry does
 * not serve. Only the members the app calls:
 * - pull down while the list is at its top (a drag of at least 60dp, then release) -> onRefresh;
 * - the last data item visible (after a scroll, or after a data change and its layout) while not
 *   loading and not "no more" -> footer onLoadingMore, then onLoadMore;
 * - the app's adapter is wrapped in an adapter that adds only the footer row after the items, so the
 *   app's adapter sees data positions and its notifications reach the list.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    // 尾部的 view type，取大负数，不与 app 自己的 view type 冲突
    private static final int TYPE_FOOTER = -10001;

    private LoadingListener mLoadingListener;
    private View mFootView;
    private CustomFooterViewCallBack mFooterCallBack;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private boolean pullRefreshEnabled = true;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    // 数据变化后，下一次 layout 完再检查是否到底
    private boolean mCheckAfterLayout = false;
    private final float mPullThreshold;
    private float mLastY;
    // 列表在顶部时向下拖动的距离
    private float mPullDistance;

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setRefreshProgressStyle(int style) {
        // This is only stored. In XRecyclerView the style goes to the refresh header's indicator,
        // but this stub has no header.
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        // This is only stored. The library passes it to its own loading-more footer, which this
        // stub never creates.
        loadingMoreProgressStyle = style;
    }

    /**
     * 自定义尾部：显示在所有条目之后，加载状态通过 callBack 告知
     */
    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        // The library always adds its own loading-more footer. Here no footer row exists until
        // this is called, and load states reach only callBack.
        mFootView = view;
        mFooterCallBack = callBack;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** 下拉刷新结束；松手时列表已复位，这里不需要再收起什么 */
    public void refreshComplete() {
        // The library collapses its refresh header here. The stub has none, so this only clears
        // the drag and the list's offset.
        mPullDistance = 0;
        setTranslationY(0);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        if (mFootView != null && mFooterCallBack != null) {
            mFooterCallBack.onLoadMoreComplete(mFootView);
        }
    }

    /** 结束加载；true 不再加载更多，false 允许再次加载 */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (mFootView != null && mFooterCallBack != null) {
            mFooterCallBack.onSetNoMore(mFootView, noMore);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mCheckAfterLayout = true;
        // Unlike the library's wrapper, this one adds no header rows, so list positions equal data
        // positions and the footer sits at index dataCount.
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
        fitGridSpan();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        fitGridSpan();
    }

    /** GridLayoutManager 下尾部占满一行 */
    private void fitGridSpan() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Adapter adapter = getAdapter();
                return adapter != null && adapter.getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCheckAfterLayout) {
            mCheckAfterLayout = false;
            postCheckLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        postCheckLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            postCheckLoadMore();
        }
    }

    // 不在 layout / 滚动过程中回调 app
    private void postCheckLoadMore() {
        // The library checks for load-more when scrolling goes idle. This stub also checks after
        // every scroll and after each layout that follows a data change.
        removeCallbacks(mCheckLoadMore);
        post(mCheckLoadMore);
    }

    /** 最后一条数据可见且不在加载中时加载更多 */
    private void checkLoadMore() {
        if (mLoadingListener == null || isLoadingData || isNoMore) {
            return;
        }
        // With StaggeredGridLayoutManager, which the library handles, load-more never fires here.
        if (!(getAdapter() instanceof WrapAdapter) || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int dataCount = ((WrapAdapter) getAdapter()).inner.getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (dataCount == 0 || last == NO_POSITION || last < dataCount - 1) {
            return;
        }
        isLoadingData = true;
        if (mFootView != null && mFooterCallBack != null) {
            mFooterCallBack.onLoadingMore(mFootView);
        }
        mLoadingListener.onLoadMore();
    }

    /** 简单的下拉检测：列表不能再向上滚时，向下拖够距离后松手即刷新 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (canPull() && (mPullDistance > 0 || (dy > 0 && !canScrollVertically(-1)))) {
                    mPullDistance = Math.max(0, mPullDistance + dy);
                    // With no refresh header, the whole list slides down by a third of the drag,
                    // and release snaps it back.
                    setTranslationY(mPullDistance / 3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mPullThreshold;
                mPullDistance = 0;
                setTranslationY(0);
                if (refresh && canPull()) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPull() {
        return pullRefreshEnabled && mLoadingListener != null;
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * 包装 app 的 adapter：位置不变，只在最后加一行尾部；app 的数据变化通知原样转发
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        private final AdapterDataObserver forward = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                mCheckAfterLayout = true;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mCheckAfterLayout = true;
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                mCheckAfterLayout = true;
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mCheckAfterLayout = true;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mCheckAfterLayout = true;
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mCheckAfterLayout = true;
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        private boolean isFooter(int position) {
            return mFootView != null && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (mFootView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // 尾部 view 只有一个，放进每个尾部 holder 自己的容器，绑定时再移进来
                FrameLayout box = new FrameLayout(parent.getContext());
                box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(box) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isFooter(position)) {
                bindFooter(holder);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isFooter(position)) {
                bindFooter(holder);
            } else {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        private void bindFooter(ViewHolder holder) {
            ViewGroup box = (ViewGroup) holder.itemView;
            if (mFootView.getParent() == box) {
                return;
            }
            if (mFootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFootView.getParent()).removeView(mFootView);
            }
            box.addView(mFootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.registerAdapterDataObserver(forward);
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(forward);
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
