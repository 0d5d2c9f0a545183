/*
 * Shows channel names in a grid using two layouts. getItemViewType picks type 0 for names exactly
 * two characters long and type 1 for all others. onCreateViewHolder inflates the matching layout
 * and onBindViewHolder checks the holder class to find the text view. A tap passes the holder
 * itself to the listener, which can then read the position from it. The listener is called without
 * a null check, so it must be set before rows can be tapped.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewMoreChanelItemClickListener;
import efc.net.efcspace.entity.Channel;

import java.util.ArrayList;

public class MoreChanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Channel> list;
    private OnRecyclerViewMoreChanelItemClickListener listener;

    public void setOnRecyclerViewMoreChanelItemClickListener(OnRecyclerViewMoreChanelItemClickListener listener) {
        this.listener = listener;
    }

    public MoreChanelAdapter(Context context, ArrayList<Channel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // String length counts UTF-16 units. For example, "财经" has length 2, which gives type 0
        // and item_grid, while "房地产" has length 3, which gives type 1 and item_grid_more.
        if (list.get(position).channelName.length() == 2) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 gets the plain grid layout; every other type gets the wider "more" layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
            holder = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_grid_more, parent, false);
            holder = new MoreViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both holder classes expose a view named tv but find it under different ids, so the
        // holder class decides which one gets the text.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).tv.setText(list.get(position).channelName);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).tv.setText(list.get(position).channelName);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the holder instead of a fixed position lets the listener read the
                // holder's current position when the tap happens.
                listener.onItemMoreClick(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_grid_chanel);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public MoreViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_grid_chanel_more);
        }
    }
}
