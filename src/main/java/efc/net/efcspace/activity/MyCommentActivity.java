/*
 * Shows the user's comments as tabbed pages: a pager adapter built on the support fragment manager
 * feeds the pager, the tab bar is linked to that pager so tabs and pages move together, and a back
 * area closes the screen.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidkun.xtablayout.XTabLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.MyCommentPagerAdapter;
import efc.net.efcspace.view.SuperViewPager;

public class MyCommentActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private MyCommentPagerAdapter adapter;
    private RelativeLayout back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomment);

        initView();
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.iv_mycomment_back_rl);
        xTabLayout = (XTabLayout) findViewById(R.id.xtablayot_mycomment);
        viewPager = (SuperViewPager) findViewById(R.id.vp_mycomment);

        adapter = new MyCommentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Linking reads the pages from the adapter, so it has to come after setAdapter.
        xTabLayout.setupWithViewPager(viewPager);

        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area's id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.iv_mycomment_back_rl:
                finish();
                break;
        }

    }
}
