/*
 * Stand-in for the XTabLayout library (com.androidkun.xtablayout), which the registry does not
 * serve. It hands on to the design library's TabLayout: XTabLayout.Tab and
 * XTabLayout.OnTabSelectedListener are TabLayout's member types, and setupWithViewPager,
 * setOnTabSelectedListener and getTabAt are TabLayout's own.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
