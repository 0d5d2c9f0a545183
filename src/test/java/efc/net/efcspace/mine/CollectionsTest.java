/*
 * Checks the collection screens, both the user's own (CollectionActivity) and another user's
 * (UserCollectionActivity with userId 1): paging through collected news after a failed load-more,
 * the empty-state text in all four tabs, and a load-more that ends after a refresh without data in
 * the expert tab. The OwnServer rule gives the class a server of its own, since these tests write
 * collections and follows. screens() supplies one intent for each screen, pager() builds the
 * activity that an intent names, and list() selects a tab and returns that tab's list.
 */
package efc.net.efcspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.CollectionActivity;
import efc.net.efcspace.activity.UserCollectionActivity;
import efc.net.efcspace.model.MineModel;

/** My collections and another user's (here the seed user tester, id 1), in their four tabs. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    // Own server: these jobs collect and follow for the seed user.
    @Rule
    public final TestSupport.OwnServer own = new TestSupport.OwnServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void collectedNewsPageToTheEndAfterAFailedLoadMore() {
        TestSupport.login();
        // seed: 106 collected; with these 20 more news tester has 21 in 资讯
        int[] news = {101, 102, 103, 104, 105, 107, 108, 109, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122};
        // Type 0 collects each id as news for the logged-in user.
        for (int id : news) {
            TestSupport.send(cb -> MineModel.httpPostCollectionArticle(app, id, 0, cb));
        }
        for (Intent open : screens()) {
            XRecyclerView list = list(open, 0);
            TestSupport.idleUntil(() -> list.getAdapter() != null);
            // Both screens must page through all 21 items, although one load-more fails along the
            // way.
            assertEquals(21, TestSupport.loadAllFailingOnce(list));
        }
    }

    @Test
    public void aFirstPageWithoutRecordsShowsTheEmptyStateInEveryTab() throws Exception {
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            for (Intent open : screens()) {
                ViewPager pager = pager(open);
                // Tabs 0 to 3, each shown before its view is read.
                for (int i = 0; i < 4; i++) {
                    pager.setCurrentItem(i);
                    View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
                    TestSupport.idleUntil(() -> tab.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
                    // The empty view shows the app's R.string.none text.
                    assertEquals(app.getString(R.string.none), ((TextView) tab.findViewById(R.id.none_text)).getText().toString());
                }
            }
        }
    }

    @Test
    public void anExpertPageAnsweredWithoutDataEndsTheLoadMore() throws Exception {
        TestSupport.login();
        TestSupport.send(cb -> MineModel.httpGetFollow(app, 4, cb)); // follows the expert 王建国
        // The second intent is the other user's page, and tab 3 is the expert tab.
        XRecyclerView list = list(screens()[1], 3);
        // The footer text means the first page already ended the paging.
        TestSupport.idleUntil(() -> TestSupport.texts(list).contains("王建国") && list.findViewById(R.id.footer_text) != null
                && "没有更多了".contentEquals(((TextView) list.findViewById(R.id.footer_text)).getText()));
        try (AutoCloseable noData = TestSupport.answering("{\"status\":0}")) {
            // A refresh answered without data keeps the row, and the load-more after it ends.
            TestSupport.pull(list);
            assertTrue(TestSupport.loadMore(list));
        }
    }

    /** CollectionActivity as the 我的 tab opens it, UserCollectionActivity as the user page opens it for tester. */
    private Intent[] screens() {
        return new Intent[]{new Intent(app, CollectionActivity.class),
                new Intent(app, UserCollectionActivity.class).putExtra("userId", 1)};
    }

    private static ViewPager pager(Intent open) {
        // The component name picks which class Robolectric builds, so that the intent's extras
        // reach it.
        Class<? extends Activity> cls = open.getComponent().getClassName().equals(CollectionActivity.class.getName())
                ? CollectionActivity.class : UserCollectionActivity.class;
        return Robolectric.buildActivity(cls, open).setup().get().findViewById(R.id.vp_collection);
    }

    private static XRecyclerView list(Intent open, int tab) {
        ViewPager pager = pager(open);
        pager.setCurrentItem(tab);
        // The idle period lets the selected tab's fragment create its view before getView() is
        // called.
        TestSupport.idleFor(300);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.moban_rc);
    }
}
