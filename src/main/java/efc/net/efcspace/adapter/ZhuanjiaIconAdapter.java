/*
 * Shows a list of rounded images, one per ArticleGroup in the given array, each loaded from its
 * imageUrl. Tapping an image passes that entry's articleId to the detail helper with mode 1. A
 * null array yields an empty list.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.entity.ArticleGroup;
import efc.net.efcspace.utils.FastenUtils;

public class ZhuanjiaIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held by reference, so each bind and tap reads the array's current contents.
     */
    private ArticleGroup[] articleGroups;

    public ZhuanjiaIconAdapter(Context context, ArticleGroup[] articleGroups){
        this.context = context;
        this.articleGroups = articleGroups;

    }



    /**
     * Every item uses the same layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.moban_tuijian_item, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IconViewHolder iconViewHolder = (IconViewHolder) holder;
        FastenUtils.GlideLoadImage(context,iconViewHolder.imageView,articleGroups[position].imageUrl,0);
        // The listener indexes the array at tap time with the bound position, so it opens whatever
        // entry sits there when tapped.
        iconViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastenUtils.goToArticleDetailById(context,articleGroups[position].articleId,1);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Null-safe count, so the adapter can be built before the array is available.
        return articleGroups != null ? articleGroups.length : 0;
    }

    class IconViewHolder extends RecyclerView.ViewHolder{

        private RoundedImageView imageView;

        public IconViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.item_tuijian_image);
        }
    }
}
