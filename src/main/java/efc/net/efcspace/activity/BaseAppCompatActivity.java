/*
 * Each screen that extends this class joins MyApplication's activity registry when created and
 * leaves it when destroyed.
 */
package efc.net.efcspace.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import efc.net.efcspace.application.MyApplication;

/**
 * Registers each screen with MyApplication, so that exit() can finish them all.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof guard means that under any other Application class the screen is just not
        // registered, rather than failing on the cast.
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).removeActivity(this);
        }
        super.onDestroy();
    }
}
