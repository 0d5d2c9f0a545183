/*
 * Search results screen that shows the keyword passed in the keyWord extra. Results are paged
 * through a SearchPagerAdapter built with that keyword, and the tab layout is bound to the pager.
 * Tapping either the search bar or the cancel text simply finishes the activity.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.SearchPagerAdapter;
import efc.net.efcspace.view.SuperViewPager;

/**
 * 搜索结果
 */

public class SearchResultActivity extends BaseAppCompatActivity {
    private TextView cancel, input;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private SearchPagerAdapter adapter;
    private LinearLayout layout;
    private String search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        addListener();
    }

    private void addListener() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // Null if the extra is absent; the value is shown as-is in the search bar and handed to
        // the adapter.
        search = getIntent().getStringExtra("keyWord");
        cancel = (TextView) findViewById(R.id.tv_search_result_cancel);
        input = (TextView) findViewById(R.id.input);
        input.setText(search);
        layout = (LinearLayout) findViewById(R.id.search_layout);
        xTabLayout = (XTabLayout) findViewById(R.id.xtablayot_search);
        viewPager = (SuperViewPager) findViewById(R.id.viewpager_search);
        adapter = new SearchPagerAdapter(getSupportFragmentManager(), search);
        viewPager.setAdapter(adapter);
        // Tabs are taken from the adapter set just above, so this call comes after setAdapter.
        xTabLayout.setupWithViewPager(viewPager);
    }
}
