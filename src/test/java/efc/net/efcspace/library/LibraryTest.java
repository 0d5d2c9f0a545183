/*
 * Drives the product, technology and standards library screens under Robolectric against the test
 * server, checking that each category filter narrows the list to the expected count, that a row
 * tap starts ArticleActivity with a type and article id, and that each search screen lists
 * matches. Each test builds an activity with setup(), waits with TestSupport.idleUntil for the
 * replies to reach the main looper, then taps views and reads rows through the Views helpers,
 * which lay the list out first so that its rows exist. Temporary server answers are installed with
 * try-with-resources, so only the steps inside each block see them.
 */
package efc.net.efcspace.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static efc.net.efcspace.library.Views.dataCount;
import static efc.net.efcspace.library.Views.imeSearch;
import static efc.net.efcspace.library.Views.popup;
import static efc.net.efcspace.library.Views.row;
import static efc.net.efcspace.library.Views.rowTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.BzkActivity;
import efc.net.efcspace.activity.BzkSearchActivity;
import efc.net.efcspace.activity.CpkActivity;
import efc.net.efcspace.activity.CpkSearchActivity;
import efc.net.efcspace.activity.JskActivity;
import efc.net.efcspace.activity.JskSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void productLibraryFiltersByThreeLevelsPagesAndSearches() {
        // The server must be up before setup(), since building the activity is enough to start its
        // first list request.
        TestSupport.server();
        Activity cpk = Robolectric.buildActivity(CpkActivity.class).setup().get();
        RecyclerView grid = cpk.findViewById(R.id.cpk_xrc);
        // dataCount gives -1 until an adapter is set, so waiting for 7 also waits for the adapter
        // to be attached.
        TestSupport.idleUntil(() -> dataCount(grid) == 7);
        // the whole library fits one page: the load-more that the end of the list starts finds no more
        TestSupport.idleUntil(() -> rowTexts(grid).contains("没有更多了"));
        // Still 7 after the footer text appears, so the load-more added no rows.
        assertEquals(7, dataCount(grid));

        cpk.findViewById(R.id.ll_cpfl).performClick();
        // popup() reads the latest popup window the application has recorded, which is null before
        // the first one, hence the null check.
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        RecyclerView level2 = pop.findViewById(R.id.pop_rc2);
        TestSupport.idleUntil(() -> rowTexts(level2).contains("热固性树脂"));
        // The label already holds a level-1 name when the popup opens, before any row is tapped.
        assertEquals("树脂", ((TextView) cpk.findViewById(R.id.tv_fl)).getText().toString());
        // Picking the second level-2 row fills the level-3 list asynchronously, so the next step
        // waits for a known entry.
        row(level2, 1).findViewById(R.id.pop_tv).performClick();
        RecyclerView level3 = pop.findViewById(R.id.pop_rc3);
        TestSupport.idleUntil(() -> rowTexts(level3).contains("环氧树脂"));
        // A level-3 pick closes the popup and writes all three chosen names, joined by "·", into
        // the label.
        row(level3, 1).findViewById(R.id.pop_tv).performClick();
        assertFalse(popup().isShowing());
        assertEquals("树脂·热固性树脂·环氧树脂", ((TextView) cpk.findViewById(R.id.tv_fl)).getText().toString());
        // The grid reloads with the three-level filter, and exactly one product matches it.
        TestSupport.idleUntil(() -> dataCount(grid) == 1);
        assertTrue(rowTexts(grid).contains("高性能环氧树脂 E-51"));

        row(grid, 0).performClick();
        // getNextStartedActivity consumes the recorded intent, so a later call sees only starts
        // made after this one.
        Intent detail = shadowOf(cpk).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("type", -1));
        assertEquals(201, detail.getIntExtra("articleId", -1));

        // a new level-1 pick drops the deeper levels: a refresh lists all of the new category
        cpk.findViewById(R.id.ll_cpfl).performClick();
        // Row 2 of the level-1 list; the label then shows that name alone, with no deeper levels.
        row(pop.findViewById(R.id.pop_rc1), 2).findViewById(R.id.pop_tv).performClick();
        assertEquals("纤维", ((TextView) cpk.findViewById(R.id.tv_fl)).getText().toString());
        // A second tap on the same bar closes the popup that is already open.
        cpk.findViewById(R.id.ll_cpfl).performClick();
        assertFalse(popup().isShowing());
        TestSupport.pull(grid);
        TestSupport.idleUntil(() -> dataCount(grid) == 3);
        assertTrue(rowTexts(grid).contains("T700 碳纤维 12K"));

        cpk.findViewById(R.id.iv_cpk_search_rl).performClick();
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof CpkSearchActivity);
        RecyclerView results = search.findViewById(R.id.cpk_search_rc);
        // An empty query leaves the results list without an adapter, even after half a second of
        // idling.
        imeSearch(search, R.id.cpk_input, "");
        TestSupport.idleFor(500);
        assertNull(results.getAdapter());
        imeSearch(search, R.id.cpk_input, "碳纤维");
        TestSupport.idleUntil(() -> dataCount(results) == 3);
        assertTrue(rowTexts(results).contains("T700 碳纤维 12K"));
        // The helper searches again with a success that carries no records, and returns the rows
        // left once the empty view shows; 0 means the old results were cleared.
        assertEquals(0, Views.searchAnsweredWithoutRecords(search));
    }

    @Test
    public void technologyLibraryFiltersByProcessAndSearches() throws Exception {
        TestSupport.server();
        Activity jsk = Robolectric.buildActivity(JskActivity.class).setup().get();
        RecyclerView list = jsk.findViewById(R.id.jsk_xrc);
        TestSupport.idleUntil(() -> dataCount(list) == 4);

        // This bar opens a single-level process-type popup whose row 0 is "全部".
        jsk.findViewById(R.id.ll_gylx).performClick();
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        RecyclerView types = popup().getContentView().findViewById(R.id.pop_jsk_rc);
        assertEquals("全部", ((TextView) row(types, 0).findViewById(R.id.tv_pop_jsk)).getText().toString());
        // Picking row 2 closes the popup and puts the chosen type after a fixed heading and "·" in
        // the label.
        row(types, 2).performClick();
        assertFalse(popup().isShowing());
        assertEquals("工艺类型·拉挤成型", ((TextView) jsk.findViewById(R.id.jsk_fl)).getText().toString());
        TestSupport.idleUntil(() -> dataCount(list) == 1);
        assertTrue(rowTexts(list).contains("拉挤成型速度与固化度"));
        row(list, 0).performClick();
        Intent detail = shadowOf(jsk).getNextStartedActivity();
        assertEquals(4, detail.getIntExtra("type", -1));
        assertEquals(302, detail.getIntExtra("articleId", -1));
        // a refresh of the filter whose first page comes back empty redraws the emptied list
        int[] changed = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0]++;
            }
        });
        // The refresh gets a success whose record list is empty; the empty view showing marks the
        // end of its handling.
        try (AutoCloseable none = TestSupport.answering("{\"status\":0,\"data\":{\"recordList\":[]}}")) {
            TestSupport.pull(list);
            TestSupport.idleUntil(() -> jsk.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        }
        // onChanged fires only for a full data-set change, so exactly one notifyDataSetChanged
        // call redrew the emptied list.
        assertEquals(1, changed[0]);
        assertEquals(0, dataCount(list));

        jsk.findViewById(R.id.iv_jsk_search_rl).performClick();
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof JskSearchActivity);
        // The search screens reuse the input and result ids of the product search.
        imeSearch(search, R.id.cpk_input, "成型");
        RecyclerView results = search.findViewById(R.id.cpk_search_rc);
        TestSupport.idleUntil(() -> dataCount(results) == 3);
        // The query yields three rows, and a title without the term is not among them.
        assertFalse(rowTexts(results).contains("缠绕张力控制方法"));
        assertEquals(0, Views.searchAnsweredWithoutRecords(search));
    }

    @Test
    public void standardsLibraryCombinesIndustryAndTypeFiltersAndSearches() {
        TestSupport.server();
        Activity bzk = Robolectric.buildActivity(BzkActivity.class).setup().get();
        RecyclerView list = bzk.findViewById(R.id.bzk_xrc);
        TestSupport.idleUntil(() -> dataCount(list) == 4);

        // The industry list of this popup loads asynchronously, so the next step waits for a known
        // entry.
        bzk.findViewById(R.id.ll_hyfl).performClick();
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        RecyclerView industries = pop.findViewById(R.id.pop_jsk_rc2);
        TestSupport.idleUntil(() -> rowTexts(industries).contains("汽车交通"));
        row(industries, 2).performClick();
        assertEquals("汽车交通", ((TextView) bzk.findViewById(R.id.tv_hyfl)).getText().toString());
        TestSupport.idleUntil(() -> dataCount(list) == 2);

        // The type bar reuses the popup that is already open: it stays showing and hides the
        // industry list, so pop still holds both lists.
        bzk.findViewById(R.id.ll_bzlx).performClick();
        assertTrue(popup().isShowing());
        RecyclerView kinds = pop.findViewById(R.id.pop_jsk_rc);
        assertEquals(View.GONE, industries.getVisibility());
        row(kinds, 1).performClick();
        assertEquals("国家标准", ((TextView) bzk.findViewById(R.id.tv_bzlex)).getText().toString());
        // The type filter is combined with the industry chosen before, leaving one row.
        TestSupport.idleUntil(() -> dataCount(list) == 1);
        assertTrue(rowTexts(list).contains("纤维增强塑料拉伸性能试验方法"));

        bzk.findViewById(R.id.iv_bzk_search_rl).performClick();
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof BzkSearchActivity);
        imeSearch(search, R.id.cpk_input, "环氧");
        RecyclerView results = search.findViewById(R.id.cpk_search_rc);
        TestSupport.idleUntil(() -> dataCount(results) == 1);
        assertTrue(rowTexts(results).contains("风电叶片用环氧树脂"));
        assertEquals(0, Views.searchAnsweredWithoutRecords(search));
    }

    @Test
    public void categoryPopupsSurviveFailedOrEmptyCategoryLists() throws Exception {
        TestSupport.server();
        Activity bzk = Robolectric.buildActivity(BzkActivity.class).setup().get();
        TestSupport.idleUntil(() -> dataCount(bzk.findViewById(R.id.bzk_xrc)) == 4);
        // either list of the standards popup failing before the other arrives: no popup, and the
        // next tap asks for both again
        try (AutoCloseable types = Views.categoriesFailing("3")) {
            bzk.findViewById(R.id.ll_hyfl).performClick();
            Views.idleReal(1500);
        }
        // The same, with the roles of the two category types swapped, started from the other bar.
        try (AutoCloseable industries = Views.categoriesFailing("2")) {
            bzk.findViewById(R.id.ll_bzlx).performClick();
            Views.idleReal(1500);
        }
        assertTrue(popup() == null || !popup().isShowing());
        // With normal answers restored, one tap now asks for both lists and the popup opens.
        bzk.findViewById(R.id.ll_hyfl).performClick();
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        RecyclerView industries = popup().getContentView().findViewById(R.id.pop_jsk_rc2);
        TestSupport.idleUntil(() -> rowTexts(industries).contains("汽车交通"));

        // a product library without categories opens on "全部" alone
        Activity cpk = Robolectric.buildActivity(CpkActivity.class).setup().get();
        TestSupport.idleUntil(() -> dataCount(cpk.findViewById(R.id.cpk_xrc)) == 7);
        // The category request succeeds with an empty array.
        try (AutoCloseable none = TestSupport.answering("{\"status\":0,\"data\":[]}")) {
            cpk.findViewById(R.id.ll_cpfl).performClick();
            TestSupport.idleUntil(() -> popup().getContentView().findViewById(R.id.pop_rc1) != null && popup().isShowing());
        }
        // Only the fixed "全部" entry is listed when the server returns no categories.
        assertEquals(Arrays.asList("全部"), rowTexts(popup().getContentView().findViewById(R.id.pop_rc1)));
    }
}
