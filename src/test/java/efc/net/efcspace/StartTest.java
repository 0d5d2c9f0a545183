/*
 * Runs two launches under Robolectric against the test server. The first passes the welcome delay,
 * clicks through the guide pager and expects the register screen. The second expects the main
 * screen directly, then selects each bottom tab and checks which fragment is shown. Both launches
 * run in one test, so the state the first launch stores is still there for the second.
 */
package efc.net.efcspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.RegisterActivity;
import efc.net.efcspace.activity.SplashActivity;
import efc.net.efcspace.activity.WelcomActivity;
import efc.net.efcspace.fragment.DiscoverFragemt;
import efc.net.efcspace.fragment.EfcFragemt;
import efc.net.efcspace.fragment.MainFragemt;
import efc.net.efcspace.fragment.MineFragemt;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheGuideThenRegisterAndLaterLaunchesOpenTheMainTabs() {
        TestSupport.server();
        Robolectric.buildActivity(WelcomActivity.class).setup();
        // 2100 ms of looper time covers the welcome screen's two-second wait before it starts the
        // next activity.
        TestSupport.idleFor(2100);
        Activity splash = TestSupport.startNext();
        assertTrue(splash instanceof SplashActivity);

        ViewPager pager = splash.findViewById(R.id.vp_splash);
        pager.setCurrentItem(2);
        // Lets the page change settle before the clicks.
        TestSupport.idleFor(500);
        // Child order need not match page order, so start_main is clicked in every attached page.
        // Each attached page must contain that view, or findViewById returns null here.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.start_main).performClick();
        }
        assertTrue(TestSupport.startNext() instanceof RegisterActivity);

        // The next launch of the same version skips the guide.
        Robolectric.buildActivity(WelcomActivity.class).setup();
        TestSupport.idleFor(2100);
        Activity main = TestSupport.startNext();
        assertTrue(main instanceof MainActivity);

        BottomNavigationBar bar = main.findViewById(R.id.navigationbar);
        Class<?>[] tabs = {MainFragemt.class, DiscoverFragemt.class, EfcFragemt.class, MineFragemt.class};
        // Going from the last tab to the first means each selection picks a different tab from the
        // one before.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.selectTab(i);
            TestSupport.idleFor(300);
            // Tab i must show the fragment class at index i of tabs.
            assertEquals(tabs[i], shown((AppCompatActivity) main).getClass());
        }
    }

    private static Fragment shown(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The tabs share one container, so the shown fragment is the first one in it that is
            // not hidden.
            if (f.getId() == R.id.container && !f.isHidden()) {
                return f;
            }
        }
        // A null here makes the assertion above fail with a NullPointerException from getClass.
        return null;
    }
}
