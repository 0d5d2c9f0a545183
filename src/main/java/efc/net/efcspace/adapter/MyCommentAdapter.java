/*
 * Binds a list of Comment records into item_mycomment rows, each showing the commenter (avatar,
 * name, up to two user tags, time, comment text) above an embedded article summary (title, up to
 * two article tags, source, release time, read count, thumbnail). The holder looks up every child
 * view once. onBindViewHolder fills those views from the comment at the position and attaches two
 * click handlers. The avatar passes the commenter's id to FastenUtils, and the whole row opens an
 * article screen chosen by the comment's template id. The adapter keeps the caller's list and
 * reads it on every bind and count.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.entity.Comment;
import efc.net.efcspace.utils.FastenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes to it appear only after the owner calls a notify
     * method.
     */
    private ArrayList<Comment> comments;

    public MyCommentAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mycomment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Comment comment=comments.get(position);
        //格式化阅读数字
        String readNum;
        int num=comment.readNum;
        if (num>10000){
            DecimalFormat df =new DecimalFormat("0.0");
            // The cast applies to num before the division, so the division is done in float and
            // keeps the fraction.
            readNum=df.format((float)num/10000)+"万";
        }else {
            readNum=String.valueOf(num);
        }
        readNum+="阅读";

        FastenUtils.GlideLoadImage(context,holder.icon, comment.headImg,0);

        // The listener captures the final comment, so a recycled holder gets a fresh listener on
        // every bind that points at its current data.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击用户头像跳转到主页
                FastenUtils.goToArticleDetailById(context,comment.commentUserId,1);
            }
        });
        holder.name.setText(comment.userName);
        //显示0-2个用户标签
        if (comment.userTag == null) {
            holder.label1.setVisibility(View.GONE);
            holder.label2.setVisibility(View.GONE);
        } else if (comment.userTag.size() == 0) {
            holder.label1.setVisibility(View.GONE);
            holder.label2.setVisibility(View.GONE);
        } else if (comment.userTag.size() == 1) {
            holder.label1.setVisibility(View.VISIBLE);
            holder.label2.setVisibility(View.GONE);
            holder.label1.setText(comment.userTag.get(0).tagName);
        } else {
            holder.label1.setVisibility(View.VISIBLE);
            holder.label2.setVisibility(View.VISIBLE);
            holder.label1.setText(comment.userTag.get(0).tagName);
            holder.label2.setText(comment.userTag.get(1).tagName);
        }
        holder.time.setText(comment.stringCreateTime);
        holder.comment.setText(comment.context);



        holder.title.setText(comment.title);
        //显示0-2个文章标签
        if (comment.articleTag == null) {
            holder.news_label.setVisibility(View.GONE);
            holder.news_label2.setVisibility(View.GONE);
        } else if (comment.articleTag.size() == 0) {
            holder.news_label.setVisibility(View.GONE);
            holder.news_label2.setVisibility(View.GONE);
        } else if (comment.articleTag.size() == 1) {
            holder.news_label2.setVisibility(View.GONE);
            holder.news_label.setVisibility(View.VISIBLE);
            holder.news_label.setText(comment.articleTag.get(0).tagName);
        } else {
            holder.news_label.setVisibility(View.VISIBLE);
            holder.news_label2.setVisibility(View.VISIBLE);
            holder.news_label.setText(comment.articleTag.get(0).tagName);
            holder.news_label2.setText(comment.articleTag.get(1).tagName);
        }
        //设置来源
        if (!TextUtils.isEmpty(comment.source)) {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(comment.source);
        }else {
            holder.source.setVisibility(View.GONE);
        }
        holder.news_time.setText(comment.stringReleaseTime);
        holder.read.setText(readNum);
        FastenUtils.GlideLoadImage(context,holder.image, comment.listImageUrl1,2);
        //item点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Template ids 13 and 16 open the image gallery screen and 14 opens the video
                // screen. Any other id goes to FastenUtils with the article id and a final
                // argument of 0, whereas the avatar handler passes a user id and 1.
                switch (comment.templateId) {
                    case 13:
                    case 16:
                        //图集详情
                        Intent intent1=new Intent(context, ImageLibraryActivity.class);
                        intent1.putExtra("articleId",comment.articleId);
                        context.startActivity(intent1);
                        break;
                    case 14:
                        //视频详情
                        Intent intent2=new Intent(context, VideoLibrayActivity.class);
                        intent2.putExtra("articleId",comment.articleId);

                        context.startActivity(intent2);

                        break;
                    default:
                        FastenUtils.goToArticleDetailById(context,comment.articleId,0);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return comments==null?0:comments.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView icon;
        private TextView name;
        private TextView label1;
        private TextView label2;
        private TextView time;
        private TextView comment;
        private View news;
       //新闻
        private TextView title;
        private RoundedImageView image;
        private TextView news_label;
        private TextView news_label2;
        private TextView read;
        private TextView news_time;
        private TextView source;



        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.comment_icon);
            name = (TextView) itemView.findViewById(R.id.comment_name);
            label1 = (TextView) itemView.findViewById(R.id.comment_label1);
            label2 = (TextView) itemView.findViewById(R.id.comment_label2);
            time = (TextView) itemView.findViewById(R.id.comment_time);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            // The article part is a nested container, and its children are looked up inside it
            // instead of across the whole row.
            news = itemView.findViewById(R.id.comment_news);
            title = (TextView) news.findViewById(R.id.news_title);
            image = (RoundedImageView) news.findViewById(R.id.news_image);
            news_label = (TextView) news.findViewById(R.id.news_zhuanjia_icon);
            news_label2 = (TextView) news.findViewById(R.id.news_zhuanjia_icon1);
            news_time= (TextView) news.findViewById(R.id.tv_news_time);
            read = (TextView) news.findViewById(R.id.tv_read);
            image = (RoundedImageView) news.findViewById(R.id.news_image);
            source= (TextView) news.findViewById(R.id.tv_source);

        }
    }
}
