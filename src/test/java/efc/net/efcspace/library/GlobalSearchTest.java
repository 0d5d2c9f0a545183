/*
 * Tests the global search: MainSearchActivity, with suggestions while typing and a saved keyword
 * history, and SearchResultActivity, whose five-tab pager lists the server's results for each
 * kind. results() builds the results activity with a keyWord extra, tab() shows one pager page and
 * returns its list once the fragment has a view, and awaitStarted() idles until an activity start
 * is queued. The error cases swap the server's answers with TestSupport.answering only inside a
 * try block, so the normal answers return when it closes. Row counts and texts come from the Views
 * helpers.
 */
package efc.net.efcspace.library;

import static efc.net.efcspace.library.Views.dataCount;
import static efc.net.efcspace.library.Views.imeSearch;
import static efc.net.efcspace.library.Views.row;
import static efc.net.efcspace.library.Views.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.MainSearchActivity;
import efc.net.efcspace.activity.SearchResultActivity;
import efc.net.efcspace.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @Test
    public void suggestionsWhileTypingAndHistoryKeptDeletedAndCleared() {
        TestSupport.server();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(0);
        TestSupport.idleFor(300);
        main.findViewById(R.id.tv_search).performClick();
        // The search box on the home tab starts the search activity, which is built here from the
        // queued start.
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof MainSearchActivity);
        RecyclerView suggestions = search.findViewById(R.id.search_auto);
        RecyclerView history = search.findViewById(R.id.search_rc);
        // The history starts empty, and the search_top view stays hidden while it is.
        TestSupport.idleUntil(() -> dataCount(history) == 0);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_top).getVisibility());

        // suggestions are asked for only after 300 ms without typing
        EditText input = search.findViewById(R.id.input);
        input.setText("碳纤维");
        // At 250 ms the 300 ms pause has not passed, so no suggestions are shown; after another
        // 100 ms they are asked for.
        TestSupport.idleFor(250);
        assertEquals(View.GONE, suggestions.getVisibility());
        TestSupport.idleFor(100);
        TestSupport.idleUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        assertTrue(rowTexts(suggestions).contains("碳纤维自行车车架工艺"));

        // Picking a suggestion fills the input with it and starts a search for it.
        row(suggestions, 0).performClick();
        Intent result = awaitStarted();
        String picked = result.getStringExtra("keyWord");
        assertTrue(picked.contains("碳纤维"));
        assertEquals(picked, input.getText().toString());
        imeSearch(search, R.id.input, "展会");
        assertEquals("展会", awaitStarted().getStringExtra("keyWord"));
        // an empty box starts nothing
        imeSearch(search, R.id.input, "");
        TestSupport.idleFor(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The history is newest first: 展会 was searched after the picked suggestion.
        assertEquals(Arrays.asList("展会", picked), rowTexts(history));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_top).getVisibility());

        // tapping a kept word searches it again; X deletes one, and a new visit still shows the rest
        row(history, 1).findViewById(R.id.tv_cord).performClick();
        assertEquals(picked, awaitStarted().getStringExtra("keyWord"));
        View delete = row(history, 0).findViewById(R.id.rl_delete);
        delete.performClick();
        delete.performClick();   // a second tap before the rows are laid out again deletes nothing more
        // A new visit reads the history again and shows only the one word left after the delete.
        Activity again = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        RecyclerView history2 = again.findViewById(R.id.search_rc);
        TestSupport.idleUntil(() -> dataCount(history2) == 1);
        assertEquals(Arrays.asList(picked), rowTexts(history2));
        // Clearing empties the list at once, and the third visit shows that the empty history was
        // saved.
        again.findViewById(R.id.top_clear).performClick();
        assertEquals(0, dataCount(history2));
        Activity third = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        RecyclerView history3 = third.findViewById(R.id.search_rc);
        TestSupport.idleUntil(() -> dataCount(history3) == 0);
        assertEquals(View.INVISIBLE, third.findViewById(R.id.search_top).getVisibility());
    }

    @Test
    public void resultsFillFiveTabsFromTheServer() {
        TestSupport.server();
        Activity resin = results("树脂");
        ViewPager pager = resin.findViewById(R.id.viewpager_search);
        List<String> titles = new ArrayList<>();
        // The pager has five pages, one for each kind of result.
        for (int i = 0; i < 5; i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("资讯", "产品", "文献", "专家", "用户"), titles);
        assertEquals("树脂", ((TextView) resin.findViewById(R.id.input)).getText().toString());
        // more than a page of 10 news items: the oldest comes with the next page once the end of the list shows
        RecyclerView news = tab(pager, 0);
        TestSupport.idleUntil(() -> rowTexts(news).contains("行业快讯第1期：树脂价格与产能动态"));
        // More than 10 rows means the second page was loaded once the end of the list showed.
        assertTrue(dataCount(news) > 10);
        RecyclerView products = tab(pager, 1);
        TestSupport.idleUntil(() -> dataCount(products) == 2);
        assertTrue(rowTexts(products).contains("不饱和聚酯树脂 191"));
        RecyclerView literature = tab(pager, 2);
        TestSupport.idleUntil(() -> dataCount(literature) == 1);
        assertTrue(rowTexts(literature).contains("风电叶片用环氧树脂"));

        // A person's name fills the 专家 and 用户 tabs, which are tabs 3 and 4.
        ViewPager people = results("李明").findViewById(R.id.viewpager_search);
        RecyclerView experts = tab(people, 3);
        TestSupport.idleUntil(() -> dataCount(experts) == 1);
        assertTrue(rowTexts(experts).contains("单位：某大学材料学院"));
        RecyclerView users = tab(people, 4);
        TestSupport.idleUntil(() -> dataCount(users) == 1);
        assertTrue(rowTexts(users).contains("李明"));
    }

    @Test
    public void aFailedNewsPageIsAskedForAgainAndInsertedAfterTheRowsBeforeIt() throws Exception {
        TestSupport.server();
        XRecyclerView news = (XRecyclerView) tab(results("树脂").findViewById(R.id.viewpager_search), 0);
        TestSupport.idleUntil(() -> dataCount(news) == 10);
        // A failed second page adds no rows, and afterwards loading everything, with one more
        // failure on the way, reaches all 12 rows.
        try (AutoCloseable failed = TestSupport.answering("{\"status\":1,\"code\":1}")) {
            assertTrue(TestSupport.loadMore(news));
        }
        assertEquals(10, dataCount(news));
        assertEquals(12, TestSupport.loadAllFailingOnce(news));
    }

    @Test
    public void aLoadMoreAnsweredWithAFailureStatusLetsTheNextOneStart() throws Exception {
        String seed = TestSupport.server().getBaseUrl();
        AtomicInteger failed = new AtomicInteger();
        List<RecyclerView> lists = new ArrayList<>();
        // first pages come from the seed, the rest get a failure status
        try (AutoCloseable firstPagesOnly = TestSupport.answering(uri -> {
            if (uri.getRawQuery() != null && uri.getRawQuery().contains("pageNum=1&")) {
                return TestSupport.fetch(seed + uri);
            }
            failed.incrementAndGet();
            return "{\"status\":1,\"code\":1}";
        })) {
            ViewPager resin = results("树脂").findViewById(R.id.viewpager_search);
            ViewPager people = results("李明").findViewById(R.id.viewpager_search);
            // these few rows show their end at once, so the second page is asked for (and fails) right away
            for (Object[] page : new Object[][]{{resin, 1}, {resin, 2}, {people, 3}, {people, 4}}) {
                int before = failed.get();
                RecyclerView list = tab((ViewPager) page[0], (Integer) page[1]);
                // The wait ends once a new failure has been counted and the loading text has left
                // the list.
                TestSupport.idleUntil(() -> failed.get() > before && !rowTexts(list).contains("正在加载..."));
                lists.add(list);
            }
        }
        for (RecyclerView list : lists) {
            int rows = dataCount(list);
            // a screen too short for these rows, so that scrolling reaches their end
            list.getLayoutParams().height = 60;
            list.requestLayout();
            // With the normal server back, a new load can start even though the previous one
            // failed, and the row count stays the same.
            assertTrue(TestSupport.loadMore((XRecyclerView) list));
            assertEquals(rows, dataCount(list));
        }
    }

    @Test
    public void aFirstPageWithoutARecordListShowsTheEmptyState() throws Exception {
        TestSupport.server();
        // Every answer has data but no record list, so the 文献 and 用户 tabs show the empty panel's
        // default text.
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            ViewPager pager = results("树脂").findViewById(R.id.viewpager_search);
            for (int i : new int[]{2, 4}) {
                View page = (View) tab(pager, i).getParent();
                TestSupport.idleUntil(() -> page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
                assertEquals(pager.getResources().getString(R.string.none),
                        ((TextView) page.findViewById(R.id.none_text)).getText().toString());
            }
        }
    }

    @Test
    public void historyKeepsTheNewestTwentyWordsEachOnce() {
        TestSupport.server();
        Activity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.search_rc);
        TestSupport.idleUntil(() -> dataCount(history) == 0);
        // Twenty-one words leave 词21 first and 词2 last; 词1 falls out of the twenty kept.
        for (int i = 1; i <= 21; i++) {
            imeSearch(search, R.id.input, "词" + i);
            awaitStarted();
        }
        // Searching 词5 again adds no second copy, and kept.get(0) is still 词21, so the order of
        // the kept words does not change.
        imeSearch(search, R.id.input, "词5");
        awaitStarted();
        List<String> kept = SharedPreferencesUtils.getSharedPerferenceList(search, MainSearchActivity.SEARCH_TAG);
        assertEquals(20, kept.size());
        assertEquals("词21", kept.get(0));
        assertEquals("词2", kept.get(19));
        assertEquals(1, Collections.frequency(kept, "词5"));
        // The shown history rows match the saved list one for one.
        assertEquals(kept, rowTexts(history));
    }

    private static Activity results(String keyWord) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("keyWord", keyWord);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /** Shows the tab and returns its list once its page exists. */
    private static RecyclerView tab(ViewPager pager, int i) {
        // The 300 ms idle lets the pager show the page before its fragment is read.
        pager.setCurrentItem(i);
        TestSupport.idleFor(300);
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        TestSupport.idleUntil(() -> page.getView() != null);
        return page.getView().findViewById(R.id.moban_rc);
    }

    private static Intent awaitStarted() {
        // The array holds the intent taken inside the lambda, which is retried until a start is
        // queued.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
