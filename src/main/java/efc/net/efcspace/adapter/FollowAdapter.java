/*
 * Shows followed users with avatar, name, up to two tag labels, published-article count and a
 * follow-state icon chosen from followType. Only followType 2 makes the icon tappable. A tap sends
 * a follow request through MineModel.httpGetFollow. On success the returned type is written back
 * into the Follow object and the icon is swapped in place, without notifying the adapter. Status 1
 * with code 2024 sends the user to login, and any other failure shows the server message or a
 * fallback text. Tapping the row opens article detail for follow.id with type 1.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.entity.Follow;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Follow> follows;

    public FollowAdapter(Context context, ArrayList<Follow> follows) {
        this.context = context;
        this.follows = follows;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.follow_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Follow follow = follows.get(position);
        LogUtils.log("userList", "pos=" + position + ",name=" + follow.userName + ",type:" + follow.followType);
        int publish = follow.publish;
        String num = publish + "";
        // The threshold is strictly above 10000. So 25000 gives "2.5" plus "万", which shows as
        // "发表文章(2.5万)", while exactly 10000 stays "发表文章(10000)".
        if (publish > 10000) {
            //数量大于1万的显示多少w
            num = new DecimalFormat("0.0").format(publish / 10000f) + "万";
        }
        String fabiao = "发表文章(" + num + ")";
        FastenUtils.GlideLoadImage(context, holder.icon, follow.headImg, 0);
        holder.name.setText(follow.userName);
        // A null or empty tag list hides both labels. One tag fills label1 only. Two or more tags
        // fill both labels with the first two, and any further tags are not shown.
        if (follow.userTag == null) {
            holder.label1.setVisibility(View.GONE);
            holder.label2.setVisibility(View.GONE);
        } else {
            if (follow.userTag.size() == 0) {
                holder.label1.setVisibility(View.GONE);
                holder.label2.setVisibility(View.GONE);
            } else if (follow.userTag.size() == 1) {
                holder.label1.setVisibility(View.VISIBLE);
                holder.label2.setVisibility(View.GONE);
                holder.label1.setText(follow.userTag.get(0).tagName);
            } else {
                holder.label1.setVisibility(View.VISIBLE);
                holder.label2.setVisibility(View.VISIBLE);
                holder.label1.setText(follow.userTag.get(0).tagName);
                holder.label2.setText(follow.userTag.get(1).tagName);
            }
        }
        holder.tv.setText(fabiao);
        // The icon is disabled first because holders are recycled. A disabled view ignores taps,
        // so a click listener left from an earlier type-2 bind does not fire here; only type 2
        // enables it again.
        holder.iv.setEnabled(false);
        if (follow.followType == 0) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.iv.setImageResource(R.drawable.yiguanzhu);
        } else if (follow.followType == -1) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            holder.iv.setVisibility(View.INVISIBLE);
        } else if (follow.followType == 1) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.iv.setImageResource(R.drawable.huxiangguanzhu);
        } else if (follow.followType == 2) {
            holder.iv.setEnabled(true);
            holder.iv.setVisibility(View.VISIBLE);
            holder.iv.setImageResource(R.drawable.guanzhu);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineModel.httpGetFollow(context, follow.id, new FollowCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            LogUtils.log("e", e.toString());
                        }

                        //返回int，当前的followType
                        @Override
                        public void onResponse(Result<Integer> result, int i) {
                            if (result.status == 0) {
                                // Storing the new type in the entity means a later rebind of this
                                // row draws the followed state. A returned value other than 0 or 1
                                // leaves the image unchanged but still disables it.
                                follow.followType = result.data;
                                if (result.data == 0) {
                                    holder.iv.setImageResource(R.drawable.yiguanzhu);
                                } else if (result.data == 1) {
                                    holder.iv.setImageResource(R.drawable.huxiangguanzhu);
                                }
                                // Disabling the icon after success stops a second follow request
                                // from this row.
                                holder.iv.setEnabled(false);
                                IconMsgDialog iconMsgDialog = new IconMsgDialog(context);
                                iconMsgDialog.setMessage("关注成功!");
                                iconMsgDialog.show();
                            } else if (result.status == 1 && result.code == 2024) {
                                FastenUtils.needUserLogin(context);
                            } else {
                                MessageDialog messageDialog = new MessageDialog(context);
                                if (!TextUtils.isEmpty(result.codeMsg)) {
                                    messageDialog.setMessage(result.codeMsg);
                                } else {
                                    messageDialog.setMessage("关注失败,请稍后再试!");
                                }
                                messageDialog.show();
                            }
                        }
                    });
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastenUtils.goToArticleDetailById(context, follow.id, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return follows == null ? 0 : follows.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView icon;
        private RoundedImageView iv;
        private TextView name, label1, label2, tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.follow_head_icon);
            iv = (RoundedImageView) itemView.findViewById(R.id.follow_iv);
            name = (TextView) itemView.findViewById(R.id.follow_name);
            label1 = (TextView) itemView.findViewById(R.id.follow_label1);
            label2 = (TextView) itemView.findViewById(R.id.follow_label2);
            tv = (TextView) itemView.findViewById(R.id.follow_fabiao);
        }
    }
}
