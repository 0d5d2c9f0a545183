/*
 * Binds channels to grid cells that show the channel name. Position 0 gets its own background and
 * never shows the cancel icon. setShow switches the cancel icon on or off for every other cell and
 * rebinds them all. Click and long-click on a cell are passed, as its holder, to an optional
 * OnRecyclerViewItemClickListener.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewItemClickListener;
import efc.net.efcspace.entity.Channel;

import java.util.ArrayList;

public class ChanelAdapter extends RecyclerView.Adapter<ChanelAdapter.MyViewHolder> {

    private Context context;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    /**
     * Controls whether the cancel icon is visible on cells after the first. It is changed only
     * through setShow.
     */
    private boolean isShow = false;
    private ArrayList<Channel> titles;

    public ChanelAdapter(Context context, ArrayList<Channel> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * Returns the list the adapter itself uses, not a copy. Changes made through it still need a
     * notify call to show.
     */
    public ArrayList<Channel> getTitles() {
        return titles;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
        // Rebinds every cell so the new icon visibility appears at once.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_chanel, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (position == 0) {
            // Only the first position gets this background.
            holder.tv.setBackgroundResource(R.drawable.bg_pindao_chanel1);
        }
        holder.tv.setText(titles.get(position).channelName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onClick(holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onLongClick(holder);
                    // The long press is consumed only when a listener exists. Otherwise false lets
                    // the view handle it as it normally would.
                    return true;
                }
                return false;
            }
        });

        // Position 0 keeps its icon hidden in both modes. All other cells follow isShow, and both
        // branches set the visibility so recycled cells are updated.
        if (position != 0) {
            if (isShow) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }
        } else {
            holder.iv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null channel list is shown as an empty grid.
        return titles == null ? 0 : titles.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public RoundedImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_chanel);
            iv = (RoundedImageView) itemView.findViewById(R.id.iv_cancel);
        }
    }
}
