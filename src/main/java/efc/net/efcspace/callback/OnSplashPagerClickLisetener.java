package efc.net.efcspace.callback;

import android.view.View;

/**
 * A tap passes the page position; a long press passes an image url and the view.
 */
public interface OnSplashPagerClickLisetener {
    public void onSplashClick(int position);
    public void onLongClick(String url,View view);
}
