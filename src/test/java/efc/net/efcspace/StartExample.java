package efc.net.efcspace;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import efc.net.efcspace.activity.WelcomActivity;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.utils.VersionUpdata;

/**
 * The start: the server stand-in in place of the backend, the LAUNCHER activity under
 * Robolectric, its 2-second wait, then each screen the app opens, with the texts it shows.
 * Run it with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 * Add -Defc.later=true for a later launch: the stored state an earlier run leaves behind (the guide
 * seen, this version recorded) is written first, so the app goes on to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSupport.server();
        if (Boolean.getBoolean("efc.later")) {
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferencesUtils.saveBoolean(app, "hasOpen", true);
            SharedPreferencesUtils.saveOldVersion(app, VersionUpdata.getVersionName(app));
            app.onCreate();
        }
        Activity screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        print(screen);
        TestSupport.idleFor(2100);
        Activity next;
        while ((next = TestSupport.startNext()) != null) {
            settle();
            screen = next;
            print(screen);
        }
    }

    /** Lets the screen's requests to the server come back (they answer on other threads). */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            TestSupport.idleFor(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + TestSupport.texts(screen.getWindow().getDecorView()));
    }
}
