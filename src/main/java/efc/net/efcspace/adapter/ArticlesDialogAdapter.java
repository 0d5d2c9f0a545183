/*
 * Binds ArticleBaseSolr entries to richer rows with an image, title, source, time and a formatted
 * read count. The row and its status icon are put in the selected state when isTopper is 1. Taps
 * are passed, as the holder, to an optional listener set through
 * setOnRecyclerViewClickItemListener. The list is held by the reference given to the constructor.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.entity.ArticleBaseSolr;
import efc.net.efcspace.utils.FastenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ArticlesDialogAdapter extends RecyclerView.Adapter<ArticlesDialogAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ArticleBaseSolr> articleBaseSolrs;
    private OnRecyclerViewClickItemListener onRecyclerViewClickItemListener;

    public ArticlesDialogAdapter(Context context, ArrayList<ArticleBaseSolr> articleBaseSolrs) {
        this.context = context;
        this.articleBaseSolrs = articleBaseSolrs;
    }

    public void setOnRecyclerViewClickItemListener(OnRecyclerViewClickItemListener onItemClickListener) {
        this.onRecyclerViewClickItemListener = onItemClickListener;
    }

    @Override
    public ArticlesDialogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xuanji_dialog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArticlesDialogAdapter.MyViewHolder holder, int position) {
        // The selected state is set on both the row and its status icon, and in both branches, so
        // recycled holders do not keep the state of an earlier row.
        if (articleBaseSolrs.get(position).isTopper == 1) {
            holder.itemView.setSelected(true);
            holder.iv.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
            holder.iv.setSelected(false);
        }
        // The image comes from the entry's listImageUrl1.
        FastenUtils.GlideLoadImage(context, holder.icon, articleBaseSolrs.get(position).listImageUrl1, 2);
        holder.title.setText(articleBaseSolrs.get(position).articleTitle);
        // An empty or null source hides its view. The text is still assigned further down.
        if (TextUtils.isEmpty(articleBaseSolrs.get(position).source)) {
            holder.source.setVisibility(View.GONE);
        } else {
            holder.source.setVisibility(View.VISIBLE);
        }
        holder.time.setText(articleBaseSolrs.get(position).time);
        // The read count is formatted by changeText and followed by 阅读.
        holder.read.setText(changeText(articleBaseSolrs.get(position).readNum) + "阅读");
        holder.source.setText(articleBaseSolrs.get(position).source);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickItemListener != null) {
                    onRecyclerViewClickItemListener.onItemClick(holder);
                }
            }
        });
    }

    /**
     * Counts up to 9999 are shown as plain digits. Larger counts are divided by 10000 in float and
     * formatted to one decimal place with 万. For example, 12345 gives 1.2345, which is shown as
     * "1.2万". 99999 gives 9.9999, which rounds to "10.0万".
     */
    private String changeText(int readNum) {
        String result = String.valueOf(readNum);
        if (readNum > 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            float f = (float) readNum / 10000;
            result = df.format(f) + "万";
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return articleBaseSolrs == null ? 0 : articleBaseSolrs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView icon;
        private TextView title;
        private TextView source;
        private TextView time;
        private TextView read;
        private ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.video_img);
            title = (TextView) itemView.findViewById(R.id.video_title);
            source = (TextView) itemView.findViewById(R.id.video_source);
            time = (TextView) itemView.findViewById(R.id.video_time);
            read = (TextView) itemView.findViewById(R.id.video_read);
            iv = (ImageView) itemView.findViewById(R.id.zanting_status);
        }
    }
}
