/*
 * Builds the load-more footer row: a horizontal, centred container that inflates a spinner and a
 * text into itself and keeps both for later updates. Callers set the status text and show or hide
 * the spinner independently of each other.
 */
package efc.net.efcspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;

/**
 * 列表底部加载更多: a spinner and a text such as "正在加载..." or "没有更多了".
 */
public class MyFooterView extends LinearLayout {

    private AVLoadingIndicatorView avi;
    private TextView text;

    public MyFooterView(Context context) {
        this(context, null);
    }

    public MyFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp top and bottom padding, converted to pixels with the display density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated with this view as root, so the layout's views are attached here; the two
        // findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_my_footer, this);
        avi = (AVLoadingIndicatorView) findViewById(R.id.footer_avi);
        text = (TextView) findViewById(R.id.footer_text);
    }

    public void setMtText(String str) {
        text.setText(str);
    }

    // true 隐藏加载动画, false 显示
    public void hideProcessAvi(boolean hide) {
        // GONE, unlike INVISIBLE, also frees the spinner's space in its parent.
        avi.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
