/*
 * Lists experts with avatar, name, domain, current institution and a follow-state icon. The icon's
 * image and enabled state come from followType. Only state 2 gets a click handler, which sends a
 * follow request through MineModel.httpGetFollow. On success the returned state is written back
 * into the Expert, so later binds show it. Tapping the row passes the expert's id to the detail
 * helper with mode 2.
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
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.entity.Expert;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;

import java.util.ArrayList;

import okhttp3.Call;

public class ZjSearchAdapter extends RecyclerView.Adapter<ZjSearchAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference; a null list yields zero items.
     */
    private ArrayList<Expert> experts;

    public ZjSearchAdapter(Context context, ArrayList<Expert> experts){

        this.context = context;
        this.experts = experts;

    }

    @Override
    public ZjSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zhuanjialist,parent,false);
        return new ZjSearchAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Expert expert = experts.get(position);
        LogUtils.log("userList","pos="+position+",name="+expert.name+",type:"+expert.followType);
        // The avatar is loaded through the search variant of the image helper.
        FastenUtils.GlideLoadImageWithSearch(context, holder.icon,expert.headUrl,1);
        holder.name.setText(expert.name);
        // The domain is prefixed with "领域：" as it stands, with no empty check.
        holder.domain.setText("领域："+expert.domain);
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the "暂无介绍"
        // fallback.
        if(!TextUtils.isEmpty(expert.institution)){
            holder.work.setText("现单位："+expert.institution);
        }else {
            holder.work.setText("现单位：暂无介绍");
        }

        // Disabled on every bind because a recycled holder last bound to state 2 still has its
        // click listener. A disabled view does not deliver clicks, so only state 2 turns it back
        // on.
        holder.iv.setEnabled(false);
        // INVISIBLE rather than GONE, so the icon's space is kept and rows stay aligned.
        if (expert.followType == -1){
            holder.iv.setVisibility(View.INVISIBLE);
        }else {
            // States 0 and 1 only change the image and stay disabled.
            if (expert.followType == 0){
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.drawable.yiguanzhu);
            }else if (expert.followType == 1){
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.drawable.huxiangguanzhu);

            }else if (expert.followType == 2){
                holder.iv.setEnabled(true);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.drawable.guanzhu);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow request uses expert.userId, while the row tap below uses
                        // expert.id.
                        MineModel.httpGetFollow(context, expert.userId, new FollowCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.log("e",e.toString());
                                MessageDialog dialog = new MessageDialog(context);
                                dialog.setMessage("关注失败,请稍后再试!");
                                dialog.show();
                            }

                            @Override
                            public void onResponse(Result<Integer> response, int id) {

                                // Status 0 is success. The returned state is stored on the Expert.
                                // Only 0 and 1 change the image, but any returned value disables
                                // the icon.
                                if (response.status == 0){
                                    expert.followType = response.data;
                                    if (response.data == 0) {
                                        holder.iv.setImageResource(R.drawable.yiguanzhu);
                                    }
                                    else if (response.data == 1) {
                                        holder.iv.setImageResource(R.drawable.huxiangguanzhu);
                                    }
                                    holder.iv.setEnabled(false);
                                    IconMsgDialog dialog = new IconMsgDialog(context);
                                    dialog.setMessage("关注成功!");
                                    dialog.show();

                                }else {
                                    // Status 1 with code 2024 sends the user to login instead of
                                    // showing an error.
                                    if (response.status == 1 && response.code == 2024){
                                        FastenUtils.needUserLogin(context);
                                    }else {
                                        MessageDialog dialog = new MessageDialog(context);
                                        // Shows the server's codeMsg when present; otherwise falls
                                        // back to the generic message.
                                        if (!TextUtils.isEmpty(response.codeMsg)){
                                            dialog.setMessage(response.codeMsg);
                                        }else {
                                            dialog.setMessage("关注失败,请稍后再试!");
                                        }
                                                dialog.show();

                                    }
                                }
                            }
                        });

                    }
                });

            }

        }
        // The row tap is set on every bind regardless of follow state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastenUtils.goToArticleDetailById(context, expert.id, 2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return experts== null ? 0 : experts.size();
    }
    /**
     * Caches the row's views so binding avoids repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private RoundedImageView icon;
        private TextView name,work,domain;
        private ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.zj_head_icon);
            iv = (ImageView) itemView.findViewById(R.id.zj_iv);
            name = (TextView) itemView.findViewById(R.id.zj_name);
            work = (TextView) itemView.findViewById(R.id.zj_danwei);
            domain = (TextView)itemView.findViewById(R.id.zj_lingyu);
        }
    }
}
