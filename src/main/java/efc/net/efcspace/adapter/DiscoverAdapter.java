/*
 * Binds a mixed feed of Record items to a RecyclerView, picking one card layout per item from its
 * templateId. getItemViewType returns that id, and onCreateViewHolder inflates the matching layout
 * and wraps it in one of the inner holder classes. onBindViewHolder then uses the same id to cast
 * the holder back and fill it in, so the two switches must map each id to the same holder type.
 * Cards for articles, picture sets, videos, banners, ads and nested lists turn clicks into
 * activity launches or FastenUtils navigation calls. The shared Context and list fields are read
 * by every bind, every click listener and the holder constructors.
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
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.JskActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.entity.ArticleGroup;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These constants are the only ids the two switches recognise, and they are compared directly
     * against Record.templateId. No constant has the value 15. A record with that id, or any other
     * unlisted id, gets the plain text layout in onCreateViewHolder and the text binding in
     * onBindViewHolder.
     */
    private final static int TYPE_NEWS_IMAGE = 1; //资讯-带图
    private final static int TYPE_NEWS_IMAGE_BIGGER = 2;//资讯-大图
    private final static int TYPE_THREE_IMAGE= 3;//资讯-三张图
    private final static int TYPE_NEWS_TEXT= 4;//资讯-文本
    private final static int TYPE_NEWS_VOIDE= 5;//资讯-视频
    private final static int TYPE_BANNER = 6;//banner
    private final static int TYPE_GUANGGAO= 7;//广告
    private final static int TYPE_GUANGGAO_BIGGER= 8;//大幅广告
    private final static int TYPE_ZXCP=9;//最新产品
    private final static int TYPE_JSQY=10;//技术前沿
    private final static int TYPE_HYZJ=11;//行业专家
    private final static int TYPE_ZHUANJIA=12;//专家推荐
    private final static int TYPE_TUJI=13;//图集
    private final static int TYPE_VODIES=14;//视频
    /**
     * Shares the picture-set layout and holder with TYPE_TUJI, and both ids go through the same
     * bind branch, so the two render identically.
     */
    private final static int TYPE_SINGLE_TEXT_TUJI=16;//图集

    /**
     * Used to inflate layouts, to build the nested layout managers inside the holders, and to
     * start activities from click handlers.
     */
    private Context context;
    /**
     * Backing data for every position. Each bind and each click handler reads it through
     * list.get(position).
     */
    private ArrayList<Record> list;

    /**
     * Stores the caller's list reference without copying it, so later changes the caller makes to
     * that list show up here only after the usual RecyclerView notify calls.
     */
    public DiscoverAdapter(Context context, ArrayList<Record> list) {
        this.context = context;
        this.list=list;
    }

    /**
     * The server-side template id doubles as the RecyclerView view type. Recycled holders are
     * therefore only reused for items with the same template, which is what makes the casts in
     * onBindViewHolder line up.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).templateId;
    }

    /**
     * Every view is inflated with attachToRoot false, so RecyclerView can attach it itself while
     * the parent's layout params still apply. Each case must produce the same holder class that
     * the matching bind case casts to; otherwise binding throws ClassCastException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType){
            case TYPE_NEWS_IMAGE:
                view=LayoutInflater.from(context).inflate(R.layout.moban_news, parent,false);
                viewHolder=new TextImageViewHolder(view);
                break;
            case TYPE_NEWS_IMAGE_BIGGER:
                view=LayoutInflater.from(context).inflate(R.layout.moban_news_bigger_image, parent,false);
                viewHolder=new TextBiggerImageViewHolder(view);
                break;
            case TYPE_THREE_IMAGE:
                view= LayoutInflater.from(context).inflate(R.layout.moban_image,parent,false);
                viewHolder=new ThreeImageViewHolder(view);
                break;
            case TYPE_NEWS_TEXT:
                view=LayoutInflater.from(context).inflate(R.layout.moban_text,parent,false);
                viewHolder=new TextViewHolder(view);
                break;
            // Both video template ids use one layout and holder. The bind branch tells them apart
            // by templateId to decide duration visibility and click target.
            case TYPE_NEWS_VOIDE:
            case TYPE_VODIES:
                view=LayoutInflater.from(context).inflate(R.layout.moban_voide,parent,false);
                viewHolder=new VoideViewHolder(view);
                break;
            case TYPE_BANNER:
                view=LayoutInflater.from(context).inflate(R.layout.moban_banner,parent,false);
                viewHolder=new BannerViewHolder(view);
                break;
            case TYPE_GUANGGAO:
                view=LayoutInflater.from(context).inflate(R.layout.moban_guanggao,parent,false);
                viewHolder=new AdViewHolder(view);
                break;
            case TYPE_GUANGGAO_BIGGER:
                view=LayoutInflater.from(context).inflate(R.layout.moban_guanggao_bigger,parent,false);
                viewHolder=new AdBiggerViewHolder(view);
                break;
            case TYPE_ZXCP:
                view=LayoutInflater.from(context).inflate(R.layout.moban_zxcp,parent,false);
                viewHolder=new ZxcpViewHolder(view);
                break;
            case TYPE_JSQY:
                view=LayoutInflater.from(context).inflate(R.layout.moban_jsqy_discover,parent,false);
                viewHolder=new JsqyViewHolder(view);
                break;
            case TYPE_HYZJ:
                view=LayoutInflater.from(context).inflate(R.layout.moban_hangyezhuanjia,parent,false);
                viewHolder=new HyzjViewHolder(view);
                break;
            case TYPE_ZHUANJIA:
                view=LayoutInflater.from(context).inflate(R.layout.moban_tuijian,parent,false);
                viewHolder=new ZhuanJiaViewHolder(view);
                break;
            case TYPE_TUJI:
                view=LayoutInflater.from(context).inflate(R.layout.moban_tuji,parent,false);
                viewHolder=new TujiViewHolder(view);
                break;
            // Same layout and holder as TYPE_TUJI, so the shared bind case can cast either one to
            // TujiViewHolder.
            case TYPE_SINGLE_TEXT_TUJI:
                view=LayoutInflater.from(context).inflate(R.layout.moban_tuji,parent,false);
                viewHolder=new TujiViewHolder(view);
                break;
            // Unknown ids fall back to the text card. This matches the default label in
            // onBindViewHolder, which casts to TextViewHolder.
            default:
                view=LayoutInflater.from(context).inflate(R.layout.moban_text,parent,false);
                viewHolder=new TextViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Builds the read-count label for the sub-articles of the JSQY card. Counts of 10000 and up
     * are divided by 10000 and formatted with one decimal plus the 万 suffix. For example, 12345
     * becomes 1.2345, then "1.2万", then "1.2万阅读". Counts of 9999 and below stay as plain digits,
     * so 9999 gives "9999阅读".
     */
    private String changeText(int readNum){
        String readText=String.valueOf(readNum);
        if(readNum>9999){
            DecimalFormat df = new DecimalFormat( "0.0");//格式化小数
            readText=df.format((float)readNum/10000)+"万";
        }
        readText+="阅读";
        return readText;
    }

    /**
     * Fills the holder for one position and wires its click handlers. Because holders are
     * recycled, every optional view (labels, source, duration, sub-rows) is explicitly set to
     * VISIBLE or GONE on each bind. Otherwise a view hidden for an earlier item would stay hidden.
     * Click listeners read list.get(position) for the position captured at bind time, not at click
     * time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The label is computed once for every item before the switch, even for templates that
        // never show it. Only counts above 10000 are abbreviated: 25000 gives 2.5, then "2.5万阅读",
        // while 8000 stays "8000阅读".
        int readNum=list.get(position).readNum;
        String readText=String.valueOf(readNum);
        if(readNum>10000){
            DecimalFormat df = new DecimalFormat( "0.0");//格式化小数
            readText=df.format((float)readNum/10000)+"万";
        }
        readText+="阅读";

        // Cases are matched by the same templateId that chose the holder in onCreateViewHolder, so
        // each cast below agrees with the holder created for that id.
        switch (list.get(position).templateId){
            case TYPE_TUJI:
            case TYPE_SINGLE_TEXT_TUJI:
                TujiViewHolder tujiViewHolder=(TujiViewHolder)holder;
                // Picture-set cards show only the first list image as their cover.
                FastenUtils.GlideLoadImage(context,tujiViewHolder.bmp,list.get(position).listImageUrl1,4);
                tujiViewHolder.title.setText(list.get(position).articleTitle);//title
                tujiViewHolder.read.setText(readText);//阅读
                tujiViewHolder.time.setText(list.get(position).time);//时间
                // An empty or null source hides the source view entirely instead of showing a
                // blank field.
                if(TextUtils.isEmpty(list.get(position).source)){
                    tujiViewHolder.source.setVisibility(View.GONE);
                }else{
                    tujiViewHolder.source.setVisibility(View.VISIBLE);
                    tujiViewHolder.source.setText(list.get(position).source);
                }

                // The same tag rule recurs in every article-style card. A null or empty tags array
                // hides both labels, one tag shows only the first label, and two or more show the
                // first two. Tags beyond index 1 are never displayed.
                if(list.get(position).tags!=null){
                    if(list.get(position).tags.length==0){
                        tujiViewHolder.label1.setVisibility(View.GONE);
                        tujiViewHolder.label2.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){

                        tujiViewHolder.label1.setVisibility(View.VISIBLE);
                        tujiViewHolder.label2.setVisibility(View.GONE);
                        tujiViewHolder.label1.setText(list.get(position).tags[0]);

                    }else{
                        tujiViewHolder.label1.setVisibility(View.VISIBLE);
                        tujiViewHolder.label2.setVisibility(View.VISIBLE);
                        tujiViewHolder.label1.setText(list.get(position).tags[0]);
                        tujiViewHolder.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    tujiViewHolder.label1.setVisibility(View.GONE);
                    tujiViewHolder.label2.setVisibility(View.GONE);
                }
                // Shows the picture count with the 图 suffix, for example 12 becomes "12图".
                tujiViewHolder.num.setText(list.get(position).imageListNum+"图");
                // Opens the image library screen, passing this record's id under the "articleId"
                // extra.
                tujiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, ImageLibraryActivity.class);
                        intent.putExtra("articleId",list.get(position).id);

                        context.startActivity(intent);
                    }
                });

                break;
            // Expert-list card: a title, a "more" area that routes by articleType, and a
            // horizontal nested list built from articleGroups.
            case  TYPE_HYZJ:
                HyzjViewHolder hyzjViewHolder=(HyzjViewHolder)holder;
                hyzjViewHolder.title.setText(list.get(position).articleTitle);
                // The "more" area routes by the record's articleType: 2 to CpkActivity, 3 to
                // JskActivity, 4 to BzkActivity, 5 to UserListActivity, 6 to HyzjActivity. Any
                // other value starts nothing. The same mapping is repeated for the ZHUANJIA, ZXCP
                // and JSQY cards.
                hyzjViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (list.get(position).articleType){
                            case 2:
                                context.startActivity(new Intent(context,CpkActivity.class));
                                break;
                            case 3://技术
                                context.startActivity(new Intent(context,JskActivity.class));
                                break;
                            case 4: //标准
                                context.startActivity(new Intent(context,BzkActivity.class));
                                break;
                            case 5: //用户
                                context.startActivity(new Intent(context,UserListActivity.class));
                                break;
                            case 6: //行业专家
                                context.startActivity(new Intent(context,HyzjActivity.class));
                                break;
                        }

                    }
                });
                // A new nested adapter is created on every bind. The layout manager was set once
                // in the holder constructor, so only the data source changes here.
                HyzjAdapter hyzjAdapter=new HyzjAdapter(context,list.get(position).articleGroups);
                hyzjViewHolder.recyclerView.setAdapter(hyzjAdapter);
                break;
            // Recommended-experts card: same structure and articleType routing as the HYZJ card,
            // but its nested list uses ZhuanjiaIconAdapter.
            case TYPE_ZHUANJIA:
                ZhuanJiaViewHolder zhuanJiaViewHolder=(ZhuanJiaViewHolder)holder;
                zhuanJiaViewHolder.tv.setText(list.get(position).articleTitle);
                zhuanJiaViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (list.get(position).articleType){
                            case 2:
                                context.startActivity(new Intent(context,CpkActivity.class));
                                break;
                            case 3://技术
                                context.startActivity(new Intent(context,JskActivity.class));
                                break;
                            case 4: //标准
                                context.startActivity(new Intent(context,BzkActivity.class));
                                break;
                            case 5: //用户
                                context.startActivity(new Intent(context,UserListActivity.class));
                                break;
                            case 6: //行业专家
                                context.startActivity(new Intent(context,HyzjActivity.class));
                                break;
                        }

                    }
                });
                ZhuanjiaIconAdapter zhuanjiaIconAdapter=new ZhuanjiaIconAdapter(context,list.get(position).articleGroups);
                zhuanJiaViewHolder.recyclerView.setAdapter(zhuanjiaIconAdapter);
                break;
            // Article card with a single thumbnail. It uses the first list image with the same
            // loader argument (2) as the three-image card, and shows title, time, reads, tags and
            // source.
            case TYPE_NEWS_IMAGE:
                TextImageViewHolder textImageViewHolder=(TextImageViewHolder)holder;
                textImageViewHolder.tv_title.setText(list.get(position).articleTitle);
                textImageViewHolder.tv_time.setText(list.get(position).time);
                textImageViewHolder.tv_read.setText(readText);
                FastenUtils.GlideLoadImage(context,textImageViewHolder.iv,list.get(position).listImageUrl1,2);
                if(list.get(position).tags!=null){
                    if (list.get(position).tags.length==0){
                        textImageViewHolder.tv_biaoqian2.setVisibility(View.GONE);
                        textImageViewHolder.tv_biaoqian.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){
                        textImageViewHolder.tv_biaoqian2.setVisibility(View.GONE);
                        textImageViewHolder.tv_biaoqian.setVisibility(View.VISIBLE);
                        textImageViewHolder.tv_biaoqian.setText(list.get(position).tags[0]);
                    }else{
                        textImageViewHolder.tv_biaoqian.setVisibility(View.VISIBLE);
                        textImageViewHolder.tv_biaoqian2.setVisibility(View.VISIBLE);
                        textImageViewHolder.tv_biaoqian.setText(list.get(position).tags[0]);
                        textImageViewHolder.tv_biaoqian2.setText(list.get(position).tags[1]);
                    }
                }else{
                    textImageViewHolder.tv_biaoqian.setVisibility(View.GONE);
                    textImageViewHolder.tv_biaoqian2.setVisibility(View.GONE);
                }
                //展示来源
                if(!TextUtils.isEmpty(list.get(position).source)){
                    textImageViewHolder.source.setVisibility(View.VISIBLE);
                    textImageViewHolder.source.setText(list.get(position).source);
                }else{
                    textImageViewHolder.source.setVisibility(View.GONE);
                }
                // Opens article detail by record id. The plain article cards all pass 0 as the
                // third argument.
                textImageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);

                    }
                });


                break;
            // TYPE_NEWS_TEXT and any unknown template land here. This matches onCreateViewHolder's
            // default, which also builds a TextViewHolder.
            case TYPE_NEWS_TEXT:
            default:
                TextViewHolder textViewHolder=(TextViewHolder)holder;
                textViewHolder.tv_title.setText(list.get(position).articleTitle);
                textViewHolder.tv_time.setText(list.get(position).time);
                if(list.get(position).tags!=null){
                    if (list.get(position).tags.length==0){
                        textViewHolder.iv1.setVisibility(View.GONE);
                        textViewHolder.iv2.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){
                        textViewHolder.iv1.setVisibility(View.VISIBLE);
                        textViewHolder.iv1.setText(list.get(position).tags[0]);
                        textViewHolder.iv2.setVisibility(View.GONE);
                    }else{
                        textViewHolder.iv1.setVisibility(View.VISIBLE);
                        textViewHolder.iv2.setVisibility(View.VISIBLE);
                        textViewHolder.iv1.setText(list.get(position).tags[0]);
                        textViewHolder.iv2.setText(list.get(position).tags[1]);
                    }
                }else{
                    textViewHolder.iv1.setVisibility(View.GONE);
                    textViewHolder.iv2.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(list.get(position).source)){
                    textViewHolder.source.setVisibility(View.VISIBLE);
                    textViewHolder.source.setText(list.get(position).source);
                }else{
                    textViewHolder.source.setVisibility(View.GONE);
                }


                textViewHolder.tv_read.setText(readText);
                textViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);

                    }
                });
                break;
            // Three-thumbnail card: listImageUrl1 to listImageUrl3 fill the three rounded image
            // views in order. The remaining fields follow the usual tag and source rules.
            case TYPE_THREE_IMAGE:
                ThreeImageViewHolder three=(ThreeImageViewHolder)holder;
                FastenUtils.GlideLoadImage(context,three.iv1,list.get(position).listImageUrl1,2);
                FastenUtils.GlideLoadImage(context,three.iv2,list.get(position).listImageUrl2,2);
                FastenUtils.GlideLoadImage(context,three.iv3,list.get(position).listImageUrl3,2);
                three.title.setText(list.get(position).articleTitle);
                three.time.setText(list.get(position).time);
                three.read.setText(readText);
                if(list.get(position).tags!=null){
                    if(list.get(position).tags.length==0){
                        three.label2.setVisibility(View.GONE);
                        three.label1.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){
                        three.label1.setVisibility(View.VISIBLE);
                        three.label1.setText(list.get(position).tags[0]);
                        three.label2.setVisibility(View.GONE);
                    }else{
                        three.label1.setVisibility(View.VISIBLE);
                        three.label2.setVisibility(View.VISIBLE);
                        three.label1.setText(list.get(position).tags[0]);
                        three.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    three.label1.setVisibility(View.GONE);
                    three.label2.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(list.get(position).source)){
                    three.source.setVisibility(View.VISIBLE);
                    three.source.setText(list.get(position).source);
                }else{
                    three.source.setVisibility(View.GONE);
                }

                three.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
                break;
            // Large-image article card. The image goes through the loader with argument 4, and the
            // tag and source handling is the same as in the other article cards.
            case TYPE_NEWS_IMAGE_BIGGER:
                TextBiggerImageViewHolder textBiggerImageViewHolder=(TextBiggerImageViewHolder)holder;
                textBiggerImageViewHolder.tv_title.setText(list.get(position).articleTitle);
                textBiggerImageViewHolder.tv_time.setText(list.get(position).time);
                textBiggerImageViewHolder.tv_read.setText(readText);
                FastenUtils.GlideLoadImage(context,textBiggerImageViewHolder.iv,list.get(position).listImageUrl1,4);
                if(list.get(position).tags!=null){
                    if (list.get(position).tags.length==0){
                        textBiggerImageViewHolder.label2.setVisibility(View.GONE);
                        textBiggerImageViewHolder.label1.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){
                        textBiggerImageViewHolder.label2.setVisibility(View.GONE);
                        textBiggerImageViewHolder.label1.setVisibility(View.VISIBLE);
                        textBiggerImageViewHolder.label1.setText(list.get(position).tags[0]);
                    }else{
                        textBiggerImageViewHolder.label1.setVisibility(View.VISIBLE);
                        textBiggerImageViewHolder.label2.setVisibility(View.VISIBLE);
                        textBiggerImageViewHolder.label1.setText(list.get(position).tags[0]);
                        textBiggerImageViewHolder.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    textBiggerImageViewHolder.label2.setVisibility(View.GONE);
                    textBiggerImageViewHolder.label1.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(list.get(position).source)){
                    textBiggerImageViewHolder.source.setVisibility(View.VISIBLE);
                    textBiggerImageViewHolder.source.setText(list.get(position).source);
                }else{
                    textBiggerImageViewHolder.source.setVisibility(View.GONE);
                }

                textBiggerImageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                    }
                });
                break;
            // Shared branch for both video ids. Only duration visibility and the click destination
            // depend on which of the two ids the record carries.
            case TYPE_NEWS_VOIDE:
            case TYPE_VODIES:
                VoideViewHolder voideViewHolder=(VoideViewHolder)holder;
                voideViewHolder.tv_title.setText(list.get(position).articleTitle);
                voideViewHolder.tv_time.setText(list.get(position).time);
                voideViewHolder.tv_read.setText(readText);

                // For TYPE_NEWS_VOIDE the duration label is hidden. For TYPE_VODIES it shows the
                // record's videoDuration string as given.
                if(list.get(position).templateId==TYPE_NEWS_VOIDE){
                    voideViewHolder.tv_len.setVisibility(View.GONE);
                }else{
                    voideViewHolder.tv_len.setVisibility(View.VISIBLE);
                    voideViewHolder.tv_len.setText(list.get(position).videoDuration);
                }
                FastenUtils.GlideLoadImage(context,voideViewHolder.iv,list.get(position).listImageUrl1,4);
                if(list.get(position).tags!=null){
                    if (list.get(position).tags.length==0){
                        voideViewHolder.label2.setVisibility(View.GONE);
                        voideViewHolder.label1.setVisibility(View.GONE);
                    }else if(list.get(position).tags.length==1){
                        voideViewHolder.label2.setVisibility(View.GONE);
                        voideViewHolder.label1.setVisibility(View.VISIBLE);
                        voideViewHolder.label1.setText(list.get(position).tags[0]);
                    }else{
                        voideViewHolder.label1.setVisibility(View.VISIBLE);
                        voideViewHolder.label2.setVisibility(View.VISIBLE);
                        voideViewHolder.label1.setText(list.get(position).tags[0]);
                        voideViewHolder.label2.setText(list.get(position).tags[1]);
                    }
                }else{
                    voideViewHolder.label2.setVisibility(View.GONE);
                    voideViewHolder.label1.setVisibility(View.GONE);
                }
                //展示来源
                if(!TextUtils.isEmpty(list.get(position).source)){
                    voideViewHolder.source.setVisibility(View.VISIBLE);
                    voideViewHolder.source.setText(list.get(position).source);
                }else{
                    voideViewHolder.source.setVisibility(View.GONE);
                }

                // News videos open the ordinary article detail screen. TYPE_VODIES items instead
                // open VideoLibrayActivity with the record id under the "articleId" extra.
                if(list.get(position).templateId==TYPE_NEWS_VOIDE){
                    voideViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FastenUtils.goToArticleDetailById(context,list.get(position).id,0);
                        }
                    });
                }else{
                    voideViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(context,VideoLibrayActivity.class);
                            intent.putExtra("articleId",list.get(position).id);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            // Banner card: each entry of articleGroups supplies one slide image and one redirect
            // URL. articleGroups must be non-null here, since the for-each loop dereferences it
            // directly.
            case TYPE_BANNER:
                BannerViewHolder bannerViewHolder=(BannerViewHolder)holder;
                // Collects image URLs in articleGroups order, so slide order matches the group
                // order used by the click handler.
                List<String> images=new ArrayList<>();
                for(ArticleGroup group:list.get(position).articleGroups){
                    images.add(group.imageUrl);
                }
                bannerViewHolder.banner.getWidth();
                bannerViewHolder.banner.getHeight();
                // The banner hands each slide's URL back as an Object. It is cast to String and
                // loaded through the same FastenUtils helper as the other cards.
                bannerViewHolder.banner.setImages(images, new Banner.OnLoadImageListener() {
                    @Override
                    public void OnLoadImage(ImageView view, Object url) {
                        String imageUrl = (String) url;
                        FastenUtils.GlideLoadImage(context,view,imageUrl,4);
                    }
                });
                bannerViewHolder.banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(View view, int i) {
                        LogUtils.log("TAG","i="+i);
                        // One is subtracted from the index the banner reports before it is used on
                        // articleGroups. A received value of 1 selects articleGroups[0], and a
                        // received 0 would index -1 and throw.
                        String redirectUrl=list.get(position).articleGroups[i-1].redirectUrl;
                        // Slides without a redirect URL do nothing when tapped.
                        if(!TextUtils.isEmpty(redirectUrl)){
                            FastenUtils.goToArticleDetailByUrl(context,redirectUrl);
                        }
                    }
                });
                break;
            // Ad card: only articleGroups[0] is used, for both the image and the click URL. A null
            // or empty articleGroups array throws here.
            case TYPE_GUANGGAO:
                AdViewHolder adViewHolder= (AdViewHolder)holder;
                FastenUtils.GlideLoadImage(context,adViewHolder.iv,list.get(position).articleGroups[0].imageUrl,4);
                adViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailByUrl(context,list.get(position).articleGroups[0].redirectUrl);
                    }
                });
                break;
            // Same behaviour as the small ad card, bound to the larger layout's image view. It
            // likewise requires at least one article group.
            case TYPE_GUANGGAO_BIGGER:
                AdBiggerViewHolder adBiggerViewHolder=(AdBiggerViewHolder)holder;
                FastenUtils.GlideLoadImage(context,adBiggerViewHolder.iv,list.get(position).articleGroups[0].imageUrl,4);
                adBiggerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FastenUtils.goToArticleDetailByUrl(context,list.get(position).articleGroups[0].redirectUrl);
                    }
                });
                break;
            // Latest-products card: a title, the shared articleType routing on the icon area, and
            // a nested three-column grid fed from articleGroups.
            case TYPE_ZXCP:
                ZxcpViewHolder zxcpViewHolder=(ZxcpViewHolder)holder;
                zxcpViewHolder.tv.setText(list.get(position).articleTitle);
                zxcpViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (list.get(position).articleType){
                            case 2:
                                context.startActivity(new Intent(context,CpkActivity.class));
                                break;
                            case 3://技术
                                context.startActivity(new Intent(context,JskActivity.class));
                                break;
                            case 4: //标准
                                context.startActivity(new Intent(context,BzkActivity.class));
                                break;
                            case 5: //用户
                                context.startActivity(new Intent(context,UserListActivity.class));
                                break;
                            case 6: //行业专家
                                context.startActivity(new Intent(context,HyzjActivity.class));
                                break;
                        }
                    }
                });
                ZxcpAdapter zxcpAdapter=new ZxcpAdapter(context,list.get(position).articleGroups);
                zxcpViewHolder.recyclerView.setAdapter(zxcpAdapter);
                break;
            // Shows up to three sub-articles from articleGroups in the fixed rows ll2, ll3 and
            // ll4. Each row is shown only when the array has enough entries: with two groups, ll2
            // and ll3 are visible and ll4 is hidden.
            case TYPE_JSQY:
                JsqyViewHolder jsqyViewHolder=(JsqyViewHolder)holder;
                jsqyViewHolder.title.setText(list.get(position).articleTitle);
                if(list.get(position).articleGroups!=null){
                    // Each row repeats the same pattern with its own index: title, release time
                    // and a read label from changeText, plus a click that opens that group's
                    // articleId.
                    if(list.get(position).articleGroups.length>=1){
                        jsqyViewHolder.ll2.setVisibility(View.VISIBLE);
                        jsqyViewHolder.itemTitle1.setText(list.get(position).articleGroups[0].title);
                        jsqyViewHolder.time1.setText(list.get(position).articleGroups[0].releaseTime);
                        // Sub-article counts go through changeText, so 15000 reads show as
                        // "1.5万阅读".
                        jsqyViewHolder.read1.setText(changeText(list.get(position).articleGroups[0].readNum));
                        jsqyViewHolder.ll2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sub-articles open detail by their own articleId, passing 4 as
                                // the third argument instead of the 0 used by the top-level cards.
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[0].articleId,4);
                            }
                        });
                    }else{
                        jsqyViewHolder.ll2.setVisibility(View.GONE);
                    }

                    if(list.get(position).articleGroups.length>=2){
                        jsqyViewHolder.ll3.setVisibility(View.VISIBLE);
                        jsqyViewHolder.itemTitle2.setText(list.get(position).articleGroups[1].title);
                        jsqyViewHolder.time2.setText(list.get(position).articleGroups[1].releaseTime);
                        jsqyViewHolder.read2.setText(changeText(list.get(position).articleGroups[1].readNum));
                        jsqyViewHolder.ll3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                            public void onClick(View view) {
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[2].articleId,4);
                            }
                        });

                    }else{
                        jsqyViewHolder.ll4.setVisibility(View.GONE);
                    }


                }else{
                    // With no article groups at all, every sub-article row is hidden so a recycled
                    // holder shows none of its earlier rows.
                    jsqyViewHolder.ll2.setVisibility(View.GONE);
                    jsqyViewHolder.ll3.setVisibility(View.GONE);
                    jsqyViewHolder.ll4.setVisibility(View.GONE);
                }

                // Same articleType-to-activity routing as the other list cards. It is attached
                // regardless of whether any sub-rows are shown.
                jsqyViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (list.get(position).articleType){
                            case 2:
                                context.startActivity(new Intent(context,CpkActivity.class));
                                break;
                            case 3://技术
                                context.startActivity(new Intent(context,JskActivity.class));
                                break;
                            case 4: //标准
                                context.startActivity(new Intent(context,BzkActivity.class));
                                break;
                            case 5: //用户
                                context.startActivity(new Intent(context,UserListActivity.class));
                                break;
                            case 6: //行业专家
                                context.startActivity(new Intent(context,HyzjActivity.class));
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * A null list yields zero items, so RecyclerView never calls getItemViewType or
     * onBindViewHolder, which would otherwise dereference it.
     */
    @Override
    public int getItemCount() {
        if(list!=null){
            return list.size();
        }else{
            return 0;
        }
    }

    /**
     * Holder for the text-only card, also used for unknown templates. iv1 and iv2 are the two tag
     * labels filled by the tag rule in onBindViewHolder.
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
            tv_title=(TextView) itemView.findViewById(R.id.tv_text_title);
            tv_time=(TextView)itemView.findViewById(R.id.tv_text_time);
            tv_read=(TextView)itemView.findViewById(R.id.tv_text_read);
            iv1=(TextView)itemView.findViewById(R.id.iv_text_icon1);
            iv2=(TextView)itemView.findViewById(R.id.iv_text_icon2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }


    /**
     * Holder for the single-thumbnail article card. tv_biaoqian and tv_biaoqian2 hold the first
     * and second tag.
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
            tv_title=(TextView) itemView.findViewById(R.id.news_title);
            tv_time=(TextView)itemView.findViewById(R.id.tv_news_time);
            tv_read=(TextView)itemView.findViewById(R.id.tv_read);
            tv_biaoqian=(TextView)itemView.findViewById(R.id.news_zhuanjia_icon);
            tv_biaoqian2=(TextView)itemView.findViewById(R.id.news_zhuanjia_icon1);
            iv=(ImageView)itemView.findViewById(R.id.news_image);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }



    /**
     * Holder for the large-image article card. label1 and label2 take the first two tags.
     */
    class TextBiggerImageViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private ImageView iv;
        private TextView tv_time;
        private TextView tv_read;
        private TextView label1;
        private TextView label2;
        private TextView source;
        public TextBiggerImageViewHolder(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.news_bigger_title);
            iv=(ImageView)itemView.findViewById(R.id.new_bigger_iv);
            tv_time=(TextView)itemView.findViewById(R.id.tv_bigger_time);
            tv_read=(TextView)itemView.findViewById(R.id.tv_bigger_read);
            label1=(TextView)itemView.findViewById(R.id.tv_bigger_label1);
            label2=(TextView)itemView.findViewById(R.id.tv_bigger_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }

    /**
     * Holder shared by both video templates. start is looked up but not touched during binding,
     * while tv_len is shown or hidden per template.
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
        private TextView tv_len;
        public VoideViewHolder(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.tv_voide_title);
            tv_time=(TextView)itemView.findViewById(R.id.tv_void_time);
            tv_read=(TextView)itemView.findViewById(R.id.tv_voide_read);
            iv=(ImageView)itemView.findViewById(R.id.iv_voide_bg);
            start=(RoundedImageView) itemView.findViewById(R.id.riv_start);
            label1=(TextView)itemView.findViewById(R.id.tv_label1);
            label2=(TextView)itemView.findViewById(R.id.tv_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
            tv_len=(TextView)itemView.findViewById(R.id.tv_video_len);
        }
    }

    /**
     * The banner is configured once here, when the holder is created, so rebinding only replaces
     * images and the click handler. The style, indicator gravity and delay values are passed
     * straight to the banner library.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{

        private Banner banner;
        public BannerViewHolder(View itemView) {
            super(itemView);
            banner=(Banner)itemView.findViewById(R.id.banner);
            // 设置banner样式
            banner.setBannerStyle(1);
            //设置指示器位置
            banner.setIndicatorGravity(6);
            //设置是否自动轮播
            banner.isAutoPlay(true);
            banner.setDelayTime(3000);//设置轮播时间
        }
    }

    /**
     * Holder for the small ad card; only one image view is needed, filled from the first article
     * group.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv;
        public AdViewHolder(View itemView) {
            super(itemView);
            iv=(ImageView)itemView.findViewById(R.id.iv_ad);
        }
    }

    /**
     * Holder for the large ad card; it differs from AdViewHolder only in the image view id it
     * looks up.
     */
    class AdBiggerViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv;
        public AdBiggerViewHolder(View itemView) {
            super(itemView);
            iv=(ImageView)itemView.findViewById(R.id.iv_ad_bigger);
        }
    }

    /**
     * Holder for the three-image card. The three rounded image views receive listImageUrl1 to
     * listImageUrl3 respectively.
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
            title=(TextView)itemView.findViewById(R.id.news_image_title);
            iv1=(RoundedImageView) itemView.findViewById(R.id.image_one);
            iv2=(RoundedImageView) itemView.findViewById(R.id.image_two);
            iv3=(RoundedImageView) itemView.findViewById(R.id.image_three);
            time=(TextView) itemView.findViewById(R.id.tv_time);
            read=(TextView) itemView.findViewById(R.id.tv_image_read);
            label1=(TextView)itemView.findViewById(R.id.tv_label1);
            label2=(TextView)itemView.findViewById(R.id.tv_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }

    /**
     * Holder for the latest-products card. As an inner class it can reach the adapter's context to
     * build its layout manager.
     */
    class ZxcpViewHolder extends RecyclerView.ViewHolder{
        private TextView tv;
        private RecyclerView recyclerView;
        private RelativeLayout icon;
        public ZxcpViewHolder(View itemView) {
            super(itemView);
            tv=(TextView)itemView.findViewById(R.id.zxcp_tv);
            icon=(RelativeLayout)itemView.findViewById(R.id.zxcp_icon_rl);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.zxcp_recycleview);
            // The grid layout manager is set once per holder with three columns. Each bind then
            // only swaps in a new ZxcpAdapter.
            recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        }
    }


    /**
     * Holder for the JSQY card. Indexes 1 to 3 of the title, time and read fields belong to rows
     * ll2 to ll4; ll1 is looked up but not changed by binding.
     */
    class JsqyViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView itemTitle1;
        private TextView itemTitle2;
        private TextView itemTitle3;
        private TextView time1;
        private TextView time2;
        private TextView time3;
        private TextView read1;
        private TextView read2;
        private TextView read3;

        private RelativeLayout icon;
        private LinearLayout ll1;
        private LinearLayout ll2;
        private LinearLayout ll3;
        private LinearLayout ll4;
        public JsqyViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.jsqy_tv);
            icon=(RelativeLayout)itemView.findViewById(R.id.jsqy_icon_rl);
            itemTitle1=(TextView)itemView.findViewById(R.id.tv_text_title1);
            itemTitle2=(TextView)itemView.findViewById(R.id.tv_text_title2);
            itemTitle3=(TextView)itemView.findViewById(R.id.tv_text_title3);

            time1=(TextView)itemView.findViewById(R.id.tv_text_time1);
            time2=(TextView)itemView.findViewById(R.id.tv_text_time2);
            time3=(TextView)itemView.findViewById(R.id.tv_text_time3);

            read1=(TextView)itemView.findViewById(R.id.tv_text_read1);
            read2=(TextView)itemView.findViewById(R.id.tv_text_read2);
            read3=(TextView)itemView.findViewById(R.id.tv_text_read3);

            // The row containers are what binding toggles between VISIBLE and GONE according to
            // how many article groups exist.
            ll1 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item1);
            ll2 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item2);
            ll3 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item3);
            ll4 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item4);

        }
    }


    /**
     * Holder for the expert-list card. The icon area carries the articleType routing, and the
     * nested list scrolls horizontally.
     */
    class HyzjViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private RelativeLayout icon;
        private RecyclerView recyclerView;
        private LinearLayout ll;
        public HyzjViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.hyzj_title);
            icon=(RelativeLayout)itemView.findViewById(R.id.hyzj_more_rl);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.rc_hyzj);
            ll = (LinearLayout) itemView.findViewById(R.id.ll_hyzj);
            // The horizontal, non-reversed layout is set once per holder so rebinds only replace
            // the nested adapter.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }


    /**
     * Holder for the recommended-experts card. Despite its name, imageView is a RelativeLayout
     * that receives the articleType routing click.
     */
    class ZhuanJiaViewHolder extends RecyclerView.ViewHolder{
        private TextView tv;
        private RelativeLayout imageView;
        private RecyclerView recyclerView;
        public ZhuanJiaViewHolder(View itemView) {
            super(itemView);
            tv=(TextView)itemView.findViewById(R.id.tv_zhuanjia);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.rc_zhuanjia);
            imageView=(RelativeLayout)itemView.findViewById(R.id.im_more_zhuanjia_rl);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Holder for both picture-set templates. bmp shows the cover, num the picture count, and read
     * the label computed in onBindViewHolder.
     */
    class TujiViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView num;
        private TextView time;
        private RoundedImageView bmp;
        private TextView label1;
        private TextView label2;
        private TextView source;
        private TextView read;

        public TujiViewHolder(View itemView) {
            super(itemView);
            title=(TextView) itemView.findViewById(R.id.tuji_title);
            num=(TextView)itemView.findViewById(R.id.pic_num);
            time=(TextView)itemView.findViewById(R.id.tv_tuji_time);
            bmp=(RoundedImageView) itemView.findViewById(R.id.tuji_iv);
            label1=(TextView)itemView.findViewById(R.id.tuji_label1);
            label2=(TextView)itemView.findViewById(R.id.tuji_label2);
            source = (TextView) itemView.findViewById(R.id.tv_tuji_source);
            read = (TextView) itemView.findViewById(R.id.tv_tuji_read);
        }
    }

}
