/*
 * Shows a RecyclerView of article records in which each record's templateId picks one of twelve
 * row layouts. The layouts are text with image, big image, three images, text only, video cover,
 * banner carousel, single or big advertisement, and four section blocks that each host their own
 * nested list. onCreateViewHolder inflates a layout and wraps it in a matching inner holder, and
 * onBindViewHolder fills that holder from the same record and wires taps to article detail pages,
 * redirect URLs or section list activities. Every bound row also gets a long-press delete dialog
 * that calls EditorModel.deleteArticle and, on success, removes the record from the shared list
 * and redraws. The list given to the constructor is stored as is, so caller and adapter work on
 * the same records.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.BzkActivity;
import efc.net.efcspace.activity.CpkActivity;
import efc.net.efcspace.activity.HyzjActivity;
import efc.net.efcspace.activity.JskActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.NoneItemListener;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.ArticleGroup;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.PublishDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type ids. Each value has to equal a Record.templateId, because getItemViewType returns
     * that field unchanged and both switches below dispatch on these constants.
     */
    private static final int TYPE_NEWS_IMAGE=1;
    private static final int TYPE_NEWS_IMAGE_BIGGER =2;
    private static final int TYPE_THREE_IMAGE =3;
    private static final int TYPE_NEWS_TEXT=4;
    private static final int TYPE_NEWS_VOIDE=5;
    private static final int TYPE_BANNER=6;
    private static final int TYPE_GUANGGAO=7;
    private static final int TYPE_GUANGGAO_BIGGER=8;
    private static final int TYPE_ZXCP=9;//最新出品
    private static final int TYPE_JSQY=10;//技术企业
    private static final int TYPE_HYZJ=11;//行业资讯
    private static final int TYPE_ZHUANJIA=12;
    /**
     * Used to inflate rows, load images through FastenUtils, build dialogs, pass to EditorModel
     * and start the section list activities.
     */
    private Context context;
    /**
     * The caller's own list, not a copy: a successful delete removes from it directly, and every
     * bind reads records from it by adapter position.
     */
    private ArrayList<Record> list;
    /**
     * Optional. It stays null until setNoneItemListener is called, and the delete callback checks
     * for null before calling it.
     */
    private NoneItemListener noneItemListener;
    /**
     * Keeps both references as passed; a null list is tolerated only by getItemCount, which then
     * reports zero rows.
     */
    public PublishAdapter(Context context, ArrayList<Record> list){
        this.context=context;
        this.list=list;
    }

    /**
     * The record's templateId is returned as the view type, so RecyclerView recycles a holder only
     * into rows that use the same template.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).templateId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when the templateId matches none of the twelve cases, and that null is what
        // gets returned.
        RecyclerView.ViewHolder holder=null;
        View view;
        switch (viewType){
            case TYPE_BANNER:{
                // Inflating against the parent with attachToRoot false gives the row the parent's
                // layout params while leaving the attaching to RecyclerView, which requires it.
                view=LayoutInflater.from(context).inflate(R.layout.moban_banner,parent,false);
                holder=new BannerViewHolder(view);
            }
            break;
            case TYPE_NEWS_IMAGE:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_news,parent,false);
                holder=new TextImageViewHolder(view);
            }
            break;
            case TYPE_NEWS_IMAGE_BIGGER:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_news_bigger_image,parent,false);
                holder=new TextBiggerImageViewHolder(view);
            }
            break;
            case TYPE_THREE_IMAGE:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_image,parent,false);
                holder=new ThreeImageViewHolder(view);
            }
            break;
            case TYPE_NEWS_TEXT:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_text,parent,false);
                holder=new TextViewHolder(view);
            }
            break;
            case TYPE_NEWS_VOIDE:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_voide,parent,false);
                holder=new VoideViewHolder(view);
            }
            break;
            case TYPE_GUANGGAO:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_guanggao,parent,false);
                holder=new AdViewHolder(view);
            }
            break;
            case TYPE_GUANGGAO_BIGGER:{
                view=LayoutInflater.from(context).inflate(R.layout.moban_guanggao_bigger,parent,false);
                holder=new AdBiggerViewHolder(view);
            }
            break;
            // The section blocks from here on hold a nested list or sub-rows instead of a single
            // article.
            case TYPE_ZXCP:{//最新出品
                view=LayoutInflater.from(context).inflate(R.layout.moban_zxcp,parent,false);
                holder=new ZxcpViewHolder(view);
            }
            break;
            case TYPE_JSQY:{//技术企业
                view=LayoutInflater.from(context).inflate(R.layout.moban_jsqy,parent,false);
                holder=new JsqyViewHolder(view);
            }
            break;
            case TYPE_HYZJ:{//行业资讯
                view=LayoutInflater.from(context).inflate(R.layout.moban_hangyezhuanjia,parent,false);
                holder=new HyzjViewHolder(view);
            }
            break;
            case TYPE_ZHUANJIA:{//专家智囊
                view=LayoutInflater.from(context).inflate(R.layout.moban_tuijian,parent,false);
                holder=new ZhuanJiaViewHolder(view);
            }
            break;
        }
        return holder;
    }
    /**
     * Read-count label for the technology-enterprise sub-rows. Counts up to 9999 are printed as
     * they are; larger ones are divided by 10000 and printed with one decimal plus the 万 suffix.
     * For example, 9999 gives "9999阅读", 10000 gives 1.0 and so "1.0万阅读", and 123456 gives 12.3456,
     * printed as "12.3万阅读".
     */
    private String changeText(int readNum){
        String str = String.valueOf(readNum);
        if(readNum>9999){
            // The "0.0" pattern always keeps exactly one decimal and rounds half-even, so 12500
            // (1.25) prints as "1.2" while 13500 (1.35) prints as "1.4".
            DecimalFormat df=new DecimalFormat("0.0");
            str = df.format(readNum/10000f) +"万";
        }
        return str + "阅读";
    }
    /**
     * Can be set at any time. The delete callback reads the field when the server responds, not
     * when the dialog opens.
     */
    public void setNoneItemListener(NoneItemListener noneItemListener){
        this.noneItemListener =noneItemListener;
    }
    /**
     * Runs for every row shown or rebound. It first attaches the delete long-press shared by all
     * templates, then fills the template-specific views. Each listener created here captures this
     * call's position, so the list order must not change without a notify call that rebinds the
     * rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Same formatting as changeText, but the threshold here is above 10000. So exactly 10000
        // stays "10000阅读", while 10001 becomes 1.0001 and prints as "1.0万阅读". The string is built
        // once per bind and used by the five single-article templates.
        int readNum = list.get(position).readNum;
        String str = String.valueOf(readNum);
        if(readNum>10000){
            DecimalFormat df=new DecimalFormat("0.0");
            str = df.format(readNum/10000f) +"万";
        }
        str += "阅读";
        // Set on every row type, including banners, ads and section blocks. Returning true marks
        // the long press as consumed, so releasing the finger does not also fire the row's click
        // listener.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new confirmation dialog is built for each long press, so no dialog state
                // carries over between rows.
                PublishDialog dialog = new PublishDialog(context);
                dialog.setInfo("确定要删除这篇文章吗？", "删除后无法找回", "确定", "再想想");
                // Only the left button deletes; the right one has an empty handler.
                dialog.setDialogClickListener(new DialogClickListener() {
                    @Override
                    public void clickLeft() {
                        //进行删除
                        LogUtils.log("TAG", "id=" + list.get(position).id + ",usercode=" + SharedPreferencesUtils.getUserCode(context));
                        // Deletes by the id of the record at the position captured at bind time,
                        // and the outcome comes back through SendYzmCallback.
                        EditorModel.deleteArticle(context, list.get(position).id, new SendYzmCallback() {
                            // Runs when the request fails before a usable response arrives. It
                            // only shows a connection error dialog and leaves the list and rows
                            // unchanged.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                MessageDialog dialog = new MessageDialog(context);
                                dialog.setMessage("连接服务器失败，请稍后再试！");
                                dialog.show();
                            }

                            // A status of 0 counts as success; any other status keeps the row and
                            // reports why.
                            @Override
                            public void onResponse(Result<String> response, int id) {
                                if (response.status == 0) {
                                    // Removes the index captured at bind time.
                                    // notifyDataSetChanged then rebinds every visible row, so each
                                    // row's listeners capture its new, shifted position.
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    // Fires after each successful removal whatever the number of
                                    // rows left, so the listener itself must check whether the
                                    // list is now empty.
                                    if (noneItemListener != null)
                                        noneItemListener.noneItemToDo();
                                } else {
                                    MessageDialog dialog = new MessageDialog(context);
                                    // Uses the response's codeMsg when it has text;
                                    // TextUtils.isEmpty treats null and "" alike, and both fall
                                    // back to the default failure message.
                                    if (TextUtils.isEmpty(response.codeMsg))
                                        dialog.setMessage("删除文章失败！");
                                    else dialog.setMessage(response.codeMsg);
                                    dialog.show();
                                }
                            }
                        });
                    }

                    // Pressing the right button does nothing here.
                    @Override
                    public void clickRight() {

                    }
                });
                dialog.show();
                return true;
            }
        });
        // Switches on templateId again rather than on the holder class. Each cast below holds
        // because onCreateViewHolder built the holder from the same value for this position.
        switch (list.get(position).templateId){
            case TYPE_BANNER :{
                final BannerViewHolder bannerHolder=(BannerViewHolder)holder;
                // One image URL per ArticleGroup, in array order, so carousel page order equals
                // group order. articleGroups must be non-null for a banner record, because the
                // loop iterates it directly.
                List<String> banners=new ArrayList<>();
                for (ArticleGroup group:list.get(position).articleGroups){
                    banners.add(group.imageUrl);
                }
                bannerHolder.banner.getWidth();
                bannerHolder.banner.getHeight();
                // Each carousel page is loaded through FastenUtils.GlideLoadImage. The page value
                // arrives as Object and is cast back to the String URLs collected above.
                bannerHolder.banner.setImages(banners, new Banner.OnLoadImageListener() {
                    @Override
                    public void OnLoadImage(ImageView view, Object url) {
                        FastenUtils.GlideLoadImage(context, view, (String) url, 4);
                    }
                });
                // Replaces any click listener left on a recycled banner holder with one tied to
                // this record.
                bannerHolder.banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(View view, int i) {
                        LogUtils.log("TAG","i="+i);
                        // The click index is used as i-1, so a reported index of 1 opens
                        // articleGroups[0]. The index is taken as 1-based, and an index of 0 would
                        // step outside the array.
                        FastenUtils.goToArticleDetailByUrl(context,list.get(position).articleGroups[i-1].redirectUrl);
                    }
                });
            }
            break;
            case TYPE_NEWS_IMAGE :{
                // The holder views were looked up once at creation, so binding only sets texts,
                // visibility and listeners.
                final TextImageViewHolder textImageHolder=(TextImageViewHolder) holder;
                textImageHolder.tv_title.setText(list.get(position).articleTitle);
                textImageHolder.tv_time.setText(list.get(position).time);
                textImageHolder.tv_read.setText(str);
                // Only the first list image is used in this template.
                FastenUtils.GlideLoadImage(context,textImageHolder.iv,list.get(position).listImageUrl1, 2);
                // Tag rule shared by all five single-article templates. A null or empty array
                // hides both labels, one tag shows the first label only, and two or more tags show
                // the first two and ignore the rest. Each branch sets visibility explicitly
                // because a recycled holder keeps whatever the previous row left visible.
                if(list.get(position).tags!=null) {
                    if (list.get(position).tags.length==0) {
                        textImageHolder.tv_biaoqian2.setVisibility(View.GONE);
                        textImageHolder.tv_biaoqian.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length==1) {
                        textImageHolder.tv_biaoqian2.setVisibility(View.GONE);
                        textImageHolder.tv_biaoqian.setVisibility(View.VISIBLE);
                        textImageHolder.tv_biaoqian.setText(list.get(position).tags[0]);
                    }else{
                        textImageHolder.tv_biaoqian.setVisibility(View.VISIBLE);
                        textImageHolder.tv_biaoqian2.setVisibility(View.VISIBLE);
                        textImageHolder.tv_biaoqian.setText(list.get(position).tags[0]);
                        textImageHolder.tv_biaoqian2.setText(list.get(position).tags[1]);
                    }
                }else{
                    textImageHolder.tv_biaoqian.setVisibility(View.GONE);
                    textImageHolder.tv_biaoqian2.setVisibility(View.GONE);
                }
                // The source label is shown only for non-empty text. Otherwise it is set to GONE,
                // which removes its space from the layout, so recycled rows never show a stale
                // source.
                if(!TextUtils.isEmpty(list.get(position).source)){
                    textImageHolder.source.setVisibility(View.VISIBLE);
                    textImageHolder.source.setText(list.get(position).source);
                }else{
                    textImageHolder.source.setVisibility(View.GONE);
                }
                // Opens the article detail by record id with 0 as the last argument. The
                // big-image, three-image, text and video rows make the same call.
                textImageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });

            }
            break;
            // Same binding as the text-with-image row, against the big-image layout's ids.
            case TYPE_NEWS_IMAGE_BIGGER :{
                TextBiggerImageViewHolder biggerImageHolder=(TextBiggerImageViewHolder) holder;
                biggerImageHolder.tv_title.setText(list.get(position).articleTitle);
                biggerImageHolder.tv_time.setText(list.get(position).time);
                biggerImageHolder.tv_read.setText(str);
                // Loads the cover image with a different last argument to GlideLoadImage than the
                // small-image row uses.
                FastenUtils.GlideLoadImage(context,biggerImageHolder.iv,list.get(position).listImageUrl1, 4);
                if(list.get(position).tags!=null) {
                    if (list.get(position).tags.length==0) {
                        biggerImageHolder.label2.setVisibility(View.GONE);
                        biggerImageHolder.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length==1) {
                        biggerImageHolder.label2.setVisibility(View.GONE);
                        biggerImageHolder.label1.setVisibility(View.VISIBLE);
                        biggerImageHolder.label1.setText(list.get(position).tags[0]);
                    }else{
                        biggerImageHolder.label1.setVisibility(View.VISIBLE);
                        biggerImageHolder.label2.setVisibility(View.VISIBLE);
                        biggerImageHolder.label1.setText(list.get(position).tags[0]);
                        biggerImageHolder.label2.setText(list.get(position).tags[1]);
                   }
                }else{
                    biggerImageHolder.label2.setVisibility(View.GONE);
                    biggerImageHolder.label1.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(list.get(position).source)){
                    biggerImageHolder.source.setVisibility(View.VISIBLE);
                    biggerImageHolder.source.setText(list.get(position).source);
                }else{
                    biggerImageHolder.source.setVisibility(View.GONE);
                }
                biggerImageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
            }
            break;
            // Loads three fixed image slots from listImageUrl1 to listImageUrl3. The record
            // supplies one URL per slot; nothing here checks whether they are empty.
            case TYPE_THREE_IMAGE :{
                ThreeImageViewHolder threeHolder=(ThreeImageViewHolder) holder;
                FastenUtils.GlideLoadImage(context,threeHolder.iv1,list.get(position).listImageUrl1, 2);
                FastenUtils.GlideLoadImage(context,threeHolder.iv2,list.get(position).listImageUrl2, 2);
                FastenUtils.GlideLoadImage(context,threeHolder.iv3,list.get(position).listImageUrl3, 2);
                threeHolder.title.setText(list.get(position).articleTitle);
                threeHolder.time.setText(list.get(position).time);
                threeHolder.read.setText(str);
                if(list.get(position).tags!=null) {
                    if (list.get(position).tags.length==0) {
                        threeHolder.label2.setVisibility(View.GONE);
                        threeHolder.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length==1) {
                        threeHolder.label1.setVisibility(View.VISIBLE);
                        threeHolder.label1.setText(list.get(position).tags[0]);
                        threeHolder.label2.setVisibility(View.GONE);
                    }else{
                        threeHolder.label1.setVisibility(View.VISIBLE);
                        threeHolder.label2.setVisibility(View.VISIBLE);
                        threeHolder.label1.setText(list.get(position).tags[0]);
                        threeHolder.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    threeHolder.label1.setVisibility(View.GONE);
                    threeHolder.label2.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(list.get(position).source)){
                    threeHolder.source.setVisibility(View.VISIBLE);
                    threeHolder.source.setText(list.get(position).source);
                }else{
                    threeHolder.source.setVisibility(View.GONE);
                }
                threeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
            }
            break;
            // Text-only row with no image. The two tag labels live in TextViews whose field names
            // are iv1 and iv2.
            case TYPE_NEWS_TEXT :{
                TextViewHolder textHolder=(TextViewHolder) holder;
                textHolder.tv_title.setText(list.get(position).articleTitle);
                textHolder.tv_time.setText(list.get(position).time);
                if(list.get(position).tags!=null) {
                    if (list.get(position).tags.length==0) {
                        textHolder.iv1.setVisibility(View.GONE);
                        textHolder.iv2.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length==1) {
                        textHolder.iv1.setVisibility(View.VISIBLE);
                        textHolder.iv1.setText(list.get(position).tags[0]);
                        textHolder.iv2.setVisibility(View.GONE);
                    }else{
                        textHolder.iv1.setVisibility(View.VISIBLE);
                        textHolder.iv2.setVisibility(View.VISIBLE);
                        textHolder.iv1.setText(list.get(position).tags[0]);
                        textHolder.iv2.setText(list.get(position).tags[1]);
                    }
                }else{
                    textHolder.iv1.setVisibility(View.GONE);
                    textHolder.iv2.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(list.get(position).source)){
                    textHolder.source.setVisibility(View.VISIBLE);
                    textHolder.source.setText(list.get(position).source);
                }else{
                    textHolder.source.setVisibility(View.GONE);
                }
                // The read count is set after the tag and source handling here, unlike the other
                // templates; the order makes no difference to what is shown.
                textHolder.tv_read.setText(str);
                textHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
            }
            break;
            // Video row: listImageUrl1 is loaded as the cover, and the tags, source and tap
            // behaviour follow the same rules as the article rows.
            case TYPE_NEWS_VOIDE :{
                VoideViewHolder voideHolder=(VoideViewHolder) holder;
                voideHolder.tv_title.setText(list.get(position).articleTitle);
                voideHolder.tv_time.setText(list.get(position).time);
                voideHolder.tv_read.setText(str);
                FastenUtils.GlideLoadImage(context,voideHolder.iv,list.get(position).listImageUrl1, 4);
                if(list.get(position).tags!=null) {
                    if (list.get(position).tags.length==0) {
                        voideHolder.label2.setVisibility(View.GONE);
                        voideHolder.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length==1) {
                        voideHolder.label2.setVisibility(View.GONE);
                        voideHolder.label1.setVisibility(View.VISIBLE);
                        voideHolder.label1.setText(list.get(position).tags[0]);
                    }else{
                        voideHolder.label1.setVisibility(View.VISIBLE);
                        voideHolder.label2.setVisibility(View.VISIBLE);
                        voideHolder.label1.setText(list.get(position).tags[0]);
                        voideHolder.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    voideHolder.label2.setVisibility(View.GONE);
                    voideHolder.label1.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(list.get(position).source)){
                    voideHolder.source.setVisibility(View.VISIBLE);
                    voideHolder.source.setText(list.get(position).source);
                }else{
                    voideHolder.source.setVisibility(View.GONE);
                }
                voideHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
            }
            break;
            // Big advertisement: both the image and the tap target come from articleGroups[0], so
            // the record must carry at least one group. Any extra groups are ignored.
            case TYPE_GUANGGAO_BIGGER :{
                AdBiggerViewHolder biggerAdHolder=(AdBiggerViewHolder) holder;
                // Loaded like the other big images; the image is the only content this row shows.
                FastenUtils.GlideLoadImage(context,biggerAdHolder.iv,list.get(position).articleGroups[0].imageUrl, 4);
                biggerAdHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the group's redirectUrl rather than an article id.
                        FastenUtils.goToArticleDetailByUrl(context,list.get(position).articleGroups[0].redirectUrl);
                    }
                });
            }
            break;
            // Same as the big advertisement, against the smaller ad layout; it also needs
            // articleGroups[0].
            case TYPE_GUANGGAO :{
                AdViewHolder adHolder=(AdViewHolder) holder;
                FastenUtils.GlideLoadImage(context,adHolder.iv,list.get(position).articleGroups[0].imageUrl, 4);
                adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailByUrl(context,list.get(position).articleGroups[0].redirectUrl);
                    }
                });
            }
            break;
            // Section block with a title, a "more" icon and a nested grid of the record's groups.
            case TYPE_ZXCP :{//最新出品
                ZxcpViewHolder zxcpViewHolder=(ZxcpViewHolder) holder;
                zxcpViewHolder.tv.setText(list.get(position).articleTitle);
                // The "more" icon picks a list activity from articleType values 2 to 6. Any other
                // value makes the tap do nothing. The Jsqy, Hyzj and ZhuanJia blocks repeat the
                // same mapping.
                zxcpViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType){
                            case 2:{//产品库
                                context.startActivity(new Intent(context, CpkActivity.class));
                                break;
                            }
                            case 3:{//技术库
                                context.startActivity(new Intent(context, JskActivity.class));
                                break;
                            }
                            case 4:{//标准库
                                context.startActivity(new Intent(context, BzkActivity.class));
                                break;
                            }
                            case 5:{//企业列表
                                context.startActivity(new Intent(context, UserListActivity.class));
                                break;
                            }
                            case 6:{//行业资讯
                                context.startActivity(new Intent(context, HyzjActivity.class));
                                break;
                            }
                        }
                    }
                });
                // A new child adapter is built on every bind from this record's articleGroups. The
                // three-column grid layout manager is set once in the holder, so binding only
                // swaps the adapter.
                ZxcpAdapter zxcpAdapter=new ZxcpAdapter(context,list.get(position).articleGroups);
                zxcpViewHolder.recyclerView.setAdapter(zxcpAdapter);
            }
            break;
            // Technology-enterprise block: up to three fixed sub-rows are filled straight from the
            // groups instead of through a nested RecyclerView.
            case TYPE_JSQY :{//技术企业
                JsqyViewHolder jsqyViewHolder=(JsqyViewHolder) holder;
                jsqyViewHolder.title.setText(list.get(position).articleTitle);
                // Sub-rows ll2, ll3 and ll4 map to articleGroups[0], [1] and [2], and the length
                // checks show only as many rows as there are groups. For example, two groups show
                // ll2 and ll3 and hide ll4; a fourth or later group is never shown, and a null
                // array hides all three rows.
                if(list.get(position).articleGroups!=null){
                    if(list.get(position).articleGroups.length>=1){
                        jsqyViewHolder.ll2.setVisibility(View.VISIBLE);
                        jsqyViewHolder.itemTitle1.setText(list.get(position).articleGroups[0].title);
                        jsqyViewHolder.time1.setText(list.get(position).articleGroups[0].releaseTime);
                        // Uses changeText, so a count of exactly 10000 shows here as "1.0万阅读"
                        // while the single-article rows show it as "10000阅读".
                        jsqyViewHolder.read1.setText(changeText(list.get(position).articleGroups[0].readNum));
                        // Each sub-row opens its group's articleId with 4 as the last argument,
                        // not the 0 the single-article rows pass.
                        jsqyViewHolder.ll2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //详情
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[0].articleId,4);
                            }
                        });
                    }else{
                        // Hiding matters here too: a recycled holder may have shown this sub-row
                        // for a record that had more groups.
                        jsqyViewHolder.ll2.setVisibility(View.GONE);
                    }
                    if(list.get(position).articleGroups.length>=2){
                        jsqyViewHolder.ll3.setVisibility(View.VISIBLE);
                        jsqyViewHolder.itemTitle2.setText(list.get(position).articleGroups[1].title);
                        jsqyViewHolder.time2.setText(list.get(position).articleGroups[1].releaseTime);
                        jsqyViewHolder.read2.setText(changeText(list.get(position).articleGroups[1].readNum));
                        jsqyViewHolder.ll3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //详情
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[1].articleId,4);
                            }
                        });
                    }else{
                        jsqyViewHolder.ll3.setVisibility(View.GONE);
                    }
                    if(list.get(position).articleGroups.length>=3){
                        jsqyViewHolder.ll4.setVisibility(View.VISIBLE);
                        jsqyViewHolder.itemTitle3.setText(list.get(position).articleGroups[2].title);
                        jsqyViewHolder.time3.setText(list.get(position).articleGroups[2].releaseTime);
                        jsqyViewHolder.read3.setText(changeText(list.get(position).articleGroups[2].readNum));
                        jsqyViewHolder.ll4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //详情
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[2].articleId,4);
                            }
                        });
                    }else{
                        jsqyViewHolder.ll4.setVisibility(View.GONE);
                    }
                }else{
                    jsqyViewHolder.ll2.setVisibility(View.GONE);
                    jsqyViewHolder.ll3.setVisibility(View.GONE);
                    jsqyViewHolder.ll4.setVisibility(View.GONE);
                }
                // Same articleType routing as the Zxcp block's "more" icon.
                jsqyViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更多跳转
                        switch (list.get(position).articleType){
                            case 2:{//产品库
                                context.startActivity(new Intent(context, CpkActivity.class));
                                break;
                            }
                            case 3:{//技术库
                                context.startActivity(new Intent(context, JskActivity.class));
                                break;
                            }
                            case 4:{//标准库
                                context.startActivity(new Intent(context, BzkActivity.class));
                                break;
                            }
                            case 5:{//企业列表
                                context.startActivity(new Intent(context, UserListActivity.class));
                                break;
                            }
                            case 6:{//行业资讯
                                context.startActivity(new Intent(context, HyzjActivity.class));
                                break;
                            }
                        }
                    }
                });
            }
            break;
            // Industry block: title, the shared "more" routing and a new HyzjAdapter over the
            // record's groups on each bind, shown in the horizontal list set up in the holder.
            case TYPE_HYZJ :{//行业资讯
                HyzjViewHolder hyzjViewHolder=(HyzjViewHolder) holder;
                hyzjViewHolder.title.setText(list.get(position).articleTitle);
                hyzjViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType){
                            case 2:{//产品库
                                context.startActivity(new Intent(context, CpkActivity.class));
                                break;
                            }
                            case 3:{//技术库
                                context.startActivity(new Intent(context, JskActivity.class));
                                break;
                            }
                            case 4:{//标准库
                                context.startActivity(new Intent(context, BzkActivity.class));
                                break;
                            }
                            case 5:{//企业列表
                                context.startActivity(new Intent(context, UserListActivity.class));
                                break;
                            }
                            case 6:{//行业资讯
                                context.startActivity(new Intent(context, HyzjActivity.class));
                                break;
                            }
                        }
                    }
                });

                // As with the other nested blocks, the adapter is replaced on each bind rather
                // than updated.
                HyzjAdapter hyzjAdapter=new HyzjAdapter(context,list.get(position).articleGroups);
                hyzjViewHolder.recyclerView.setAdapter(hyzjAdapter);
            }
            break;
            // Expert block: it differs from the industry block only in the layout ids and in using
            // ZhuanjiaIconAdapter for the horizontal list.
            case TYPE_ZHUANJIA :{//专家智囊
                ZhuanJiaViewHolder zhuanjiaHolder=(ZhuanJiaViewHolder) holder;
                zhuanjiaHolder.tv.setText(list.get(position).articleTitle);
                zhuanjiaHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType){
                            case 2:{//产品库
                                context.startActivity(new Intent(context, CpkActivity.class));
                                break;
                            }
                            case 3:{//技术库
                                context.startActivity(new Intent(context, JskActivity.class));
                                break;
                            }
                            case 4:{//标准库
                                context.startActivity(new Intent(context, BzkActivity.class));
                                break;
                            }
                            case 5:{//企业列表
                                context.startActivity(new Intent(context, UserListActivity.class));
                                break;
                            }
                            case 6:{//行业资讯
                                context.startActivity(new Intent(context, HyzjActivity.class));
                                break;
                            }
                        }
                    }
                });
                // Gets the record's articleGroups array, which is passed on as is to the child
                // adapter.
                ZhuanjiaIconAdapter zhuanjiaIconAdapter=new ZhuanjiaIconAdapter(context,list.get(position).articleGroups);
                zhuanjiaHolder.recyclerView.setAdapter(zhuanjiaIconAdapter);
            }
            break;
        }
    }
    /**
     * Holder for TYPE_NEWS_IMAGE. Each view is looked up once here, and the ids must exist in
     * moban_news or the fields are null.
     */
    class TextImageViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView tv_biaoqian;
        private TextView tv_biaoqian2;
        private ImageView iv;
        private TextView source;
        public TextImageViewHolder(View itemView) {
            super(itemView);
            tv_title= (TextView) itemView.findViewById(R.id.news_title);
            tv_time= (TextView) itemView.findViewById(R.id.tv_news_time);
            tv_read= (TextView) itemView.findViewById(R.id.tv_read);
            tv_biaoqian= (TextView) itemView.findViewById(R.id.news_zhuanjia_icon);
            tv_biaoqian2= (TextView) itemView.findViewById(R.id.news_zhuanjia_icon1);
            iv= (ImageView) itemView.findViewById(R.id.news_image);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }
    /**
     * Holder for TYPE_NEWS_IMAGE_BIGGER over moban_news_bigger_image. label1 and label2 carry the
     * first two tags.
     */
    class TextBiggerImageViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView label1;
        private TextView label2;
        private ImageView iv;
        private TextView source;
        public TextBiggerImageViewHolder(View itemView) {
            super(itemView);
            tv_title= (TextView) itemView.findViewById(R.id.news_bigger_title);
            iv= (ImageView) itemView.findViewById(R.id.new_bigger_iv);
            tv_time= (TextView) itemView.findViewById(R.id.tv_bigger_time);
            tv_read= (TextView) itemView.findViewById(R.id.tv_bigger_read);
            label1= (TextView) itemView.findViewById(R.id.tv_bigger_label1);
            label2= (TextView) itemView.findViewById(R.id.tv_bigger_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }
    /**
     * Holder for TYPE_THREE_IMAGE. The three slots are RoundedImageView instances, matched to
     * listImageUrl1 to listImageUrl3 in order.
     */
    class ThreeImageViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private RoundedImageView iv1;
        private RoundedImageView iv2;
        private RoundedImageView iv3;
        private TextView time;
        private TextView read;
        private TextView label1;
        private TextView label2;
        private TextView source;

        public ThreeImageViewHolder(View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.news_image_title);
            iv1= (RoundedImageView) itemView.findViewById(R.id.image_one);
            iv2= (RoundedImageView) itemView.findViewById(R.id.image_two);
            iv3= (RoundedImageView) itemView.findViewById(R.id.image_three);
            time= (TextView) itemView.findViewById(R.id.tv_time);
            read= (TextView) itemView.findViewById(R.id.tv_image_read);
            label1= (TextView) itemView.findViewById(R.id.tv_label1);
            label2= (TextView) itemView.findViewById(R.id.tv_label2);
            source= (TextView) itemView.findViewById(R.id.tv_source);

        }
    }
    /**
     * Holder for TYPE_NEWS_TEXT; its iv1 and iv2 fields are TextViews that hold tags, not images.
     */
    class TextViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView iv1;
        private TextView iv2;
        private TextView source;
        public TextViewHolder(View itemView) {
            super(itemView);
            tv_title= (TextView) itemView.findViewById(R.id.tv_text_title);
            tv_time= (TextView) itemView.findViewById(R.id.tv_text_time);
            tv_read= (TextView) itemView.findViewById(R.id.tv_text_read);
            iv1= (TextView) itemView.findViewById(R.id.iv_text_icon1);
            iv2= (TextView) itemView.findViewById(R.id.iv_text_icon2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }
    /**
     * Holder for TYPE_NEWS_VOIDE over moban_voide; iv receives the cover image.
     */
    class VoideViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private ImageView iv;
        private RoundedImageView start;
        private TextView label1;
        private TextView label2;
        private TextView source;
        public VoideViewHolder(View itemView) {
            super(itemView);
            tv_title= (TextView) itemView.findViewById(R.id.tv_voide_title);
            tv_time= (TextView) itemView.findViewById(R.id.tv_void_time);
            tv_read= (TextView) itemView.findViewById(R.id.tv_voide_read);
            iv= (ImageView) itemView.findViewById(R.id.iv_voide_bg);
            start= (RoundedImageView) itemView.findViewById(R.id.riv_start);
            label1= (TextView) itemView.findViewById(R.id.tv_label1);
            label2= (TextView) itemView.findViewById(R.id.tv_label2);
            source= (TextView) itemView.findViewById(R.id.tv_source);
        }
    }
    /**
     * Holder for TYPE_GUANGGAO_BIGGER, with a single image view.
     */
    class AdBiggerViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv;
        public AdBiggerViewHolder(View itemView) {
            super(itemView);
            iv= (ImageView) itemView.findViewById(R.id.iv_ad_bigger);
        }
    }
    /**
     * Holder for TYPE_GUANGGAO; the same shape as the big ad, but with the id from moban_guanggao.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv;
        public AdViewHolder(View itemView) {
            super(itemView);
            iv= (ImageView) itemView.findViewById(R.id.iv_ad);
        }
    }
    /**
     * The carousel style, indicator position, auto-play and the 3000 delay are set once when the
     * holder is created. Binding then supplies only the images and the click handler.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{
        private Banner banner;
        public BannerViewHolder(View itemView) {
            super(itemView);
            banner= (Banner) itemView.findViewById(R.id.banner);
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.isAutoPlay(true);
            banner.setDelayTime(3000);
        }
    }
    /**
     * The three-column GridLayoutManager is attached once per holder. Setting it again on each
     * bind would reset the nested list's layout every time the row is recycled.
     */
    class ZxcpViewHolder extends RecyclerView.ViewHolder{
        private TextView tv;
        private RelativeLayout icon;
        private RecyclerView recyclerView;
        public ZxcpViewHolder(View itemView) {
            super(itemView);
            tv= (TextView) itemView.findViewById(R.id.zxcp_tv);
            icon= (RelativeLayout) itemView.findViewById(R.id.zxcp_icon_rl);
            recyclerView= (RecyclerView) itemView.findViewById(R.id.zxcp_recycleview);
            recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        }
    }
    /**
     * Horizontal LinearLayoutManager (not reversed), set once per holder for the industry block's
     * nested list.
     */
    class HyzjViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private RelativeLayout icon;
        private RecyclerView recyclerView;
        private LinearLayout ll;
        public HyzjViewHolder(View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.hyzj_title);
            icon= (RelativeLayout) itemView.findViewById(R.id.hyzj_more_rl);
            recyclerView= (RecyclerView) itemView.findViewById(R.id.rc_hyzj);
            ll= (LinearLayout) itemView.findViewById(R.id.ll_hyzj);
            recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        }
    }
    /**
     * The expert block's "more" target is stored as imageView, although it is a RelativeLayout.
     * Its nested list scrolls horizontally.
     */
    class ZhuanJiaViewHolder extends RecyclerView.ViewHolder{
        private TextView tv;
        private RecyclerView recyclerView;
        private RelativeLayout imageView;
        public ZhuanJiaViewHolder(View itemView) {
            super(itemView);
            tv= (TextView) itemView.findViewById(R.id.tv_zhuanjia);
            recyclerView= (RecyclerView) itemView.findViewById(R.id.rc_zhuanjia);
            imageView= (RelativeLayout) itemView.findViewById(R.id.im_more_zhuanjia_rl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        }
    }
    /**
     * Holder for the technology-enterprise block. Its numbered title, time and read fields line up
     * with containers ll2 to ll4, which bind fills from articleGroups[0] to [2].
     */
    class JsqyViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private RelativeLayout icon;
        private TextView itemTitle1,itemTitle2,itemTitle3;
        private TextView time1,time2,time3;
        private TextView read1,read2,read3;
        private LinearLayout ll1,ll2,ll3,ll4;
        public JsqyViewHolder(View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.jsqy_tv);
            icon= (RelativeLayout) itemView.findViewById(R.id.jsqy_icon_rl);
            itemTitle1= (TextView) itemView.findViewById(R.id.tv_text_title1);
            itemTitle2= (TextView) itemView.findViewById(R.id.tv_text_title2);
            itemTitle3= (TextView) itemView.findViewById(R.id.tv_text_title3);
            time1= (TextView) itemView.findViewById(R.id.tv_text_time1);
            time2= (TextView) itemView.findViewById(R.id.tv_text_time2);
            time3= (TextView) itemView.findViewById(R.id.tv_text_time3);
            read1= (TextView) itemView.findViewById(R.id.tv_text_read1);
            read2= (TextView) itemView.findViewById(R.id.tv_text_read2);
            read3= (TextView) itemView.findViewById(R.id.tv_text_read3);
            ll1= (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item1);
            ll2= (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item2);
            ll3= (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item3);
            ll4= (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item4);
        }
    }
    @Override
    public int getItemCount() {
        // Returns 0 for a null list. The other methods index list directly, which is still
        // workable because RecyclerView asks for no position when the count is zero.
        if(list!=null)
         return list.size();
        return 0;
    }
}
