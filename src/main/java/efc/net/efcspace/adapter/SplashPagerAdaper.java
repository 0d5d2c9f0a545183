/*
 * Serves three fixed splash images as ViewPager pages, so the page count always equals the size of
 * the images array. Each page is inflated when the pager asks for it and added to the container by
 * the adapter itself. The page view is returned as the key object, and isViewFromObject and
 * destroyItem both depend on that identity. Tapping a page's start_main view reports that page's
 * index to the registered listener, if there is one.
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

public class SplashPagerAdaper extends PagerAdapter {

    /**
     * The order here is the page order. Adding an entry adds a page, because getCount reads this
     * length.
     */
    private int images[] = {R.drawable.splash1, R.drawable.splash2, R.drawable.splash3};
    private Context context;
    private OnSplashPagerClickLisetener onSplashPagerClickLisetener; //点击事件

    public  SplashPagerAdaper(Context context){
        this.context = context;
    }

    /**
     * May be called before or after the pages exist, because each click reads the field at tap
     * time.
     */
    public void setOnSplashPagerClickLisetener(OnSplashPagerClickLisetener onSplashPagerClickLisetener) {
        this.onSplashPagerClickLisetener = onSplashPagerClickLisetener;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false and then added explicitly, as PagerAdapter requires
        // instantiateItem to add the page itself.
        View view = LayoutInflater.from(context).inflate(R.layout.splash_view,container,false);
        ImageView imageView = view.findViewById(R.id.splash_iv);
        imageView.setImageResource(images[position]);
        view.findViewById(R.id.start_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a listener is set, taps on start_main are ignored.
                if (onSplashPagerClickLisetener != null) {
                    onSplashPagerClickLisetener.onSplashClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the inflated View as the page's key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because the key object and the page view are the same
        // instance.
        return view == o;
    }
}
