/*
 * Hosts a tabbed pager whose pages come from FmPagerAdapter, built with the fmId read from the
 * launching intent, and binds the tab strip to that pager. Leaving by the back key or the back
 * button finishes with the bottom slide animation, and onDestroy cancels network requests tagged
 * with this activity.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.FmPagerAdapter;
import efc.net.efcspace.view.SuperViewPager;

public class FmListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private FmPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_list);
        initView();
    }

    private void initView() {
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        // Falls back to 0 when the intent carries no fmId extra.
        int fmId = getIntent().getIntExtra("fmId", 0);
        back = (RelativeLayout) findViewById(R.id.fm_back_rl);
        xTabLayout = (XTabLayout) findViewById(R.id.fm_tablayout);
        viewPager = (SuperViewPager) findViewById(R.id.fm_viewpager);
        back.setOnClickListener(this);

        adapter = new FmPagerAdapter(getSupportFragmentManager(), fmId);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are built from the pager's adapter.
        xTabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding OkHttpUtils requests tagged with this activity, so their responses
        // are not delivered after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fm_back_rl:
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                break;
        }
    }
}
