/*
 * Feeds a RecyclerView with like records and draws each one as either an article card or a comment
 * card, chosen by the record's type field. getItemViewType passes that type to onCreateViewHolder,
 * which inflates the comment layout for 1 and the article layout for any other value.
 * onBindViewHolder casts the holder back to the matching class and fills it. Both cards share an
 * author header, an embedded article preview with up to two tags and a read count, and the same
 * click routing. The comment card also shows the comment, prefixed with the name given to the
 * constructor.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.entity.ThumbUp;
import efc.net.efcspace.utils.FastenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 点赞通用适配器
 */

public class ThumbMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating layouts, loading images, looking up colors and starting activities from
     * click handlers.
     */
    private Context context;

    /**
     * Held by reference and read on every count, type and bind call, so changes to it only show
     * after the usual notify calls; a null list yields zero items.
     */
    private ArrayList<ThumbUp> thumbUps;
    private String name;

    public ThumbMeAdapter(Context context, ArrayList<ThumbUp> thumbUps,String name) {
        this.context = context;
        this.thumbUps = thumbUps;
        this.name=name;
    }



    @Override
    public int getItemViewType(int position) {
        // The record's type is used directly as the view type, so creation and binding both branch
        // on it: 1 means a comment card and 0 an article card.
        return thumbUps.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder holder;
        // Only 1 selects the comment layout; every other view type falls through to the article
        // layout.
        if (viewType ==1){
            View view = LayoutInflater.from(context).inflate(R.layout.item_thumb_comment, parent,false);
            holder = new CommentViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_thumb_article, parent, false);
            holder = new ArticleViewHolder(view);
        }




        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // Declared final so the click listeners created below can capture it and read its fields when
    // tapped.
    final ThumbUp thumbUp = thumbUps.get(position);
        // Shortens the read count. Above 10000 it is divided by 10000, formatted with one decimal
        // and given the 万 suffix, so 12345 becomes "1.2万". Exactly 10000 is not above the limit
        // and stays "10000".
        int view_count=thumbUp.readNum;
        String num = String.valueOf(view_count);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if(view_count >10000){
            num = decimalFormat.format(view_count/10000.0f)+"万";
        }
        // The 阅读 suffix is added in both cases, so 12345 ends up as "1.2万阅读" and 500 as "500阅读".
        num=num+"阅读";
        switch (thumbUps.get(position).type){
            case 0:

                ArticleViewHolder holder1 = (ArticleViewHolder) holder;
                // Tapping the avatar passes the liking user's thumbUserId, not an article id, to
                // the detail helper with mode 1.
                FastenUtils.GlideLoadImage(context,holder1.icon,thumbUp.headImg,0);
                holder1.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, thumbUp.thumbUserId, 1);
                    }
                });
                // The preview image comes from the record's first list image URL.
                FastenUtils.GlideLoadImage(context, holder1.image, thumbUp.listImageUrl1, 2);
                holder1.name.setText(thumbUp.userName);
                // Each branch sets the visibility of both labels because holders are recycled, and
                // a skipped label would keep a tag from an earlier row. Null or empty hides both
                // labels. One tag shows label1 only. Two or more show the first two, and any
                // further tags are dropped.
                if (thumbUp.userTag ==null){
                    holder1.label1.setVisibility(View.GONE);
                    holder1.label2.setVisibility(View.GONE);
                }else {
                    if (thumbUp.userTag.size()==0){
                        holder1.label1.setVisibility(View.GONE);
                        holder1.label2.setVisibility(View.GONE);
                    }else if (thumbUp.userTag.size()==1){
                        holder1.label1.setVisibility(View.VISIBLE);
                        holder1.label2.setVisibility(View.GONE);
                        holder1.label1.setText(thumbUp.userTag.get(0).tagName);
                    }else {
                        holder1.label1.setVisibility(View.VISIBLE);
                        holder1.label2.setVisibility(View.VISIBLE);
                        holder1.label1.setText(thumbUp.userTag.get(0).tagName);
                        holder1.label2.setText(thumbUp.userTag.get(1).tagName);

                    }
                }
                // The update time goes in the header, and the release time goes in the embedded
                // preview below.
                holder1.time.setText(thumbUp.stringUpdateTime);
                holder1.news_title.setText(thumbUp.title);
                holder1.news_time.setText(thumbUp.stringReleaseTime);
                // Article tags follow the same pattern as the user tags: null or empty hides both,
                // one shows only news_label, two or more show the first two.
                if (thumbUp.articleTag==null){
                    holder1.news_label.setVisibility(View.GONE);
                    holder1.news_label2.setVisibility(View.GONE);
                }else {
                    if (thumbUp.articleTag.size()==0){
                        holder1.news_label.setVisibility(View.GONE);
                        holder1.news_label2.setVisibility(View.GONE);
                    }else if (thumbUp.articleTag.size()==1){
                        holder1.news_label2.setVisibility(View.GONE);
                        holder1.news_label.setVisibility(View.VISIBLE);
                        holder1.news_label.setText(thumbUp.articleTag.get(0).tagName);
                    }else {
                        holder1.news_label.setVisibility(View.VISIBLE);
                        holder1.news_label2.setVisibility(View.VISIBLE);
                        holder1.news_label.setText(thumbUp.articleTag.get(0).tagName);
                        holder1.news_label2.setText(thumbUp.articleTag.get(1).tagName);
                    }

                }
                // Shows the read string built at the top of this method.
                holder1.news_read.setText(num);

                        // A row tap is routed by templateId. 13 and 16 open ImageLibraryActivity
                        // and 14 opens VideoLibrayActivity, each with the article id as the
                        // "articleId" extra. Any other value goes to the generic detail helper
                        // with mode 0.
                        holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (thumbUp.templateId) {
                            case 13:
                            case 16:
                                Intent imgAc = new Intent(context, ImageLibraryActivity.class);
                                imgAc.putExtra("articleId", thumbUp.articleId);
                                context.startActivity(imgAc);
                                break;
                            case 14:
                                Intent videoAc = new Intent(context, VideoLibrayActivity.class);
                                videoAc.putExtra("articleId", thumbUp.articleId);
                                context.startActivity(videoAc);
                                break;
                            default:
                                FastenUtils.goToArticleDetailById(context, thumbUp.articleId, 0);
                                break;
                        }
                    }
                });


                break;
            case 1:

                // The comment card repeats the article card's header and preview binding, but uses
                // the thumb1_* views.
                CommentViewHolder holder2 = (CommentViewHolder) holder;
                FastenUtils.GlideLoadImage(context,holder2.icon,thumbUp.headImg,0);
                holder2.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, thumbUp.thumbUserId, 1);
                    }
                });
                FastenUtils.GlideLoadImage(context, holder2.image, thumbUp.listImageUrl1, 2);
                holder2.name.setText(thumbUp.userName);
                if (thumbUp.userTag ==null){
                    holder2.label1.setVisibility(View.GONE);
                    holder2.label2.setVisibility(View.GONE);
                }else {
                    if (thumbUp.userTag.size()==0){
                        holder2.label1.setVisibility(View.GONE);
                        holder2.label2.setVisibility(View.GONE);
                    }else if (thumbUp.userTag.size()==1){
                        holder2.label1.setVisibility(View.VISIBLE);
                        holder2.label2.setVisibility(View.GONE);
                        holder2.label1.setText(thumbUp.userTag.get(0).tagName);
                    }else {
                        holder2.label1.setVisibility(View.VISIBLE);
                        holder2.label2.setVisibility(View.VISIBLE);
                        holder2.label1.setText(thumbUp.userTag.get(0).tagName);
                        holder2.label2.setText(thumbUp.userTag.get(1).tagName);

                    }
                }
                holder2.time.setText(thumbUp.stringUpdateTime);

                // The displayed text is "@" + name + ":" followed by the record's context field.
                String result="@"+name+":"+thumbUp.context;

                // start is where the prefix begins, which is 0 because result starts with it. end
                // holds the prefix length, so the span covers exactly the prefix. For example, a
                // name "abc" gives "@abc:" and a colored range 0 to 5.
                int start=result.indexOf("@"+name+":");
                int end = ("@"+name+":").length();

                SpannableStringBuilder builder = new SpannableStringBuilder(result);

                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.tab_text_select));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the prefix from
                // taking its color.
                builder.setSpan(span,start,start+end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder2.comment.setText(builder);
                holder2.news_title.setText(thumbUp.title);
                holder2.news_time.setText(thumbUp.stringReleaseTime);
                // Same null, empty, one and two-or-more tag handling as the article card, and for
                // the same recycling reason.
                if (thumbUp.articleTag==null){
                    holder2.news_label.setVisibility(View.GONE);
                    holder2.news_label2.setVisibility(View.GONE);
                }else {
                    if (thumbUp.articleTag.size()==0){
                        holder2.news_label.setVisibility(View.GONE);
                        holder2.news_label2.setVisibility(View.GONE);
                    }else if (thumbUp.articleTag.size()==1){
                        holder2.news_label2.setVisibility(View.GONE);
                        holder2.news_label.setVisibility(View.VISIBLE);
                        holder2.news_label.setText(thumbUp.articleTag.get(0).tagName);
                    }else {
                        holder2.news_label.setVisibility(View.VISIBLE);
                        holder2.news_label2.setVisibility(View.VISIBLE);
                        holder2.news_label.setText(thumbUp.articleTag.get(0).tagName);
                        holder2.news_label2.setText(thumbUp.articleTag.get(1).tagName);
                    }

                }
                holder2.news_read.setText(num);

                // Same templateId routing as the article card, so both card types open the same
                // screens.
                holder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (thumbUp.templateId) {
                            case 13:
                            case 16:
                                Intent imgAc = new Intent(context, ImageLibraryActivity.class);
                                imgAc.putExtra("articleId", thumbUp.articleId);
                                context.startActivity(imgAc);
                                break;
                            case 14:
                                Intent videoAc = new Intent(context, VideoLibrayActivity.class);
                                videoAc.putExtra("articleId", thumbUp.articleId);
                                context.startActivity(videoAc);
                                break;
                            default:
                                FastenUtils.goToArticleDetailById(context, thumbUp.articleId, 0);
                                break;
                        }
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, matching the null list the constructor accepts.
        return thumbUps== null ? 0 : thumbUps.size();
    }

    /**
     * Holder for the article card. Header views use thumb_* ids, and the preview widgets are
     * looked up inside the thumb_news container.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder{

        private TextView name,label1,label2,time;
        private RoundedImageView icon;
        private View news;
        private TextView news_title,news_label,news_label2,news_time,news_read;
        private RoundedImageView image;
        public ArticleViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.thumb_name);
            label1 = (TextView) itemView.findViewById(R.id.thumb_label1);
            label2 = (TextView) itemView.findViewById(R.id.thumb_label2);
            time = (TextView) itemView.findViewById(R.id.thumb_time);
            icon = (RoundedImageView) itemView.findViewById(R.id.thumb_icon);
            news = itemView.findViewById(R.id.thumb_news);
            // Searching inside the container lets both layouts reuse the same preview ids without
            // clashing with the header.
            news_title = (TextView)news.findViewById(R.id.news_title);
            news_label = (TextView) news.findViewById(R.id.news_zhuanjia_icon);
            news_label2 = (TextView) news.findViewById(R.id.news_zhuanjia_icon1);
            news_time = (TextView) news.findViewById(R.id.tv_news_time);
            news_read = (TextView)news.findViewById(R.id.tv_read);
            image = (RoundedImageView) news.findViewById(R.id.news_image);


        }
    }

    /**
     * Holder for the comment card. It uses the same preview ids as the article card, but thumb1_*
     * header ids, the comment TextView and a thumb1_comment_news container.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder{

        private TextView name,label1,label2,time;
        private RoundedImageView icon;
        private TextView comment;
        private View news;
        private TextView news_title,news_label,news_label2,news_time,news_read;
        private RoundedImageView image;

        public CommentViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.thumb1_name);
            label1 = (TextView) itemView.findViewById(R.id.thumb1_label1);
            label2 = (TextView) itemView.findViewById(R.id.thumb1_label2);
            time = (TextView) itemView.findViewById(R.id.thumb1_time);
            icon = (RoundedImageView) itemView.findViewById(R.id.thumb1_icon);
            comment = (TextView) itemView.findViewById(R.id.tv_comment_thumb1);
            news = itemView.findViewById(R.id.thumb1_comment_news);
            news_title = (TextView)news.findViewById(R.id.news_title);
            news_label = (TextView) news.findViewById(R.id.news_zhuanjia_icon);
            news_label2 = (TextView) news.findViewById(R.id.news_zhuanjia_icon1);
            news_time = (TextView) news.findViewById(R.id.tv_news_time);
            news_read = (TextView)news.findViewById(R.id.tv_read);
            image = (RoundedImageView) news.findViewById(R.id.news_image);


        }
    }
}
