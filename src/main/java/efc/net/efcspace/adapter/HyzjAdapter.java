/*
 * Shows an array of article groups as image-and-title tiles. Tapping a tile opens the article
 * detail for that group's articleId with type 2. The constructor is package-private, so only
 * classes in this adapter package can create the adapter. A null array shows no tiles.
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

public class HyzjAdapter extends RecyclerView.Adapter<HyzjAdapter.MyViewHolder> {
    private Context context;
    private ArticleGroup[] articleGroups;

    HyzjAdapter(Context context, ArticleGroup[] articleGroups) {
        this.context = context;
        this.articleGroups = articleGroups;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.moban_hyzj_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The final argument selects a loading option inside FastenUtils.GlideLoadImage and
        // differs from the value used by the other adapters.
        FastenUtils.GlideLoadImage(context, holder.icon, articleGroups[position].imageUrl, 1);

        holder.name.setText(articleGroups[position].title);
        // The listener reads the array at the position captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //专题
                FastenUtils.goToArticleDetailById(context, articleGroups[position].articleId, 2);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero items.
        return articleGroups == null ? 0 : articleGroups.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView icon;
        private TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.item_hyzj_icon);
            name = (TextView) itemView.findViewById(R.id.item_hyzj_name);
        }
    }
}
