/*
 * Robolectric tests drive the home screen of MainActivity against the local API server that
 * TestSupport runs, covering the channel tabs, the paged feed lists, the channel editor
 * (ChanelActivity) and its result, and the error panels shown when the server refuses or cannot be
 * reached. Most tests begin with start(), which points efc.api at the server, gives the app a new
 * device key and waits for the tabs. feed() then finds the list of the selected tab through
 * visiblePage(). Started activities are taken from the application shadow's queue with next() or
 * nextClass(). An editor is built by hand from the queued intent, and its result is handed back
 * with receiveResult. Both tests that point efc.api elsewhere call TestSupport.server() in a
 * finally block, so later steps and tests reach the shared server again.
 */
package efc.net.efcspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.BzkActivity;
import efc.net.efcspace.activity.ChanelActivity;
import efc.net.efcspace.activity.CpkActivity;
import efc.net.efcspace.activity.HyzjActivity;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.JskActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.fragment.MainFragemt;
import efc.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsServerChannelsAndPagesRefreshesAndScrollsBackToTheFeed() {
        AppCompatActivity main = start();
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        // A new device key gets the server's default six channels in this order, with the first
        // one selected.
        assertEquals(Arrays.asList("推荐", "行业", "技术", "产品", "展会", "视频"), titles(tabs));
        assertEquals(0, tabs.getSelectedTabPosition());

        XRecyclerView list = feed(main);
        // The adapter is set only once the first page has arrived, so the row count can be read
        // only after this wait.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(10, rows(list));
        // 滑到底加载第二页，再停在第 10 条之后时显示回到顶部
        list.smoothScrollToPosition(rows(list));
        TestSupport.idleUntil(() -> rows(list) == 20);
        // Position 16 lies past the tenth row, which is where the back-to-top button should
        // appear; the 3000 ms idle gives the smooth scroll time to settle.
        list.smoothScrollToPosition(16);
        TestSupport.idleFor(3000);
        // The back-to-top button sits in the list's parent layout, not inside the list itself.
        View reback = ((View) list.getParent()).findViewById(R.id.btn_reback);
        assertEquals(View.VISIBLE, reback.getVisibility());
        reback.performClick();
        TestSupport.idleFor(3000);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.INVISIBLE, reback.getVisibility());

        // 下拉刷新重新加载第一页
        TestSupport.pull(list);
        // A refresh replaces the 20 loaded rows with the first page's 10 instead of adding to
        // them.
        TestSupport.idleUntil(() -> rows(list) == 10);
    }

    @Test
    public void withoutTheServerTheCachedTabsShowTheErrorPanelAndTheIconRetries() throws Exception {
        // The first start loads the channel list from the server, so the second activity can show
        // the tabs without it.
        start();   // caches the channel list
        int port;
        // ServerSocket(0) picks a free port and closes it at the end of the try, so connections to
        // that port are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        View page;
        try {
            System.setProperty("efc.api", "http://127.0.0.1:" + port);   // nothing listens there now
            AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabLayout tabs = main.findViewById(R.id.xtablayot);
            // Six tabs still appear from the cached channel list even though the server cannot be
            // reached.
            TestSupport.idleUntil(() -> tabs.getTabCount() == 6);
            page = (View) feed(main).getParent();
            TestSupport.idleUntil(() -> page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
            assertEquals("加载内容失败了，点击图标重新加载", ((TextView) page.findViewById(R.id.none_text)).getText().toString());
        } finally {
            TestSupport.server();   // points efc.api at the server again
        }
        // page was kept from inside the try; the icon's retry now goes to the restored server.
        page.findViewById(R.id.none_icon).performClick();
        XRecyclerView list = page.findViewById(R.id.moban_rc);
        // The retry fills the same list with the first page's 10 rows and hides the error panel.
        TestSupport.idleUntil(() -> list.getAdapter() != null && rows(list) == 10);
        assertEquals(View.GONE, page.findViewById(R.id.ll_none).getVisibility());
    }

    @Test
    public void everyFeedRowKindOpensItsPage() {
        AppCompatActivity main = start();
        XRecyclerView list = feed(main);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // Each pass scrolls to the footer at position n and waits for the page after it, until all
        // 26 rows are in.
        while (rows(list) < 26) {   // 推荐 holds 26 rows: scroll down until all pages are in
            int n = rows(list);
            list.scrollToPosition(n);
            TestSupport.idleUntil(() -> rows(list) > n);
        }
        Set<Integer> seen = new HashSet<>();
        Set<Class<?>> sections = new HashSet<>();
        boolean fetched = false;
        // Templates 9 to 12 each have their own "more" button, indexed by template - 9, so
        // template 11 uses hyzj_more_rl.
        int[] more = {R.id.zxcp_icon_rl, R.id.jsqy_icon_rl, R.id.hyzj_more_rl, R.id.im_more_zhuanjia_rl};
        for (int pos = 0; pos < rows(list); pos++) {
            // The adapter's view type is the row template number that the branches below switch
            // on.
            int template = list.getAdapter().getItemViewType(pos);
            seen.add(template);
            View row = row(list, pos);
            if (template == 6) {   // 轮播图：点第一页
                ((ViewGroup) ((ViewGroup) row.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
                assertUrl(next(ArticleActivity.class));
            } else if (template == 7) {   // 广告
                row.performClick();
                assertUrl(next(ArticleActivity.class));
            } else if (template >= 9 && template <= 12) {   // 栏目的"更多"按 articleType 打开各库
                row.findViewById(more[template - 9]).performClick();
                sections.add(nextClass());
            } else if (template == 13 || template == 14) {
                row.performClick();
                Class<? extends Activity> page = template == 13 ? ImageLibraryActivity.class : VideoLibrayActivity.class;
                assertTrue(next(page).getIntExtra("articleId", 0) > 0);
            } else {   // 资讯 1-5
                row.performClick();
                Intent news = next(ArticleActivity.class);
                assertTrue(news.getIntExtra("articleId", 0) > 0);
                assertEquals(0, news.getIntExtra("type", -1));
                // Only the first news row is checked this way: the ArticleActivity it would start
                // is built from its intent, and the URL its WebView last loaded is fetched and
                // must hold the row's first text as an h1 heading.
                if (!fetched) {   // the page the first one loads is that article's, from the server
                    fetched = true;
                    String title = TestSupport.texts(row).get(0);
                    String url = shadowOf((WebView) Robolectric.buildActivity(ArticleActivity.class, news).setup().get()
                            .findViewById(R.id.web_article)).getLastLoadedUrl();
                    assertTrue(title, TestSupport.fetch(url).contains("<h1>" + title + "</h1>"));
                }
            }
        }
        // Template 8 is not expected; every other kind from 1 to 14 must appear at least once.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14)), seen);
        assertEquals(new HashSet<>(Arrays.asList(CpkActivity.class, JskActivity.class, BzkActivity.class,
                HyzjActivity.class, UserListActivity.class)), sections);
    }

    @Test
    public void managedChannelsAreSavedAndTheHomeTabsFollowWithTheChosenOneOpen() {
        AppCompatActivity main = start();
        main.findViewById(R.id.rl_add).performClick();
        // peek leaves the intent queued and returns it, so it can be matched again in
        // receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ChanelActivity chanel = Robolectric.buildActivity(ChanelActivity.class, request).setup().get();
        RecyclerView mine = chanel.findViewById(R.id.gv_mychanel);
        RecyclerView more = chanel.findViewById(R.id.gv_addchanel);
        TestSupport.idleUntil(() -> more.getAdapter() != null);
        // The extra 100 ms lets both grids lay out, so item() can find their views.
        TestSupport.idleFor(100);
        assertEquals(Arrays.asList("推荐", "行业", "技术", "产品", "展会", "视频"), TestSupport.texts(mine));
        // The second grid holds the channels not yet chosen.
        assertEquals(Arrays.asList("图集", "企业", "会议"), TestSupport.texts(more));

        TextView edit = chanel.findViewById(R.id.bianji);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals("拖拽可以排序", ((TextView) chanel.findViewById(R.id.tv_hint)).getText().toString());
        // In edit mode a tap moves a channel between grids, so mine becomes 推荐 行业 技术 产品 展会 and
        // more gains 视频 at its end.
        item(mine, 5).performClick();   // 视频 -> 更多
        TestSupport.idleFor(100);
        // 会议 is appended to mine at position 5, and the drag then swaps positions 2 and 1.
        item(more, 2).performClick();   // 会议 -> 我的
        TestSupport.idleFor(100);
        drag(mine, 2, 1);               // 技术 拖到 行业 前
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("推荐", "技术", "行业", "产品", "展会", "会议"), TestSupport.texts(mine));
        assertEquals(Arrays.asList("图集", "企业", "视频"), TestSupport.texts(more));

        // A second tap on the button leaves edit mode, so a later tap on a channel opens it
        // instead of moving it.
        edit.performClick();
        assertEquals("点击进入频道", ((TextView) chanel.findViewById(R.id.tv_hint)).getText().toString());
        item(mine, 5).performClick();   // 点 会议：保存并进入
        TestSupport.idleUntil(chanel::isFinishing);
        // Robolectric does not deliver the editor's result by itself, so it is handed to the main
        // activity here.
        shadowOf(main).receiveResult(request, shadowOf(chanel).getResultCode(), shadowOf(chanel).getResultIntent());
        TestSupport.idleFor(300);
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        assertEquals(Arrays.asList("推荐", "技术", "行业", "产品", "展会", "会议"), titles(tabs));
        assertEquals(5, tabs.getSelectedTabPosition());
        View page = (View) feed(main).getParent();
        // The 会议 channel has no content on the server, so its page shows the empty panel.
        TestSupport.idleUntil(() -> page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        assertEquals("暂时没有内容", ((TextView) page.findViewById(R.id.none_text)).getText().toString());

        // 服务器记住了新的顺序
        AppCompatActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout again_tabs = again.findViewById(R.id.xtablayot);
        TestSupport.idleUntil(() -> again_tabs.getTabCount() > 0);
        assertEquals(Arrays.asList("推荐", "技术", "行业", "产品", "展会", "会议"), titles(again_tabs));
    }

    @Test
    public void closingTheEditorKeepsTheOpenChannelAndOnlyAReorderRebuildsTheTabs() {
        AppCompatActivity main = start();
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        tabs.getTabAt(1).select();   // 行业
        // The fragment instance is kept so assertSame can tell whether closing the editor rebuilt
        // the pages.
        Fragment open = visiblePage(main);

        // 不改动就关闭：页面不重建，仍停在 行业
        closeEditor(main, false);
        assertEquals(Arrays.asList("推荐", "行业", "技术", "产品", "展会", "视频"), titles(tabs));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertSame(open, visiblePage(main));

        // 拖动后关闭：按新顺序重建，行业 仍是打开的频道
        closeEditor(main, true);
        assertEquals(Arrays.asList("推荐", "技术", "行业", "产品", "展会", "视频"), titles(tabs));
        // After the reorder 行业 has moved to index 2 and is still the selected tab.
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void aChannelSaveThatFailsKeepsTheEditorOpenAndSaysSo() throws Exception {
        ChanelActivity chanel = openEditor(start());
        RecyclerView mine = chanel.findViewById(R.id.gv_mychanel);
        // Inside the try the server answers every request with status 1; closing the handle
        // restores the normal answers.
        try (AutoCloseable refused = TestSupport.answering("{\"status\":1}")) {
            chanel.findViewById(R.id.close_image_rl).performClick();
            TestSupport.idleUntil(() -> message().equals("频道编辑失败！"));
            // Tapping a channel outside edit mode also saves the list first, and its failure shows
            // a different message.
            item(mine, 1).performClick();   // a tap outside edit mode saves first too
            TestSupport.idleUntil(() -> message().equals("编辑频道失败!"));
        }
        // Neither failed save finishes the editor or sets a result.
        assertFalse(chanel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chanel).getResultCode());
    }

    /**
     * Returns an empty string when no dialog has been shown yet, so the equals checks in idleUntil
     * never meet null.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : String.valueOf(((TextView) dialog.findViewById(R.id.dialog_msg)).getText());
    }

    @Test
    public void bothFeedsStopAskingForPagesAfterAnEmptyPage() {
        AppCompatActivity main = start();
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        // The 行业 feed holds 15 rows, so its last page comes back empty after them.
        tabs.getTabAt(1).select();   // 行业: 15 rows
        XRecyclerView home = feed(main);
        TestSupport.idleUntil(() -> home.getAdapter() != null);
        assertStopsAfterTheLastPage(home, 15);

        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(1);
        TestSupport.idleFor(300);
        ViewPager pager = main.findViewById(R.id.discover_vp);
        TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        XRecyclerView discover = DiscoverTest.page(main).findViewById(R.id.moban_rc);   // 发现: 4 rows
        TestSupport.idleUntil(() -> discover.getAdapter() != null);
        assertStopsAfterTheLastPage(discover, 4);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndInsertedAfterTheRowsBeforeIt() {
        XRecyclerView list = feed(start());
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // loadAllFailingOnce returns the final row count; 26 means every row of 推荐 was loaded
        // once, despite one failed page.
        assertEquals(26, TestSupport.loadAllFailingOnce(list));
    }

    @Test
    public void aPageAnsweredWithoutDataEndsTheFeed() throws Exception {
        XRecyclerView list = feed(start());
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        try (AutoCloseable noData = TestSupport.answering("{\"status\":0}")) {
            // The status 0 answer has no data field, and afterwards no rows have been added to the
            // first page.
            assertTrue(TestSupport.loadMore(list));
        }
        assertEquals(10, rows(list));
    }

    @Test
    public void aFailedCircleFeedPageIsAskedForAgainAndInsertedAfterTheRowsBeforeIt() {
        AppCompatActivity main = start();
        // A server of its own on a free port keeps the seeded posts, since other tests post to the
        // shared server.
        ApiServer seeded = new ApiServer(0).start();   // 热门 as seeded: other tests post on the shared server
        System.setProperty("efc.api", seeded.getBaseUrl());
        try {
            ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(2);
            TestSupport.idleFor(300);
            ViewPager pager = main.findViewById(R.id.fcq_vp);
            // getItem(1) is the pager's second page, the 热门 list.
            XRecyclerView hot = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.moban_rc);
            TestSupport.idleUntil(() -> hot.getAdapter() != null);
            assertEquals(7, TestSupport.loadAllFailingOnce(hot));   // 热门: 5 posts, the image set and the video
        } finally {
            // The private server is stopped before efc.api is pointed at the shared server again.
            seeded.stop();
            TestSupport.server();
        }
    }

    @Test
    public void aChannelAskedForBeforeTheChannelsLoadedIsOpenedOnceTheyAre() {
        TestSupport.server();
        MyApplication.deviceKye = UUID.randomUUID().toString();
        // create() alone adds the home fragment but does not start it, so the channels have not
        // been loaded yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // executePendingTransactions makes the fragment present in getFragments() before it is
        // cast and called.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ((MainFragemt) controller.get().getSupportFragmentManager().getFragments().get(0)).swithChannelById(5);   // 展会
        TabLayout tabs = controller.start().resume().visible().get().findViewById(R.id.xtablayot);
        TestSupport.idleUntil(() -> tabs.getTabCount() > 0);
        // Once the tabs arrive, the requested channel 展会 is opened as the fifth tab, index 4.
        assertEquals(4, tabs.getSelectedTabPosition());
    }

    @Test
    public void anEmptyChannelListLeavesNoTabsAndTheEditorsChoiceBuildsThem() throws Exception {
        TestSupport.server();
        MyApplication.deviceKye = UUID.randomUUID().toString();
        AppCompatActivity main;
        try (AutoCloseable empty = TestSupport.answering("{\"status\":0,\"data\":[]}")) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The avi view going away marks that the empty channel answer has been handled.
            TestSupport.idleUntil(() -> main.findViewById(R.id.avi).getVisibility() == View.GONE);
        }
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        assertEquals(0, tabs.getTabCount());

        main.findViewById(R.id.rl_add).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ChanelActivity chanel = Robolectric.buildActivity(ChanelActivity.class, request).setup().get();
        RecyclerView mine = chanel.findViewById(R.id.gv_mychanel);
        TestSupport.idleUntil(() -> mine.getAdapter() != null);
        // Closing the editor without changes still returns the editor's list, the six default
        // channels.
        chanel.findViewById(R.id.close_image_rl).performClick();
        TestSupport.idleUntil(chanel::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(chanel).getResultCode(), shadowOf(chanel).getResultIntent());
        TestSupport.idleFor(300);
        assertEquals(Arrays.asList("推荐", "行业", "技术", "产品", "展会", "视频"), titles(tabs));
    }

    /** Scrolls to the end until the empty page came back, then again: the footer no longer shows loading. */
    private static void assertStopsAfterTheLastPage(XRecyclerView list, int total) {
        // Loads page after page until total rows are in, scrolling to the footer position n each
        // time.
        while (rows(list) < total) {
            int n = rows(list);
            list.scrollToPosition(n);
            TestSupport.idleUntil(() -> rows(list) > n);
        }
        list.scrollToPosition(total);
        TestSupport.idleFor(100);
        TextView footer = list.findViewById(R.id.footer_text);
        TestSupport.idleUntil(() -> footer.getText().toString().equals("没有更多了"));   // the empty page
        // Two more trips to the top and back to the end must ask for no further page, so the
        // footer text and the row count stay the same.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            TestSupport.idleFor(100);
            list.scrollToPosition(total);
            TestSupport.idleFor(100);
            assertEquals("没有更多了", footer.getText().toString());
            assertEquals(total, rows(list));
        }
    }

    /** Opens the channel editor as the add button does, once its lists are in. */
    private static ChanelActivity openEditor(AppCompatActivity main) {
        main.findViewById(R.id.rl_add).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        // Building the editor from the queued intent stands in for the start that Robolectric only
        // records.
        ChanelActivity chanel = Robolectric.buildActivity(ChanelActivity.class, request).setup().get();
        RecyclerView mine = chanel.findViewById(R.id.gv_mychanel);
        TestSupport.idleUntil(() -> mine.getAdapter() != null);
        TestSupport.idleFor(100);
        return chanel;
    }

    private static void closeEditor(AppCompatActivity main, boolean reorder) {
        ChanelActivity chanel = openEditor(main);
        // The editor's own intent is the request that was peeked, so receiveResult matches it.
        Intent request = chanel.getIntent();
        RecyclerView mine = chanel.findViewById(R.id.gv_mychanel);
        if (reorder) {
            chanel.findViewById(R.id.bianji).performClick();
            // In edit mode, dragging position 2 onto position 1 puts 技术 before 行业.
            drag(mine, 2, 1);
            TestSupport.idleFor(500);
        }
        chanel.findViewById(R.id.close_image_rl).performClick();
        TestSupport.idleUntil(chanel::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(chanel).getResultCode(), shadowOf(chanel).getResultIntent());
        TestSupport.idleFor(300);
    }

    // ---- helpers

    static AppCompatActivity start() {
        TestSupport.server();
        // The installation id outlives a test in this JVM; a new device key gives each test the default channels.
        MyApplication.deviceKye = UUID.randomUUID().toString();
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.xtablayot);
        // Returns only after the channel list has produced at least one tab.
        TestSupport.idleUntil(() -> tabs.getTabCount() > 0);
        return main;
    }

    /**
     * Reads every tab's text in order, so a whole tab list can be compared in one assertion.
     */
    static List<String> titles(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /**
     * After 300 ms of idling, scans the home fragment's children for the one whose user-visible
     * hint is set and whose view hangs directly in the pager, since several feed pages can be
     * attached to the pager at once.
     */
    static Fragment visiblePage(AppCompatActivity main) {
        TestSupport.idleFor(300);
        MainFragemt home = (MainFragemt) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return f;
            }
        }
        throw new AssertionError("no visible feed page");
    }

    /** The list of the home page shown now. */
    static XRecyclerView feed(AppCompatActivity main) {
        return visiblePage(main).getView().findViewById(R.id.moban_rc);
    }

    /** Data rows (the list adds one footer row). */
    static int rows(RecyclerView list) {
        // The count is the adapter's items less the one footer row, so a first page of 10 gives 11
        // - 1 = 10.
        return list.getAdapter().getItemCount() - 1;
    }

    static View row(RecyclerView list, int pos) {
        // The scroll and the 100 ms idle lay the row out first, because findViewByPosition returns
        // null for a row that is not laid out.
        list.scrollToPosition(pos);
        TestSupport.idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(pos);
        assertNotNull("row " + pos, row);
        return row;
    }

    static View item(RecyclerView grid, int pos) {
        // Does not scroll, so it returns null for a grid item that has not been laid out.
        return grid.getLayoutManager().findViewByPosition(pos);
    }

    /** A long press on the item at from (which starts the drag in edit mode), then a move onto to and a release. */
    static void drag(RecyclerView grid, int from, int to) {
        TestSupport.idleFor(100);
        View a = item(grid, from);
        View b = item(grid, to);
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        // ItemTouchHelper swaps once the dragged item passes the target's edge, so go a quarter past its centre
        float tx = x + (b.getLeft() + b.getWidth() / 2f - x) * 1.25f;
        float ty = y + (b.getTop() + b.getHeight() / 2f - y) * 1.25f;
        // Every event in the gesture shares down time t, with event times 50 ms apart.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.performLongClick();
        // The first move goes halfway, so the helper sees movement before the final position.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2, 0));
        TestSupport.idleFor(50);   // the helper moves only between layouts
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, tx, ty, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, tx, ty, 0));
    }

    static Intent next(Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a
        // different start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static Class<?> nextClass() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class is loaded by name so that sets of started activities can be compared.
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertUrl(Intent intent) {
        // The URL is the failure message, so a failing row shows the URL it gave.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains("/page?id="));
    }
}
