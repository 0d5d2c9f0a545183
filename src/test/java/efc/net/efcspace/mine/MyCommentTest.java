/*
 * Checks that the 我的评论 list keeps its rows when a later page fails, then fetches that page again.
 * The test adds ten comments to a per-test server, opens the screen and waits for the first page.
 * It forces one failing answer during a load-more, then loads the rest.
 */
package efc.net.efcspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.MyCommentActivity;

/** "我的评论" paged past its first page, against a freshly seeded server. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentTest {
    // Own server: the test adds comments to the seed user's.
    @Rule
    public final TestSupport.OwnServer own = new TestSupport.OwnServer();

    @Test
    public void aFailedPageIsAskedForAgainAndInsertedAfterTheRowsBeforeIt() throws Exception {
        String code = TestSupport.login();
        // the seed user has 2 comments on news; 10 more make a second page
        for (int i = 1; i <= 10; i++) {
            // Each call adds one comment on article 101 as the signed-in user, so the 2 seeded
            // comments become 12.
            TestSupport.fetch(own.server.getBaseUrl() + "/center/comment/insert?userCode=" + code
                    + "&articleId=101&context=c" + i);
        }
        Activity page = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        // The comment list is inside the first fragment of the screen's view pager.
        XRecyclerView list = ((FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.vp_mycomment)).getAdapter())
                .getItem(0).getView().findViewById(R.id.moban_rc);
        // The adapter count is one above the number of comment rows, so this waits for exactly ten
        // rows: the first page.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() - 1 == 10);
        // The failing answer applies only while this block is open. Requests after it get normal
        // replies.
        try (AutoCloseable failed = TestSupport.answering("{\"status\":1,\"code\":1}")) {
            assertTrue(TestSupport.loadMore(list));
        }
        // The failed page must leave the first ten rows as they were.
        assertEquals(10, list.getAdapter().getItemCount() - 1);
        // 2 seeded plus 10 added gives 12, so the retried page has to land after the first ten
        // rows.
        assertEquals(12, TestSupport.loadAllFailingOnce(list));
    }
}
