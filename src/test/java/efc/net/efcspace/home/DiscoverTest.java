/*
 * Checks the discover tab of the home screen, reached by selecting index 1 of the bottom
 * navigation bar: its channel pills and their selection, each channel's feed, an empty channel
 * list, a page answered without data, and a failed page with a retry. pills and selected read the
 * tab_text view inside each tab's custom view. page finds the channel page on screen so the tests
 * can reach its list and empty-state views.
 */
package efc.net.efcspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.fragment.DiscoverFragemt;
import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void discoverShowsItsChannelsAsPillsAndEachChannelsFeed() {
        AppCompatActivity main = HomeTest.start();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(1);
        // Idles after switching tabs so the switch has run before the tab count is checked.
        TestSupport.idleFor(300);
        TabLayout tabs = main.findViewById(R.id.discover_xtab);
        TestSupport.idleUntil(() -> tabs.getTabCount() > 0);
        assertEquals(Arrays.asList("发现", "专家", "图集", "视频"), pills(tabs));
        // Only the first pill starts selected, and selection is read from tab_text, not from the
        // TabLayout.
        assertEquals(Arrays.asList(true, false, false, false), selected(tabs));

        tabs.getTabAt(2).select();   // 图集
        // Selecting tab 2 moves the selected flag to the third pill alone.
        assertEquals(Arrays.asList(false, false, true, false), selected(tabs));
        XRecyclerView list = page(main).findViewById(R.id.moban_rc);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        TestSupport.idleFor(100);
        List<String> shown = TestSupport.texts(list);
        assertTrue(shown.toString(), shown.contains("复合材料展会图集") && shown.contains("碳纤维自行车车架工艺"));
        // A video item must not appear in this channel's feed.
        assertFalse(shown.contains("拉挤成型工艺演示"));   // 视频 only

        HomeTest.row(list, 0).performClick();
        // Row 0 opens ImageLibraryActivity with a positive articleId; the 0 passed here is the
        // default returned when the extra is missing.
        assertTrue(HomeTest.next(ImageLibraryActivity.class).getIntExtra("articleId", 0) > 0);
    }

    @Test
    public void anEmptyChannelListLeavesDiscoverWithoutPills() throws Exception {
        AppCompatActivity main = HomeTest.start();
        try (AutoCloseable empty = TestSupport.answering("{\"status\":0,\"data\":[]}")) {
            ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(1);
            TestSupport.idleFor(300);
            Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            // The test waits until OkHttp has no running or queued calls, so every request made
            // under the empty answer is answered before the override closes; the 10 ms idle then
            // lets the delivered callbacks run.
            TestSupport.idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            TestSupport.idleFor(10);
        }
        assertEquals(0, ((TabLayout) main.findViewById(R.id.discover_xtab)).getTabCount());
    }

    @Test
    public void aPageAnsweredWithoutDataEndsTheListAndOneAnsweredWithAFailureOffersARetry() throws Exception {
        AppCompatActivity main = HomeTest.start();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(1);
        TestSupport.idleFor(300);
        TabLayout tabs = main.findViewById(R.id.discover_xtab);
        TestSupport.idleUntil(() -> tabs.getTabCount() > 0);
        XRecyclerView first = page(main).findViewById(R.id.moban_rc);   // 发现: 4 rows
        TestSupport.idleUntil(() -> first.getAdapter() != null);
        try (AutoCloseable noData = TestSupport.answering("{\"status\":0}")) {
            // A page with status 0 and no data field must end paging without adding rows, so the
            // count stays at the 4 rows of the first page.
            assertTrue(TestSupport.loadMore(first));
        }
        assertEquals(4, HomeTest.rows(first));

        View page;
        // The failing answer covers the request made when tab 2 is first shown, so that page lands
        // in its empty state with the retry message.
        try (AutoCloseable failing = TestSupport.answering("{\"status\":1,\"code\":1}")) {
            tabs.getTabAt(2).select();   // 图集
            page = page(main);
            TestSupport.idleUntil(() -> page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        }
        assertEquals("加载内容失败了，点击图标重新加载", ((TextView) page.findViewById(R.id.none_text)).getText().toString());
        // The override has closed by now, so the icon reloads with normal answers: 2 rows appear
        // and the empty state is hidden again.
        page.findViewById(R.id.none_icon).performClick();
        XRecyclerView list = page.findViewById(R.id.moban_rc);
        TestSupport.idleUntil(() -> list.getAdapter() != null && HomeTest.rows(list) == 2);
        assertEquals(View.GONE, page.findViewById(R.id.ll_none).getVisibility());
    }

    static List<String> pills(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        return out;
    }

    static List<Boolean> selected(TabLayout tabs) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text).isSelected());
        }
        return out;
    }

    /** The view of the discover page shown now. */
    static View page(AppCompatActivity main) {
        // Idles first so a tab that was just selected has settled.
        TestSupport.idleFor(300);
        ViewPager pager = main.findViewById(R.id.discover_vp);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragemt) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    // A child page counts only if it has the user-visible hint and its view is a
                    // direct child of discover_vp; the first match is returned.
                    if (p.getUserVisibleHint() && p.getView() != null && p.getView().getParent() == pager) {
                        return p.getView();
                    }
                }
            }
        }
        // Reaching here means no discover page matched, which fails the calling test.
        throw new AssertionError("no visible discover page");
    }
}
