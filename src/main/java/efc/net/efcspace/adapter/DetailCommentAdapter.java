/*
 * Renders comments as rows with the author's avatar, name, time, up to two tag labels, the text
 * and a thumb-up count. Tapping the avatar opens a detail screen for the comment's author. Tapping
 * the thumb area calls DetailModel.thumbupComment. That control is disabled for the length of the
 * request and, on success, flips isThumbUp and adjusts thumbUpCount on the shared Comment before
 * rebinding every row. Like state uses 0 for liked and any other value for not liked.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Comment;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.view.MessageDialog;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.MyViewholder> {
    private Context context;
    /**
     * Held by reference and mutated in place by the thumb-up callback. A null list counts as zero
     * rows.
     */
    private ArrayList<Comment> list;


    public DetailCommentAdapter(Context context, ArrayList<Comment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_libs, parent, false);
        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewholder holder, int position) {
        final Comment comment = list.get(position);
        FastenUtils.GlideLoadImage(context, holder.icon, comment.headImg, 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the comment author's user id with type 1, not the comment or article id.
                FastenUtils.goToArticleDetailById(context, comment.commentUserId, 1);
            }
        });
        holder.name.setText(comment.userName);
        holder.time.setText(comment.stringCreateTime);
        // A null tag list and an empty one both hide both labels. Both cases must set GONE because
        // a recycled row may still show labels from an earlier comment.
        if(comment.userTag==null){
            holder.lable1.setVisibility(View.GONE);
            holder.lable2.setVisibility(View.GONE);
        }else if(comment.userTag.size()==0){
            holder.lable1.setVisibility(View.GONE);
            holder.lable2.setVisibility(View.GONE);
        }else if(comment.userTag.size()==1){
            holder.lable1.setVisibility(View.VISIBLE);
            holder.lable2.setVisibility(View.GONE);
            holder.lable1.setText(comment.userTag.get(0).tagName);
        }else{
            holder.lable2.setVisibility(View.VISIBLE);
            holder.lable1.setVisibility(View.VISIBLE);
            holder.lable2.setText(comment.userTag.get(0).tagName);
            holder.lable1.setText(comment.userTag.get(1).tagName);
        }
        holder.content.setText(comment.context);
        holder.num.setText(String.valueOf(comment.thumbUpCount));
        // isThumbUp 0 marks the icon selected, that is, already liked. Every other value leaves it
        // unselected.
        if(comment.isThumbUp == 0){
            holder.ivThumb.setSelected(true);
        }else{
            holder.ivThumb.setSelected(false);
        }
        holder.ll_thumbup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the author id, article id and comment id. Which action the server takes is
                // not chosen here, and the local toggle happens only after the response.
                DetailModel.thumbupComment(context, comment.commentUserId, comment.articleId, comment.id, new SendYzmCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disabling the thumb area before the request is sent blocks repeated taps
                        // from firing overlapping requests for the same comment.
                        holder.ll_thumbup.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Re-enabled in onAfter so the control comes back after both success and
                        // failure.
                        holder.ll_thumbup.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MessageDialog dialog = new MessageDialog(context);
                        dialog.setMessage("连接服务器失败，请重试!");
                        dialog.show();
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        if (response.status == 0) {
                            // The comment keeps the new state; the row showing it now is rebound.
                            if(comment.isThumbUp == 0){
                                // Worked example: count 5 with isThumbUp 0 becomes count 4 with
                                // isThumbUp 1, and the icon is unselected after rebind. Count 5
                                // with isThumbUp 1 becomes 6 with isThumbUp 0.
                                comment.thumbUpCount--;
                                comment.isThumbUp = 1;
                            }else{
                                comment.thumbUpCount++;
                                comment.isThumbUp = 0;
                            }
                            // Rebinds all rows, since this callback does not track the comment's
                            // current adapter position.
                            notifyDataSetChanged();
                        } else {
                            MessageDialog dialog = new MessageDialog(context);
                            // Uses the server's message when it has one, and otherwise a fixed
                            // failure text. Local state is left untouched on failure.
                            if (TextUtils.isEmpty(response.codeMsg)) {
                                dialog.setMessage("点赞操作失败，请重试!");
                            } else {
                                dialog.setMessage(response.codeMsg);
                            }
                            dialog.show();
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    class MyViewholder extends RecyclerView.ViewHolder {

        private RoundedImageView icon;
        private TextView name, lable1, lable2, time, content, num;
        private ImageView ivThumb;
        private LinearLayout ll_thumbup;

        public MyViewholder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.comment_icon);
            name = (TextView) itemView.findViewById(R.id.comment_name);
            lable1 = (TextView) itemView.findViewById(R.id.comment_label1);
            lable2 = (TextView) itemView.findViewById(R.id.comment_label2);
            time = (TextView) itemView.findViewById(R.id.comment_time);
            content = (TextView) itemView.findViewById(R.id.tv_comment);
            num = (TextView) itemView.findViewById(R.id.zan_num);
            ivThumb = (ImageView) itemView.findViewById(R.id.zan);
            ll_thumbup = (LinearLayout)itemView.findViewById(R.id.ll_thumbup);
        }
    }
}
