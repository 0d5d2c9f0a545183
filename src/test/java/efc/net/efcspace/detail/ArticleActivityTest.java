package efc.net.efcspace.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.receiver.MyPushMessageReceiver;
import efc.net.efcspace.utils.FastenUtils;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private static String loaded(Activity article) {
        return shadowOf((WebView) article.findViewById(R.id.web_article)).getLastLoadedUrl();
    }

    @Test
    public void opensByIdByUrlAndFromAPushAndGoesBackToMainWhenItIsNotRunning() {
        String userCode = TestSupport.login();
        String server = TestSupport.server().getBaseUrl();
        Application app = RuntimeEnvironment.getApplication();

        // A literature item (type 4) opens its article page with the session, from the server efc.api names.
        FastenUtils.goToArticleDetailById(app, 301, 4);
        Activity byId = TestSupport.startNext();
        assertEquals(server + "/article/301?type=4&userCode=" + userCode, loaded(byId));

        // A banner url on another host opens as it is; an ad row without a url opens nothing.
        FastenUtils.goToArticleDetailByUrl(app, "https://elsewhere.example/about");
        assertEquals("https://elsewhere.example/about", loaded(TestSupport.startNext()));
        FastenUtils.goToArticleDetailByUrl(app, null);
        assertNull(TestSupport.startNext());

        // A notification click carries the url in the push bundle.
        new MyPushMessageReceiver().onNotificationClicked(app, "快讯", "新闻",
                "{\"url\":\"https://news.example/n/77\"}");
        Activity pushed = TestSupport.startNext();
        assertEquals(server + "/n/77", loaded(pushed));

        // With MainActivity alive, back only closes the page.
        MyApplication.isMainExit = true;
        byId.findViewById(R.id.article_back_rl).performClick();
        assertTrue(byId.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opened from a push with no MainActivity: back starts it first.
        MyApplication.isMainExit = false;
        pushed.onBackPressed();
        assertTrue(pushed.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
