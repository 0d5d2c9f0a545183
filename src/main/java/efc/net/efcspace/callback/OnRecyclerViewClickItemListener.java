/*
 * Hands the tapped row's ViewHolder to the listener, which reads the position or views from it.
 */
package efc.net.efcspace.callback;

import android.support.v7.widget.RecyclerView;

/**
 * 列表点击接口
 */
public interface OnRecyclerViewClickItemListener {
    void onItemClick(RecyclerView.ViewHolder holder) ;
}
