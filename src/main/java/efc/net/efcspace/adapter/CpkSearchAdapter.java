/*
 * Same row layout and click behaviour as the plain record list adapter. The image is loaded
 * through GlideLoadImageWithSearch instead. Rows show listImageUrl1 and the article title, and a
 * tap opens the detail screen by record id with type 3. The list is kept by reference, and the
 * caller must notify after changing it.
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
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.utils.FastenUtils;

import java.util.ArrayList;

public class CpkSearchAdapter extends RecyclerView.Adapter<CpkSearchAdapter.MyViewHolder> {

    private Context context;
    /**
     * Not copied. A null list gives zero rows, so binding never runs on it.
     */
    private ArrayList<Record> list;

    public CpkSearchAdapter(Context context, ArrayList<Record> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.moban_zxcp_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Record record = list.get(position);
        // This search-specific loader is the only difference from the plain record adapter's bind.
        FastenUtils.GlideLoadImageWithSearch(context,holder.icon,record.listImageUrl1,3);
        holder.tv.setText(record.articleTitle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set anew on every bind, so a recycled row always opens the
                // record it currently shows.
                FastenUtils.goToArticleDetailById(context, record.id, 3);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView icon;
        private TextView tv;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon= (RoundedImageView) itemView.findViewById(R.id.zxcp_item_icon);
            tv= (TextView) itemView.findViewById(R.id.zxcp_item_tv);
        }
    }
}
