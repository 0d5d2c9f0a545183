/*
 * Waits two seconds on a welcome screen, then opens either SplashActivity or MainActivity and
 * finishes itself. MainActivity is chosen only when MyApplication.hasOpen is true and
 * compareVersion, given the current version name and the stored one, does not return 1. The
 * current version name is saved before the next screen starts.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import efc.net.efcspace.R;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.utils.VersionUpdata;

public class WelcomActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each resume posts another delayed launch.
        startMain();
    }

    /**
     * The empty body ignores the back key while the delay is running.
     */
    @Override
    public void onBackPressed() {

    }

    private void startMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                String version = SharedPreferencesUtils.getOldVersion(WelcomActivity.this);
                String name = VersionUpdata.getVersionName(WelcomActivity.this);
                int result = VersionUpdata.compareVersion(name, version);
                if (MyApplication.hasOpen) {
                    if (result == 1) {
                        // 展示Splash页面
                        intent = new Intent(WelcomActivity.this, SplashActivity.class);
                    } else {
                        intent = new Intent(WelcomActivity.this, MainActivity.class);
                    }
                } else {
                    // When hasOpen is false, the splash screen is chosen whatever the version
                    // result.
                    intent = new Intent(WelcomActivity.this, SplashActivity.class);
                }
                // 保存新版本值
                SharedPreferencesUtils.saveOldVersion(WelcomActivity.this, name);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
