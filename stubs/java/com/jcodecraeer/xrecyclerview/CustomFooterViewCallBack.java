/*
 * Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview), which the registry does
 * not serve: the callback of a custom footer set with XRecyclerView.setFootView.
 */
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {

    /** 开始加载更多 */
    void onLoadingMore(View yourFooterView);

    /** 加载更多结束（loadMoreComplete） */
    void onLoadMoreComplete(View yourFooterView);

    /** setNoMore(noMore) */
    void onSetNoMore(View yourFooterView, boolean noMore);
}
