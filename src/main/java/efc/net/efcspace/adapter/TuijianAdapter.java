/*
 * Renders a mixed recommendation feed in a RecyclerView, where each Record picks its own row
 * layout through its templateId. getItemViewType passes templateId straight to onCreateViewHolder,
 * which inflates a layout and wraps it in a matching holder. onBindViewHolder switches on the same
 * templateId, casts the holder back and fills it. Article-style rows share one pattern: title,
 * time, read count, up to two tag labels and an optional source. Banner, advert and section rows
 * read their content from the record's articleGroups array. Taps open article details by id or
 * URL, a list screen chosen by articleType, or a video or image library screen.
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

/**
 * Keeps no per-row state of its own, and every visible value is derived from list at bind time. A
 * recycled holder keeps whatever its previous row left behind, so each bind branch sets the
 * visibility of every optional view it uses on every path.
 */
public class TuijianAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, to build nested layout managers inside the inner holder classes and
     * to start activities from click handlers. Those handlers call startActivity without adding
     * any intent flags, so an Activity context is expected.
     */
    private Context context;
    /**
     * The caller's list is stored by reference, not copied, so the caller's later changes show
     * here once it notifies the adapter. getItemCount tolerates null, but every other method
     * indexes into it.
     */
    private ArrayList<Record> list;

    /**
     * These values match the templateId carried by each Record and double as RecyclerView view
     * types, because getItemViewType returns templateId unchanged. No constant equals 15. Any
     * templateId without a case, 15 included, falls to the plain-text layout in both
     * onCreateViewHolder and onBindViewHolder, so the cast in bind still matches the holder that
     * was created.
     */
    private final static int TYPE_NEWS_IMAGE = 1;//图文
    private final static int TYPE_NEWS_IMAGE_BIGGER = 2;//大图
    private final static int TYPE_THREE_IMAGE = 3;//三张图
    private final static int TYPE_NEWS_TEXT = 4;//文字
    /**
     * TYPE_NEWS_VOIDE and TYPE_VODIES share the video layout and holder. Bind tells them apart by
     * whether the duration label shows and by which screen a tap opens.
     */
    private final static int TYPE_NEWS_VOIDE = 5;//视频
    private final static int TYPE_BANNER = 6;//轮播图
    private final static int TYPE_GUANGGAO = 7;//广告小图
    private final static int TYPE_GUANGGAO_BIGGER = 8;//广告大图
    private final static int TYPE_ZXCP = 9;//最新测评
    private final static int TYPE_JSQY = 10;//技术前沿
    private final static int TYPE_HYZJ = 11;//行业专家
    private final static int TYPE_ZHUANJIA = 12;//推荐专家
    /**
     * Shares its layout, holder and bind branch with TYPE_SINGLE_TEXT_TUJI.
     */
    private final static int TYPE_TUJI = 13;//图集
    private final static int TYPE_VODIES = 14;//视频
    private final static int TYPE_SINGLE_TEXT_TUJI=16;//单图标题图集

    /**
     * No null check is made. A null list makes getItemCount return 0, so no row is ever created or
     * bound.
     */
    public TuijianAdapter(Context context, ArrayList<Record> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only for rows of equal view type. Returning templateId
        // therefore guarantees that onBindViewHolder receives the holder class built for that same
        // templateId, which the casts in bind depend on.
        return list.get(position).templateId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every branch, default included, assigns holder, so null is never returned to
        // RecyclerView.
        RecyclerView.ViewHolder holder = null;
        View view;

        // The default label sits beside the plain-text case, so an unknown viewType inflates
        // moban_text. In a Java switch, case order does not affect matching, so the cases written
        // after default still match normally.
        switch (viewType) {
            case TYPE_NEWS_IMAGE://图标题
                // Inflating with attachToRoot false lets RecyclerView attach the view itself,
                // while the parent's layout params still size it.
                view = LayoutInflater.from(context).inflate(R.layout.moban_news, parent, false);
                holder = new TextImageViewHolder(view);
                break;
            case TYPE_NEWS_IMAGE_BIGGER://大图标题
                view = LayoutInflater.from(context).inflate(R.layout.moban_news_bigger_image, parent, false);
                holder = new TextBiggerImageViewHolder(view);
                break;
            case TYPE_THREE_IMAGE://三张碎图
                view = LayoutInflater.from(context).inflate(R.layout.moban_image, parent, false);
                holder = new ThreeImageViewHolder(view);
                break;
            case TYPE_NEWS_TEXT://纯文本
            default:
                view = LayoutInflater.from(context).inflate(R.layout.moban_text, parent, false);
                holder = new TextViewHolder(view);
                break;
            case TYPE_NEWS_VOIDE://视频
                view = LayoutInflater.from(context).inflate(R.layout.moban_voide, parent, false);
                holder = new VoideViewHolder(view);
                break;
            case TYPE_BANNER://轮播图
                view = LayoutInflater.from(context).inflate(R.layout.moban_banner, parent, false);
                holder = new BannerViewHolder(view);
                break;
            case TYPE_GUANGGAO://广告小图
                view = LayoutInflater.from(context).inflate(R.layout.moban_guanggao, parent, false);
                holder = new AdViewHolder(view);
                break;
            case TYPE_GUANGGAO_BIGGER://广告大图
                view = LayoutInflater.from(context).inflate(R.layout.moban_guanggao_bigger, parent, false);
                holder = new AdBiggerViewHolder(view);
                break;
            case TYPE_ZXCP://最新测评
                view = LayoutInflater.from(context).inflate(R.layout.moban_zxcp, parent, false);
                holder = new ZxcpViewHolder(view);
                break;
            case TYPE_JSQY://技术前沿
                view = LayoutInflater.from(context).inflate(R.layout.moban_jsqy, parent, false);
                holder = new JsqyViewHolder(view);
                break;
            case TYPE_HYZJ://行业专家
                view = LayoutInflater.from(context).inflate(R.layout.moban_hangyezhuanjia, parent, false);
                holder = new HyzjViewHolder(view);
                break;
            case TYPE_ZHUANJIA://推荐专家
                view = LayoutInflater.from(context).inflate(R.layout.moban_tuijian, parent, false);
                holder = new ZhuanJiaViewHolder(view);
                break;
            case TYPE_TUJI://图集
            case TYPE_SINGLE_TEXT_TUJI://单标题图集

                // Both atlas templates inflate the same layout, and one bind branch fills them
                // identically.
                view = LayoutInflater.from(context).inflate(R.layout.moban_tuji, parent, false);
                holder = new TujiViewHolder(view);
                break;
            case TYPE_VODIES:
                // Uses the same layout and holder as TYPE_NEWS_VOIDE; only the bind step differs.
                view = LayoutInflater.from(context).inflate(R.layout.moban_voide, parent, false);
                holder = new VoideViewHolder(view);
                break;
        }

        return holder;
    }

    //修改显示阅读数的样式
    private String changeText(int num) {
        // Builds the read-count text for the three technology sub-items. Counts up to 9999 print
        // in full, so 9999 gives 9999阅读. From 10000 up they are shown in units of 万 with one
        // decimal: 10000 gives 1.0万阅读 and 123456 gives 12.3万阅读.
        String data = String.valueOf(num);
        if (num > 9999) {
            DecimalFormat df = new DecimalFormat("0.0");//格式化小数，不足的补0
            // Dividing by a float keeps the fraction. Integer division would give 12345 / 10000 =
            // 1 and lose the decimal.
            // DecimalFormat rounds half-even by default and uses the default locale's decimal
            // separator.
            data = df.format(num / 10000.0F) + "万";
        }
        // The suffix is added on both paths, so small counts also end in 阅读.
        data+="阅读";
        return data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The read-count text is built once for every template, though only the article, video and
        // atlas branches show it. Here only counts strictly above 10000 are shortened. So 10000
        // stays 10000阅读, while 12345 becomes 12345 / 10000.0 = 1.2345, printed as 1.2万阅读.
        int readNum = list.get(position).readNum;
        String data = String.valueOf(readNum);
        if (readNum > 10000) {
            DecimalFormat df = new DecimalFormat("0.0");//格式化小数，不足的补0
            data = df.format(readNum / 10000.0F) + "万";
        }
        data+="阅读";
        // Switches on templateId rather than on the holder's class. Because getItemViewType
        // returned the same value, each cast below matches the holder that onCreateViewHolder
        // built for this position.
        switch (list.get(position).templateId) {
            case TYPE_NEWS_IMAGE://图标题
                TextImageViewHolder holder1 = (TextImageViewHolder) holder;
                holder1.tv_title.setText(list.get(position).articleTitle);
                holder1.tv_time.setText(list.get(position).time);
                holder1.tv_read.setText(data);
                // The last argument to GlideLoadImage is 2 for the small images here and in the
                // three-image row, and 4 for large, video, atlas, banner and advert images.
                FastenUtils.GlideLoadImage(context, holder1.iv, list.get(position).listImageUrl1, 2);
                // Tag rule shared by every article-style branch. Null or empty tags hide both
                // labels, one tag shows only the first label, and two or more show tags[0] and
                // tags[1] and ignore the rest. Both labels get an explicit visibility on each
                // path, because the holder may come from a row that showed or hid them.
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holder1.tv_biaoqian2.setVisibility(View.GONE);
                        holder1.tv_biaoqian.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holder1.tv_biaoqian2.setVisibility(View.GONE);
                        holder1.tv_biaoqian.setVisibility(View.VISIBLE);
                        holder1.tv_biaoqian.setText(list.get(position).tags[0]);
                    } else {
                        holder1.tv_biaoqian.setVisibility(View.VISIBLE);
                        holder1.tv_biaoqian2.setVisibility(View.VISIBLE);
                        holder1.tv_biaoqian.setText(list.get(position).tags[0]);
                        holder1.tv_biaoqian2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holder1.tv_biaoqian.setVisibility(View.GONE);
                    holder1.tv_biaoqian2.setVisibility(View.GONE);
                }
                // TextUtils.isEmpty treats null and an empty string alike, so a missing source
                // hides the label instead of leaving a blank gap.
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holder1.source.setVisibility(View.VISIBLE);
                    holder1.source.setText(list.get(position).source);
                } else
                    holder1.source.setVisibility(View.GONE);
                // A new listener replaces the old one on every bind. It captures the position
                // given to this bind and reads the record at that index only when tapped.
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the article by the record's own id with 0 as the last argument.
                        // The technology sub-items pass 4 instead.
                        FastenUtils.goToArticleDetailById(context, list.get(position).id, 0);
                    }
                });
                break;
            case TYPE_NEWS_IMAGE_BIGGER://大图标题
                TextBiggerImageViewHolder holder2 = (TextBiggerImageViewHolder) holder;
                holder2.tv_title.setText(list.get(position).articleTitle);
                holder2.tv_time.setText(list.get(position).time);
                holder2.tv_read.setText(data);
                // Same steps as the small-image row, but with the large-image layout and 4 as the
                // loader argument.
                FastenUtils.GlideLoadImage(context, holder2.iv, list.get(position).listImageUrl1, 4);
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holder2.label2.setVisibility(View.GONE);
                        holder2.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holder2.label2.setVisibility(View.GONE);
                        holder2.label1.setVisibility(View.VISIBLE);
                        holder2.label1.setText(list.get(position).tags[0]);
                    } else {
                        holder2.label1.setVisibility(View.VISIBLE);
                        holder2.label2.setVisibility(View.VISIBLE);
                        holder2.label1.setText(list.get(position).tags[0]);
                        holder2.label2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holder2.label2.setVisibility(View.GONE);
                    holder2.label1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holder2.source.setVisibility(View.VISIBLE);
                    holder2.source.setText(list.get(position).source);
                } else
                    holder2.source.setVisibility(View.GONE);
                holder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, list.get(position).id, 0);
                    }
                });
                break;
            case TYPE_THREE_IMAGE://三张碎图
                ThreeImageViewHolder holder3 = (ThreeImageViewHolder) holder;

                // Each slot loads its own field: listImageUrl1 into iv1, listImageUrl2 into iv2
                // and listImageUrl3 into iv3.
                FastenUtils.GlideLoadImage(context, holder3.iv1, list.get(position).listImageUrl1, 2);
                FastenUtils.GlideLoadImage(context, holder3.iv2, list.get(position).listImageUrl2, 2);
                FastenUtils.GlideLoadImage(context, holder3.iv3, list.get(position).listImageUrl3, 2);

                holder3.title.setText(list.get(position).articleTitle);
                holder3.time.setText(list.get(position).time);
                holder3.read.setText(data);
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holder3.label2.setVisibility(View.GONE);
                        holder3.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holder3.label1.setVisibility(View.VISIBLE);
                        holder3.label1.setText(list.get(position).tags[0]);
                        holder3.label2.setVisibility(View.GONE);
                    } else {
                        holder3.label1.setVisibility(View.VISIBLE);
                        holder3.label2.setVisibility(View.VISIBLE);
                        holder3.label1.setText(list.get(position).tags[0]);
                        holder3.label2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holder3.label1.setVisibility(View.GONE);
                    holder3.label2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holder3.source.setVisibility(View.VISIBLE);
                    holder3.source.setText(list.get(position).source);
                } else
                    holder3.source.setVisibility(View.GONE);
                holder3.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, list.get(position).id, 0);
                    }
                });
                break;
            case TYPE_NEWS_TEXT://纯文本
            default:
                // Unknown templateIds also reach this branch through default, matching
                // onCreateViewHolder's default. The cast to TextViewHolder therefore holds for
                // them too.
                TextViewHolder holder4 = (TextViewHolder) holder;
                holder4.tv_title.setText(list.get(position).articleTitle);
                holder4.tv_time.setText(list.get(position).time);
                // This layout has no image. iv1 and iv2 are TextViews that receive tags[0] and
                // tags[1] under the same tag rule as the other article rows.
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holder4.iv1.setVisibility(View.GONE);
                        holder4.iv2.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holder4.iv1.setVisibility(View.VISIBLE);
                        holder4.iv1.setText(list.get(position).tags[0]);
                        holder4.iv2.setVisibility(View.GONE);
                    } else {
                        holder4.iv1.setVisibility(View.VISIBLE);
                        holder4.iv2.setVisibility(View.VISIBLE);
                        holder4.iv1.setText(list.get(position).tags[0]);
                        holder4.iv2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holder4.iv1.setVisibility(View.GONE);
                    holder4.iv2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holder4.source.setVisibility(View.VISIBLE);
                    holder4.source.setText(list.get(position).source);
                } else
                    holder4.source.setVisibility(View.GONE);
                holder4.tv_read.setText(data);
                holder4.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, list.get(position).id, 0);
                    }
                });
                break;
            case TYPE_NEWS_VOIDE: //视频
                VoideViewHolder holder5 = (VoideViewHolder) holder;
                holder5.tv_title.setText(list.get(position).articleTitle);
                holder5.tv_time.setText(list.get(position).time);
                holder5.tv_read.setText(data);
                // Hidden here because the same holder class serves TYPE_VODIES, which shows the
                // duration. A holder recycled from that type would otherwise keep its old duration
                // visible.
                holder5.tv_len.setVisibility(View.GONE);
                FastenUtils.GlideLoadImage(context, holder5.iv, list.get(position).listImageUrl1, 4);
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holder5.label2.setVisibility(View.GONE);
                        holder5.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holder5.label2.setVisibility(View.GONE);
                        holder5.label1.setVisibility(View.VISIBLE);
                        holder5.label1.setText(list.get(position).tags[0]);
                    } else {
                        holder5.label1.setVisibility(View.VISIBLE);
                        holder5.label2.setVisibility(View.VISIBLE);
                        holder5.label1.setText(list.get(position).tags[0]);
                        holder5.label2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holder5.label2.setVisibility(View.GONE);
                    holder5.label1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holder5.source.setVisibility(View.VISIBLE);
                    holder5.source.setText(list.get(position).source);
                } else
                    holder5.source.setVisibility(View.GONE);
                holder5.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailById(context, list.get(position).id, 0);
                    }
                });
                break;
            case TYPE_VODIES://视频
                VoideViewHolder holderVideo = (VoideViewHolder) holder;
                holderVideo.tv_title.setText(list.get(position).articleTitle);
                holderVideo.tv_time.setText(list.get(position).time);
                holderVideo.tv_read.setText(data);
                // Made visible again for the same reason: the holder may come from a
                // TYPE_NEWS_VOIDE row, where this label was hidden.
                holderVideo.tv_len.setVisibility(View.VISIBLE);
                // videoDuration is shown as the record gives it, with no formatting applied here.
                holderVideo.tv_len.setText(list.get(position).videoDuration);
                FastenUtils.GlideLoadImage(context, holderVideo.iv, list.get(position).listImageUrl1, 4);
                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holderVideo.label2.setVisibility(View.GONE);
                        holderVideo.label1.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holderVideo.label2.setVisibility(View.GONE);
                        holderVideo.label1.setVisibility(View.VISIBLE);
                        holderVideo.label1.setText(list.get(position).tags[0]);
                    } else {
                        holderVideo.label1.setVisibility(View.VISIBLE);
                        holderVideo.label2.setVisibility(View.VISIBLE);
                        holderVideo.label1.setText(list.get(position).tags[0]);
                        holderVideo.label2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holderVideo.label2.setVisibility(View.GONE);
                    holderVideo.label1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(list.get(position).source)) {
                    holderVideo.source.setVisibility(View.VISIBLE);
                    holderVideo.source.setText(list.get(position).source);
                } else
                    holderVideo.source.setVisibility(View.GONE);
                holderVideo.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other video template, a tap opens the video library screen
                        // and passes the record id under the articleId extra, instead of opening
                        // the article detail.
                        Intent intent = new Intent(context, VideoLibrayActivity.class);
                        intent.putExtra("articleId", list.get(position).id);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_BANNER://轮播图
                BannerViewHolder holder6 = (BannerViewHolder) holder;
                List<String> urls = new ArrayList<>();
                // Banner images come from articleGroups in array order. The loop needs
                // articleGroups to be non-null, and an empty array yields an empty URL list.
                for (ArticleGroup group : list.get(position).articleGroups) {
                    urls.add(group.imageUrl);
                }

                holder6.banner.getWidth();
                holder6.banner.getHeight();

                // The banner hands each URL back as an Object through OnLoadImage. The cast to
                // String relies on urls holding only strings, which the loop above ensures.
                holder6.banner.setImages(urls, new Banner.OnLoadImageListener() {
                    @Override
                    public void OnLoadImage(ImageView view, Object url) {
                        FastenUtils.GlideLoadImage(context, view, (String) url, 4);
                    }
                });
                holder6.banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(View view, int i) {
                        LogUtils.log("TAG", "i=" + i);
                        // The click index is used minus one, so i = 1 reads articleGroups[0] and i
                        // = 3 reads articleGroups[2]. A null or empty redirectUrl makes the tap do
                        // nothing.
                        String redirect = list.get(position).articleGroups[i - 1].redirectUrl;
                        if (!TextUtils.isEmpty(redirect)) {
                            FastenUtils.goToArticleDetailByUrl(context, redirect);
                        }
                    }
                });
                break;
            case TYPE_GUANGGAO://小广告
                AdViewHolder holder7 = (AdViewHolder) holder;
                // The small advert uses only articleGroups[0], for both its image and its tap
                // target. The record therefore needs at least one group, and any further groups
                // are ignored.
                FastenUtils.GlideLoadImage(context, holder7.iv, list.get(position).articleGroups[0].imageUrl, 4);
                holder7.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailByUrl(context, list.get(position).articleGroups[0].redirectUrl);
                    }
                });
                break;
            case TYPE_GUANGGAO_BIGGER://大广告
                AdBiggerViewHolder holderbigger = (AdBiggerViewHolder) holder;
                // Same data rule as the small advert: the image and the redirect both come from
                // articleGroups[0], shown through the larger layout.
                FastenUtils.GlideLoadImage(context, holderbigger.iv, list.get(position).articleGroups[0].imageUrl, 4);
                holderbigger.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FastenUtils.goToArticleDetailByUrl(context, list.get(position).articleGroups[0].redirectUrl);
                    }
                });
                break;
            case TYPE_ZXCP://最新测评
                ZxcpViewHolder holder8 = (ZxcpViewHolder) holder;
                holder8.tv.setText(list.get(position).articleTitle);
                // Tapping the header opens a list screen chosen by articleType. The values 2, 3,
                // 4, 5 and 6 each map to one activity, and any other value does nothing. The
                // technology, industry-expert and recommended-expert rows repeat the same switch.
                holder8.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType) {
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
                // A new nested adapter over articleGroups is built on every bind and replaces the
                // old one. Scrolling back to this row rebuilds the grid, while the three-column
                // layout manager set in the holder's constructor stays in place.
                ZxcpAdapter zxcpAdapter = new ZxcpAdapter(context, list.get(position).articleGroups);
                holder8.recyclerView.setAdapter(zxcpAdapter);
                break;
            case TYPE_JSQY://技术前沿
                JsqyViewHolder holder9 = (JsqyViewHolder) holder;
                holder9.title.setText(list.get(position).articleTitle);
                // Up to three groups fill the fixed slots ll2, ll3 and ll4 in order. With two
                // groups, ll2 and ll3 show and ll4 hides; with five, only the first three appear;
                // a null array hides all three. Every slot gets a visibility on each path because
                // the holder is reused.
                if (list.get(position).articleGroups != null) {

                    if (list.get(position).articleGroups.length >= 1) {
                        holder9.ll2.setVisibility(View.VISIBLE);
                        holder9.itemTitle1.setText(list.get(position).articleGroups[0].title);
                        holder9.time1.setText(list.get(position).articleGroups[0].releaseTime);

                        // Sub-item counts go through changeText, so a count of exactly 10000 shows
                        // here as 1.0万阅读.
                        holder9.read1.setText(changeText(list.get(position).articleGroups[0].readNum));
                        holder9.ll2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens by the group's articleId, not by the record's id, and
                                // passes 4 as the last argument.
                                FastenUtils.goToArticleDetailById(context, list.get(position).articleGroups[0].articleId, 4);
                            }
                        });
                    } else
                        holder9.ll2.setVisibility(View.GONE);

                    if (list.get(position).articleGroups.length >= 2) {
                        holder9.ll3.setVisibility(View.VISIBLE);
                        holder9.itemTitle2.setText(list.get(position).articleGroups[1].title);
                        holder9.time2.setText(list.get(position).articleGroups[1].releaseTime);
                        holder9.read2.setText(changeText(list.get(position).articleGroups[1].readNum));
                        holder9.ll3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FastenUtils.goToArticleDetailById(context, list.get(position).articleGroups[1].articleId, 4);
                            }
                        });
                    } else
                        holder9.ll3.setVisibility(View.GONE);

                    if (list.get(position).articleGroups.length >= 3) {
                        holder9.ll4.setVisibility(View.VISIBLE);
                        holder9.itemTitle3.setText(list.get(position).articleGroups[2].title);
                        holder9.time3.setText(list.get(position).articleGroups[2].releaseTime);
                        holder9.read3.setText(changeText(list.get(position).articleGroups[2].readNum));
                        holder9.ll4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FastenUtils.goToArticleDetailById(context, list.get(position).articleGroups[2].articleId, 4);
                            }
                        });
                    } else
                        holder9.ll4.setVisibility(View.GONE);

                } else {
                    holder9.ll2.setVisibility(View.GONE);
                    holder9.ll3.setVisibility(View.GONE);
                    holder9.ll4.setVisibility(View.GONE);
                }
                // Same articleType switch as the review header: values 2 to 6 each open one list
                // screen, and any other value is ignored.
                holder9.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType) {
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
                break;
            case TYPE_HYZJ://行业专家
                HyzjViewHolder holder10 = (HyzjViewHolder) holder;
                holder10.title.setText(list.get(position).articleTitle);
                // Same articleType switch as the other section headers.
                holder10.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType) {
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
                // Horizontal nested list over articleGroups, rebuilt on each bind like the review
                // grid. Its layout manager was set once in the holder's constructor.
                HyzjAdapter hyzjAdapter = new HyzjAdapter(context, list.get(position).articleGroups);
                holder10.recyclerView.setAdapter(hyzjAdapter);
                break;
            case TYPE_ZHUANJIA://推荐专家
                ZhuanJiaViewHolder holder11 = (ZhuanJiaViewHolder) holder;
                holder11.tv.setText(list.get(position).articleTitle);
                // In this layout the header tap target is a RelativeLayout field named imageView,
                // and it uses the same articleType switch.
                holder11.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (list.get(position).articleType) {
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
                // Nested horizontal list over articleGroups, replaced on every bind.
                ZhuanjiaIconAdapter zhuanjiaIconAdapter = new ZhuanjiaIconAdapter(context, list.get(position).articleGroups);
                holder11.recyclerView.setAdapter(zhuanjiaIconAdapter);
                break;
            case TYPE_TUJI:
            case TYPE_SINGLE_TEXT_TUJI:
                TujiViewHolder holderTuji = (TujiViewHolder) holder;
                // Both atlas templates fill the cover image, title, read count, time, source and
                // tags exactly as the article rows do.
                FastenUtils.GlideLoadImage(context, holderTuji.bmp, list.get(position).listImageUrl1, 4);
                holderTuji.title.setText(list.get(position).articleTitle);
                holderTuji.read.setText(data);
                holderTuji.time.setText(list.get(position).time);
                if (TextUtils.isEmpty(list.get(position).source))
                    holderTuji.source.setVisibility(View.GONE);
                else {
                    holderTuji.source.setVisibility(View.VISIBLE);
                    holderTuji.source.setText(list.get(position).source);
                }

                if (list.get(position).tags != null) {
                    if (list.get(position).tags.length == 0) {
                        holderTuji.label1.setVisibility(View.GONE);
                        holderTuji.label2.setVisibility(View.GONE);
                    } else if (list.get(position).tags.length == 1) {
                        holderTuji.label1.setVisibility(View.VISIBLE);
                        holderTuji.label2.setVisibility(View.GONE);
                        holderTuji.label1.setText(list.get(position).tags[0]);

                    } else {
                        holderTuji.label1.setVisibility(View.VISIBLE);
                        holderTuji.label2.setVisibility(View.VISIBLE);
                        holderTuji.label1.setText(list.get(position).tags[0]);
                        holderTuji.label2.setText(list.get(position).tags[1]);
                    }
                } else {
                    holderTuji.label1.setVisibility(View.GONE);
                    holderTuji.label2.setVisibility(View.GONE);
                }
                // imageListNum is printed as given, followed by 图, so 12 shows as 12图.
                holderTuji.num.setText(list.get(position).imageListNum + "图");
                holderTuji.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image library screen and passes the record id under the
                        // articleId extra.
                        Intent intent = new Intent(context, ImageLibraryActivity.class);
                        intent.putExtra("articleId", list.get(position).id);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows and the list.get calls in
        // the other methods are never reached.
        if (list != null)
            return list.size();
        else
            return 0;
    }

    /**
     * 普通文字
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView iv1;//标签1
        private TextView iv2;//标签2
        private TextView source;//来源


        /**
         * Looks up each child view once per holder, so bind can reuse the references without
         * searching again. findViewById returns null for an id missing from moban_text, and bind
         * would then fail on that field.
         */
        public TextViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_text_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_text_time);
            tv_read = (TextView) itemView.findViewById(R.id.tv_text_read);
            iv1 = (TextView) itemView.findViewById(R.id.iv_text_icon1);
            iv2 = (TextView) itemView.findViewById(R.id.iv_text_icon2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
        }
    }

    /**
     * 带图文字
     */
    class TextImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private TextView tv_biaoqian;//标签
        private TextView tv_biaoqian2;//标签
        private ImageView iv;
        private TextView source;//来源

        /**
         * Caches the views of moban_news. tv_biaoqian and tv_biaoqian2 receive tags[0] and
         * tags[1].
         */
        public TextImageViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.news_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_news_time);
            tv_read = (TextView) itemView.findViewById(R.id.tv_read);
            tv_biaoqian = (TextView) itemView.findViewById(R.id.news_zhuanjia_icon);
            tv_biaoqian2 = (TextView) itemView.findViewById(R.id.news_zhuanjia_icon1);
            iv = (ImageView) itemView.findViewById(R.id.news_image);
            source = (TextView) itemView.findViewById(R.id.tv_source);


        }
    }

    /**
     * 带大图文字
     */
    class TextBiggerImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private ImageView iv;
        private TextView tv_time;
        private TextView tv_read;
        private TextView label1;//标签1
        private TextView label2;//标签2
        private TextView source;//来源

        /**
         * Caches the views of moban_news_bigger_image, which bind fills with the same steps as the
         * small-image row.
         */
        public TextBiggerImageViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.news_bigger_title);
            iv = (ImageView) itemView.findViewById(R.id.new_bigger_iv);
            tv_time = (TextView) itemView.findViewById(R.id.tv_bigger_time);
            tv_read = (TextView) itemView.findViewById(R.id.tv_bigger_read);
            label1 = (TextView) itemView.findViewById(R.id.tv_bigger_label1);
            label2 = (TextView) itemView.findViewById(R.id.tv_bigger_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);

        }
    }

    /**
     * 三联图
     */
    class ThreeImageViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RoundedImageView iv1;
        private RoundedImageView iv2;
        private RoundedImageView iv3;
        private TextView time;
        private TextView read;
        private TextView label1;
        private TextView label2;
        private TextView source;//来源

        /**
         * Caches the three image slots and the text views of moban_image. The images are
         * RoundedImageView instances, which bind passes to the same loader as plain ImageViews.
         */
        public ThreeImageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_image_title);
            iv1 = (RoundedImageView) itemView.findViewById(R.id.image_one);
            iv2 = (RoundedImageView) itemView.findViewById(R.id.image_two);
            iv3 = (RoundedImageView) itemView.findViewById(R.id.image_three);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            read = (TextView) itemView.findViewById(R.id.tv_image_read);
            label1 = (TextView) itemView.findViewById(R.id.tv_label1);
            label2 = (TextView) itemView.findViewById(R.id.tv_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);


        }
    }

    /**
     * 视频
     */
    class VoideViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_read;
        private ImageView iv;
        private TextView label1;//标签1
        private TextView label2;//标签2
        private TextView source;//来源
        private TextView tv_len;

        /**
         * One holder for both video templates. tv_len is the view that bind shows for TYPE_VODIES
         * and hides for TYPE_NEWS_VOIDE.
         */
        public VoideViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_voide_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_void_time);
            tv_read = (TextView) itemView.findViewById(R.id.tv_voide_read);
            iv = (ImageView) itemView.findViewById(R.id.iv_voide_bg);
            label1 = (TextView) itemView.findViewById(R.id.tv_label1);
            label2 = (TextView) itemView.findViewById(R.id.tv_label2);
            source = (TextView) itemView.findViewById(R.id.tv_source);
            tv_len = (TextView) itemView.findViewById(R.id.tv_video_len);

        }
    }

    /**
     * Banner轮播
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        /**
         * Indicator style, indicator position, autoplay and the 3000 delay are applied once per
         * holder. Each bind then only replaces the images and the click listener.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            banner.setBannerStyle(1);//指示器
            banner.setIndicatorGravity(6);//设置指示器位置
            banner.isAutoPlay(true);//是否自动轮播
            banner.setDelayTime(3000);//设置轮播时间
        }
    }

    /**
     * 广告
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        /**
         * Holds only the advert image. The tap is set on itemView, so the whole row is clickable.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_ad);
        }
    }


    /**
     * 广告
     */
    class AdBiggerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        /**
         * Same as the small advert holder, but for the moban_guanggao_bigger layout.
         */
        public AdBiggerViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_ad_bigger);
        }
    }

    /**
     * 最新测评
     */
    class ZxcpViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private RelativeLayout icon;
        private RecyclerView recyclerView;

        /**
         * A non-static inner class, so it can read the adapter's context to build the grid layout
         * manager. Set here once, the three-column grid survives rebinding, which only swaps the
         * nested adapter.
         */
        public ZxcpViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.zxcp_tv);
            icon = (RelativeLayout) itemView.findViewById(R.id.zxcp_icon_rl);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.zxcp_recycleview);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }


    /**
     * 技术前沿
     */
    class JsqyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RelativeLayout icon;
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
         * Looks up the header, the three sub-item title, time and read views, and the slot
         * containers. Bind drives ll2 to ll4 for the first three articleGroups.
         */
        public JsqyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.jsqy_tv);
            icon = (RelativeLayout) itemView.findViewById(R.id.jsqy_icon_rl);
            itemTitle1 = (TextView) itemView.findViewById(R.id.tv_text_title1);
            itemTitle2 = (TextView) itemView.findViewById(R.id.tv_text_title2);
            itemTitle3 = (TextView) itemView.findViewById(R.id.tv_text_title3);
            time1 = (TextView) itemView.findViewById(R.id.tv_text_time1);
            time2 = (TextView) itemView.findViewById(R.id.tv_text_time2);
            time3 = (TextView) itemView.findViewById(R.id.tv_text_time3);
            read1 = (TextView) itemView.findViewById(R.id.tv_text_read1);
            read2 = (TextView) itemView.findViewById(R.id.tv_text_read2);
            read3 = (TextView) itemView.findViewById(R.id.tv_text_read3);
            ll1 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item1);
            ll2 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item2);
            ll3 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item3);
            ll4 = (LinearLayout) itemView.findViewById(R.id.ll_jsqy_item4);

        }
    }

    /**
     * 行业专家
     */
    class HyzjViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RelativeLayout icon;
        private RecyclerView recyclerView;
        private LinearLayout ll;

        /**
         * The horizontal layout manager is set once here, so each bind only attaches a new
         * HyzjAdapter.
         */
        public HyzjViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.hyzj_title);
            icon = (RelativeLayout) itemView.findViewById(R.id.hyzj_more_rl);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rc_hyzj);
            ll = (LinearLayout) itemView.findViewById(R.id.ll_hyzj);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        }
    }

    /**
     * 推荐专家
     */
    class ZhuanJiaViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private RecyclerView recyclerView;
        private RelativeLayout imageView;

        /**
         * Like the industry-expert holder: one horizontal layout manager per holder, and a new
         * nested adapter on each bind.
         */
        public ZhuanJiaViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_zhuanjia);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rc_zhuanjia);
            imageView = (RelativeLayout) itemView.findViewById(R.id.im_more_zhuanjia_rl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        }
    }

    /**
     * 图集
     */
    class TujiViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView read;
        private TextView label1;//标签1
        private TextView label2;//标签2
        private TextView source;//来源
        private RoundedImageView bmp;
        private TextView num;
        private TextView time;

        /**
         * Caches the moban_tuji views. The cover is a RoundedImageView, and num shows the image
         * count that bind formats with 图.
         */
        public TujiViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tuji_title);
            num = (TextView) itemView.findViewById(R.id.pic_num);
            time = (TextView) itemView.findViewById(R.id.tv_tuji_time);
            bmp = (RoundedImageView) itemView.findViewById(R.id.tuji_iv);
            label1 = (TextView) itemView.findViewById(R.id.tuji_label1);
            label2 = (TextView) itemView.findViewById(R.id.tuji_label2);
            source = (TextView) itemView.findViewById(R.id.tv_tuji_source);
            read = (TextView) itemView.findViewById(R.id.tv_tuji_read);

        }
    }

}
