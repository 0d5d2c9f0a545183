/*
 * Lists search results in a RecyclerView where every row uses the moban_jsqy layout: a heading
 * from the record's articleTitle plus up to three article lines taken from articleGroups.
 * onCreateViewHolder always builds a JsqyViewHolder, and onBindViewHolder relies on that when it
 * casts. Each binding shows or hides the article lines to match the group count, so a recycled row
 * never keeps stale lines. Tapping an article line opens its detail through FastenUtils with the
 * value 4. Tapping the heading icon starts an activity chosen by the record's articleType. The
 * context and the caller's list are shared by reference across all of these calls.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.BzkActivity;
import efc.net.efcspace.activity.CpkActivity;
import efc.net.efcspace.activity.HyzjActivity;
import efc.net.efcspace.activity.JskActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.utils.FastenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchWxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and to start activities from click handlers, so it must be a
     * Context that can launch activities.
     */
    private Context context;
    /**
     * Kept as the same reference the caller passed in, so changes the caller makes to it show up
     * here once the RecyclerView rebinds.
     */
    private ArrayList<Record> list;

    public SearchWxAdapter(Context context,ArrayList<Record> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // The layout is chosen without looking at type, so every holder this adapter creates
            // is a JsqyViewHolder. Passing false leaves attaching the view to RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.moban_jsqy, viewGroup, false);
            return new JsqyViewHolder(view);
    }

    /**
     * Shortens large counts to units of ten thousand with one decimal and the 万 suffix. For
     * example, 12345 gives 1.2345, formatted as "1.2万", and 10000 gives "1.0万". Values of 9999 or
     * less are returned as plain digits.
     */
    private String changeText(int count){
        String con = String.valueOf(count);
        if (count>9999){
            con = new DecimalFormat("0.0").format(count/10000.0f)+"万";
        }
        return con;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            int readNum = list.get(position).readNum;
            String readText = String.valueOf(readNum);
            if (readNum>10000){
                readText = new DecimalFormat("0.0").format(readNum/10000.0f)+"万";
            }
            // This cast holds only because onCreateViewHolder never returns any other holder type.
            final JsqyViewHolder jsqyViewHolder = (JsqyViewHolder) viewHolder;
            jsqyViewHolder.title.setText(list.get(position).articleTitle);
            // With no groups array, all three article lines are hidden. Otherwise each line is
            // shown only if the array is long enough, so an empty array hides all three as well.
            if (list.get(position).articleGroups != null){
                if (list.get(position).articleGroups.length>=1){
                    // Visibility is set on every bind, in both branches, because a recycled holder
                    // may still carry GONE from an earlier record with fewer groups.
                    jsqyViewHolder.ll2.setVisibility(View.VISIBLE);
                    jsqyViewHolder.itemTitle1.setText(list.get(position).articleGroups[0].title);
                    jsqyViewHolder.time1.setText(list.get(position).articleGroups[0].releaseTime);
                    jsqyViewHolder.read1.setText(changeText(list.get(position).articleGroups[0].readNum));
                    // A new listener replaces the old one on each bind. It looks up
                    // list.get(position) at click time, so it reads whatever the list holds at
                    // that index when the tap happens.
                    jsqyViewHolder.ll2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                FastenUtils.goToArticleDetailById(context,list.get(position).articleGroups[0].articleId,4);
                        }
                    });
                }else {
                    jsqyViewHolder.ll2.setVisibility(View.GONE);
                }
                // Same pattern as the first line. A record with two groups shows ll2 and ll3 and
                // hides ll4.
                if (list.get(position).articleGroups.length>=2){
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
                }else {
                    jsqyViewHolder.ll3.setVisibility(View.GONE);
                }
                // Third and last article line. Groups beyond index 2 are never displayed.
                if (list.get(position).articleGroups.length>=3){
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
                }else {
                    jsqyViewHolder.ll4.setVisibility(View.GONE);
                }
            }else {
                jsqyViewHolder.ll2.setVisibility(View.GONE);
                jsqyViewHolder.ll3.setVisibility(View.GONE);
                jsqyViewHolder.ll4.setVisibility(View.GONE);
            }
            // This is the only listener on the heading icon. It is rebound every time so it
            // matches the current position.
            jsqyViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 2 to 6 each map to one activity. Any other articleType falls through
                    // the switch, and the tap does nothing.
                    switch (list.get(position).articleType){
                        case 2:
                            context.startActivity(new Intent(context, CpkActivity.class));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, JskActivity.class));
                            break;
                        case 4:
                            context.startActivity(new Intent(context, BzkActivity.class));
                            break;
                        case 5:
                            context.startActivity(new Intent(context, UserListActivity.class));
                            break;
                        case 6:
                            context.startActivity(new Intent(context, HyzjActivity.class));
                            break;
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with a null list.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }


    //文章  仅文字
    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView iv1;
        private TextView iv2;

        /**
         * Looks up the text-only article views. The two icon fields are TextViews despite their
         * names.
         */
        public TextViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_text_title);
            tv_time = itemView.findViewById(R.id.tv_text_time);
            tv_read = itemView.findViewById(R.id.tv_text_read);
            iv1 = itemView.findViewById(R.id.iv_text_icon1);
            iv2 = itemView.findViewById(R.id.iv_text_icon2);
        }
    }

    //文字类型样式布局
    class TextImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView tv_biaoqian;
        private TextView tv_biaoqian2;
        private ImageView iv;

        /**
         * Holds the title, time, read count, two label views and a thumbnail for a text-with-image
         * row.
         */
        public TextImageViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.news_title);
            tv_time = itemView.findViewById(R.id.tv_news_time);
            tv_read = itemView.findViewById(R.id.tv_read);
            tv_biaoqian = itemView.findViewById(R.id.news_zhuanjia_icon);
            tv_biaoqian2 = itemView.findViewById(R.id.news_zhuanjia_icon1);
            iv = itemView.findViewById(R.id.news_image);
        }
    }

    //大图类型
    class TextBiggerImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private ImageView iv;
        private TextView tv_time;
        private TextView tv_read;
        private TextView label1;
        private TextView label2;

        /**
         * Holds the views for the large-image row: title, image, time, read count and two labels.
         */
        public TextBiggerImageViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.news_bigger_title);
            iv = itemView.findViewById(R.id.new_bigger_iv);
            tv_time = itemView.findViewById(R.id.tv_bigger_time);
            tv_read = itemView.findViewById(R.id.tv_bigger_read);
            label1 = itemView.findViewById(R.id.tv_bigger_label1);
            label2 = itemView.findViewById(R.id.tv_bigger_label2);
        }
    }

    //视屏类型item
    class VoideViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private ImageView iv;
        private RoundedImageView start;
        private TextView label1;
        private TextView label2;

        /**
         * The play overlay is a RoundedImageView that is kept apart from the background image iv.
         */
        public VoideViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_voide_title);
            tv_time = view.findViewById(R.id.tv_void_time);
            tv_read = view.findViewById(R.id.tv_voide_read);
            iv = view.findViewById(R.id.iv_voide_bg);
            start = view.findViewById(R.id.riv_start);
            label1 = view.findViewById(R.id.tv_label1);
            label2 = view.findViewById(R.id.tv_label2);
        }
    }

    //广告样式item
    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        /**
         * A single ImageView is the whole advertisement row.
         */
        public AdViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv_ad);
        }
    }

    //广告大图样式
    class AdBiggerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        /**
         * Same as AdViewHolder but bound to the larger advertisement image id.
         */
        public AdBiggerViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv_ad_bigger);
        }
    }

    //相册集（三联图样式）
    class ThreeImageViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RoundedImageView iv1;
        private RoundedImageView iv2;
        private RoundedImageView iv3;
        private TextView time;
        private TextView read;
        private TextView label1;
        private TextView label2;

        /**
         * Holds the three rounded images of a three-picture row together with the title, time,
         * read count and labels.
         */
        public ThreeImageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_image_title);
            iv1 = view.findViewById(R.id.image_one);
            iv2 = view.findViewById(R.id.image_two);
            iv3 = view.findViewById(R.id.image_three);
            time = view.findViewById(R.id.tv_time);
            read = view.findViewById(R.id.tv_image_read);
            label1 = view.findViewById(R.id.tv_label1);
            label2 = view.findViewById(R.id.tv_label2);
        }
    }

    //专家
    class ZhuanJiaViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private ImageView imageView;
        private TextView tv;

        public ZhuanJiaViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_zhuanjia);
            recyclerView = itemView.findViewById(R.id.rc_zhuanjia);
            imageView = itemView.findViewById(R.id.im_more_zhuanjia);
            // The nested list needs its own layout manager before it can show anything. Horizontal
            // orientation makes it scroll sideways inside the row.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
        }
    }

    //轮播图
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            // The style and gravity values are handed to the Banner library as is.
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            // Auto-play advances the banner every 3000 milliseconds.
            banner.isAutoPlay(true);
            banner.setDelayTime(3000);
        }
    }


    // 三列网格样式item
    class ZxcpViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private ImageView icon;
        private RecyclerView recyclerView;

        public ZxcpViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.zxcp_tv);
            icon = itemView.findViewById(R.id.zxcp_icon);
            recyclerView = itemView.findViewById(R.id.zxcp_recycleview);
            // The nested list lays its items out in a grid of three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        }
    }
    //标题加三条文章样式
    class JsqyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        private TextView itemTitle1;
        private TextView itemTitle2;
        private TextView itemTitle3;
        private TextView time1;
        private TextView time2;
        private TextView time3;
        private TextView read1;
        private TextView read2;
        private TextView read3;
        private LinearLayout ll1;
        private LinearLayout ll2;
        private LinearLayout ll3;
        private LinearLayout ll4;

        /**
         * ll1 is the heading block. ll2 to ll4 wrap the three article lines that onBindViewHolder
         * shows, hides and makes clickable.
         */
        public JsqyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.jsqy_tv);
            icon = itemView.findViewById(R.id.jsqy_icon);
            itemTitle1 =  itemView.findViewById(R.id.tv_text_title1);
            itemTitle2 =  itemView.findViewById(R.id.tv_text_title2);
            itemTitle3 =  itemView.findViewById(R.id.tv_text_title3);
            time1 = itemView.findViewById(R.id.tv_text_time1);
            time2 = itemView.findViewById(R.id.tv_text_time2);
            time3 = itemView.findViewById(R.id.tv_text_time3);
            read1 = itemView.findViewById(R.id.tv_text_read1);
            read2 = itemView.findViewById(R.id.tv_text_read2);
            read3 = itemView.findViewById(R.id.tv_text_read3);
            ll1 = itemView.findViewById(R.id.ll_jsqy_item1);
            ll2 = itemView.findViewById(R.id.ll_jsqy_item2);
            ll3 = itemView.findViewById(R.id.ll_jsqy_item3);
            ll4 = itemView.findViewById(R.id.ll_jsqy_item4);
        }
    }
    //横向列表样式
    class HyzjViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        private RecyclerView recyclerView;
        private LinearLayout ll;
        public HyzjViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hyzj_title);
            icon = itemView.findViewById(R.id.hyzj_more);
            recyclerView = itemView.findViewById(R.id.rc_hyzj);
            ll = itemView.findViewById(R.id.ll_hyzj);
            // The horizontal layout manager is set once, here, so each bind can reuse it.
            recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        }
    }
}
