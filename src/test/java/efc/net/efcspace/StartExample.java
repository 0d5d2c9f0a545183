package efc.net.efcspace;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import efc.net.efcspace.activity.WelcomActivity;

/**
 * The start: the server stand-in in place of the backend, the LAUNCHER activity under
 * Robolectric, its 2-second wait, then each screen the app opens, with the texts it shows.
 * Run it with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSupport.server();
        Activity screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        print(screen);
        TestSupport.idleFor(2100);
        Activity next;
        while ((next = TestSupport.startNext()) != null) {
            TestSupport.idleFor(1000);
            screen = next;
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + TestSupport.texts(screen.getWindow().getDecorView()));
    }
}
