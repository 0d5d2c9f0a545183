/*
 * Stand-in for the XRecyclerView library's loading indicator
 * (com.jcodecraeer.xrecyclerview.progressindicator), which the registry does not serve.
 * The app only shows and hides it, so a spinning indeterminate ProgressBar is enough.
 */
package com.jcodecraeer.xrecyclerview.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
