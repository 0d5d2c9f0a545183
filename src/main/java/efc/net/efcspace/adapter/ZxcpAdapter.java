/*
 * Shows an array of article groups as a RecyclerView list. Each row is inflated from
 * moban_zxcp_item and shows a rounded image and a title. Tapping a row opens the article whose id
 * that group carries. The adapter keeps the caller's array itself, so a change to it only appears
 * after the caller notifies the adapter.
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
import efc.net.efcspace.entity.ArticleGroup;
import efc.net.efcspace.utils.FastenUtils;

public class ZxcpAdapter extends RecyclerView.Adapter<ZxcpAdapter.MyViewHolder>{
    private Context context;
    private ArticleGroup[] articleGroups;


    public ZxcpAdapter(Context context, ArticleGroup[] articleGroups) {
        this.context = context;
        this.articleGroups = articleGroups;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view takes its layout params from the parent, but attachToRoot is false because
        // RecyclerView attaches item views itself.
        View v = LayoutInflater.from(context).inflate(R.layout.moban_zxcp_item,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        FastenUtils.GlideLoadImage(context,holder.icon,articleGroups[position].imageUrl,3);
        holder.tv.setText(articleGroups[position].title);
        // A new listener is set on every bind because holders are reused for other positions. The
        // array is read at click time, using the position captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastenUtils.goToArticleDetailById(context,articleGroups[position].articleId,3);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so the adapter can be attached before any data
        // arrives.
        return articleGroups == null ? 0 : articleGroups.length;
    }



    /**
     * Looks up the image and title views once per inflated row, so binding only has to set their
     * content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView icon;
        private TextView tv;


        public MyViewHolder(View view) {
            super(view);
            icon = (RoundedImageView) view.findViewById(R.id.zxcp_item_icon);
            tv = (TextView) view.findViewById(R.id.zxcp_item_tv);

        }
    }
}
