/*
 * Shows intro pages in a ViewPager whose adapter reports clicks by page index, and only a click on
 * page 2 acts. It opens MainActivity when MyApplication.hasOpen is true and RegisterActivity
 * otherwise, then finishes, so pressing back does not return to the intro.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.SplashPagerAdaper;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.OnSplashPagerClickLisetener;

public class SplashActivity extends BaseAppCompatActivity {

    private ViewPager viewPager;
    private SplashPagerAdaper splashPagerAdaper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        viewPager = (ViewPager) findViewById(R.id.vp_splash);

        splashPagerAdaper = new SplashPagerAdaper(this);
        viewPager.setAdapter(splashPagerAdaper);
        splashPagerAdaper.setOnSplashPagerClickLisetener(new OnSplashPagerClickLisetener() {
            @Override
            public void onSplashClick(int item) {
                switch (item) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2://点击按钮 开启应用
                        Intent intent;
                        if (MyApplication.hasOpen) {
                            intent = new Intent(SplashActivity.this, MainActivity.class);

                        } else {
                            //第1次启动进来,跳转到注册页面
                            intent = new Intent(SplashActivity.this, RegisterActivity.class);
                        }
                        startActivity(intent);
                        finish();
                        break;
                }
            }

            @Override
            public void onLongClick(String url, View view) {
            }
        });
    }

    /**
     * This empty override swallows the back key, so the intro can only be left through the page-2
     * button.
     */
    @Override
    public void onBackPressed() {
    }
}
