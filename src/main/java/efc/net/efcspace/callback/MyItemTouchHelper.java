/*
 * Lets the user reorder a list of channels by dragging, keeping the list and the ChanelAdapter in
 * step on each move. Grid layouts allow dragging in four directions; other layouts allow up and
 * down only. Swiping is off and position 0 cannot move. A dragged row is tinted light gray until
 * it is released.
 */
package efc.net.efcspace.callback;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import efc.net.efcspace.adapter.ChanelAdapter;
import efc.net.efcspace.entity.Channel;

import java.util.ArrayList;
import java.util.Collections;

public class MyItemTouchHelper extends ItemTouchHelper.Callback{
    private ArrayList<Channel> results ;
    private ChanelAdapter adapter ;

    /**
     * Returns the same list that onMove reorders, so reading it after a drag gives the new order.
     */
    public ArrayList<Channel> getResults() {
        return results;
    }
    public MyItemTouchHelper(ArrayList<Channel> results,ChanelAdapter adapter) {
        this.adapter = adapter ;
        this.results = results ;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //网格样式允许上下左右拖动，其他只允许上下拖动
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager ?
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so no swipe gesture is recognised and onSwiped has nothing to do.
        return makeMovementFlags(dragFlags, 0);
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //得到当拖拽的viewHolder的Position
        int fromPosition = source.getAdapterPosition();
        //拿到当前拖拽到的item的viewHolder
        int toPosition = target.getAdapterPosition();
        // A move is refused when either the source or the target is position 0, which keeps the
        // first channel pinned. With two booleans, | gives the same result as ||.
        if (fromPosition== 0 | toPosition == 0){
            return false ;
        }
        // Adjacent swaps shift each item between the two positions by one. Example: from 2 to 5
        // swaps (2,3), (3,4), (4,5), so the item lands at 5 and items 3 to 5 move up to 2 to 4.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(results, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(results, i, i - 1);
            }
        }
        // Notifying only after the list has changed keeps the adapter's data and the shown rows in
        // the same order.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // In the idle state ItemTouchHelper may pass a null holder, so the tint is only applied
        // while a drag is active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);// 只为区分效果 所以只设置改变颜色
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //拖动完后ItemView恢复到初始状态
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);// 只为区分效果 所以只设置改变颜色
    }

    //禁用长按拖拽
    @Override
    public boolean isLongPressDragEnabled() {
        // Since long press does not start a drag, drags begin only when ItemTouchHelper.startDrag
        // is called for a holder.
        return false;
    }
}
