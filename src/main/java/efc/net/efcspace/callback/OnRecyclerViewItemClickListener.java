/*
 * Separate tap and long-press callbacks, each given the row's ViewHolder.
 */
package efc.net.efcspace.callback;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerViewItemClickListener {
    void onClick(RecyclerView.ViewHolder holder);
    void onLongClick(RecyclerView.ViewHolder holder);
}
