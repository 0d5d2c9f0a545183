/*
 * Shows one user's collections as tabbed pages: it reads userId and the count num from the intent,
 * puts "收藏(num)" in the title and hands userId to UserCollectionPagerAdapter, whose pages the
 * XTabLayout mirrors.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.UserCollectionPagerAdapter;
import efc.net.efcspace.view.SuperViewPager;

/**
 *  用户中心 收藏界面
 */

public class UserCollectionActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private RelativeLayout back;
    private TextView tv;
    private int userId;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private UserCollectionPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
    }

    private void initView() {
        userId = getIntent().getIntExtra("userId",0);
        // The count comes from the caller and is not refreshed here; a missing extra displays
        // "收藏(0)".
        int num = getIntent().getIntExtra("num", 0);
        back = (RelativeLayout) findViewById(R.id.iv_collection_back_rl);
        tv = (TextView) findViewById(R.id.collection_title);
        tv.setText("收藏("+num+")");
        xTabLayout = (XTabLayout) findViewById(R.id.xtablayot_collection);
        viewPager = (SuperViewPager) findViewById(R.id.vp_collection);
        back.setOnClickListener(this);
        adapter = new UserCollectionPagerAdapter(getSupportFragmentManager(), userId);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the tabs are built from the adapter's pages when this is
        // called.
        xTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_collection_back_rl:
                finish();
                break;
        }
    }
}
