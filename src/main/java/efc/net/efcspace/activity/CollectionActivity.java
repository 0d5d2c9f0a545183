/*
 * Shows the user's collection screen. The title carries the count passed in the "num" extra, which
 * is 0 when the extra is absent. A tab bar is bound to a pager whose pages come from
 * CollectionPagerAdapter, and the back area closes the screen.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.CollectionPagerAdapter;
import efc.net.efcspace.view.SuperViewPager;

public class CollectionActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private RelativeLayout back;
    private TextView tv;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private CollectionPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        int num = intent.getIntExtra("num",0);
        back = (RelativeLayout) findViewById(R.id.iv_collection_back_rl);
        tv = (TextView) findViewById(R.id.collection_title);
        // For example, a num of 5 gives the title "收藏(5)".
        tv.setText("收藏("+num+")");
        xTabLayout = (XTabLayout) findViewById(R.id.xtablayot_collection);
        viewPager = (SuperViewPager) findViewById(R.id.vp_collection);
        back.setOnClickListener(this);
        adapter = new CollectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab bar is linked to the pager only after the adapter has been set, so it is built
        // from the adapter's pages.
        xTabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public void onClick(View v) {
        // The back area is the only registered view, and it finishes the activity.
        switch (v.getId()){
            case R.id.iv_collection_back_rl:
                finish();
                break;
            default:
                break;
        }
    }
}
