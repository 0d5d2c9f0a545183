/*
 * Pages through a list of images in a ViewPager, inflating one page per ImgSet and loading its
 * imgUrl into it. A tap on a page's image reports the page position to an optional listener. A
 * long press reports a URL with the view's width and height appended, along with the ImageView.
 * Pages are added to and removed from the container, and each page view serves as its own key
 * object.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnSplashPagerClickLisetener;
import efc.net.efcspace.entity.ImgSet;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;

import java.util.ArrayList;

public class TujiPagerAdapter extends PagerAdapter {
    /**
     * Optional. Every handler checks it for null at event time, so it can be set after pages
     * already exist.
     */
    private OnSplashPagerClickLisetener onSplashPagerClickLisetener;

    public void setOnSplashPagerClickLisetener(OnSplashPagerClickLisetener onSplashPagerClickLisetener) {
        this.onSplashPagerClickLisetener = onSplashPagerClickLisetener;
    }

    private Context context;
    private ArrayList<ImgSet> list;

    public TujiPagerAdapter(Context context, ArrayList<ImgSet> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container,final int position) {
        // Logs the introduce text of each page as it is created.
        LogUtils.log("TAG", list.get(position).introduce);
        View view = LayoutInflater.from(context).inflate(R.layout.item_img_libs, container,false);
        final  ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
        FastenUtils.GlideLoadImage(context, imageView, list.get(position).imgUrl, 4);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSplashPagerClickLisetener != null)
                    onSplashPagerClickLisetener.onSplashClick(position);
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onSplashPagerClickLisetener != null) {

                    // The size is read in a task posted to the view, so it runs after work already
                    // queued on the UI thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = imageView.getWidth();
                            int height = imageView.getHeight();
                            String path = list.get(position).imgUrl;
                            // Appends the view's measured size as a query, so a 720×1280 view
                            // gives path + "?imageView2/1/w/720/h/1280".
                            String url = path + "?imageView2/1/w/" + width + "/h/" + height;
                            onSplashPagerClickLisetener.onLongClick(url,imageView);
                        }
                    });
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // The page is added to the container here, and destroyItem removes the same view object
        // returned below.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
