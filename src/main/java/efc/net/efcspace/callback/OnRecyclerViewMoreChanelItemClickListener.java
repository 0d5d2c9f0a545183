/*
 * A single click callback that receives the clicked row's holder.
 */
package efc.net.efcspace.callback;

import android.support.v7.widget.RecyclerView;

/**
 *频道管理更多频道列表点击接口
 */
public interface OnRecyclerViewMoreChanelItemClickListener {
    void onItemMoreClick(RecyclerView.ViewHolder holder);
}
