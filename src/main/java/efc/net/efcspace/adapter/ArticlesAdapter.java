/*
 * Binds a list of ArticleBaseSolr entries to single-text rows. Each row shows the article title
 * and is put in the selected state when isTopper is 1. A tap on a row is passed, as its holder, to
 * an optional listener.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.entity.ArticleBaseSolr;

import java.util.ArrayList;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference from the constructor without a copy. Changes made to it need a notify call
     * before they show.
     */
    private ArrayList<ArticleBaseSolr> articleBaseSolrs;
    private OnRecyclerViewClickItemListener onRecyclerViewClickItemListener;

    public ArticlesAdapter(Context context, ArrayList<ArticleBaseSolr> articleBaseSolrs) {
        this.context = context;
        this.articleBaseSolrs = articleBaseSolrs;
    }

    public void setOnRecyclerViewClickItemListener(OnRecyclerViewClickItemListener onItemClickListener) {
        this.onRecyclerViewClickItemListener = onItemClickListener;
    }

    @Override
    public ArticlesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xuanji, parent, false);
        return new ArticlesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArticlesAdapter.MyViewHolder holder, int position) {
        // Both branches set the state because holders are recycled. Without the else branch, a
        // reused row could keep the selected state of an earlier row.
        if (articleBaseSolrs.get(position).isTopper == 1) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }
        holder.tv.setText(articleBaseSolrs.get(position).articleTitle);
        // The listener is read when the click happens, so it may be set after rows are bound. The
        // receiver gets the holder and can find the position from it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickItemListener != null) {
                    onRecyclerViewClickItemListener.onItemClick(holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return articleBaseSolrs == null ? 0 : articleBaseSolrs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_xuanji);
        }
    }
}
