package efc.net.efcspace.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.CpkActivity;
import efc.net.efcspace.activity.CpkSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void productLibraryFiltersByThreeLevelsPagesAndSearches() {
        TestSupport.server();
        Activity cpk = Robolectric.buildActivity(CpkActivity.class).setup().get();
        RecyclerView grid = cpk.findViewById(R.id.cpk_xrc);
        TestSupport.idleUntil(() -> dataCount(grid) == 7);
        // the whole library fits one page: the load-more that layout starts finds no more
        TestSupport.idleUntil(() -> rowTexts(grid).contains("没有更多了"));
        assertEquals(7, dataCount(grid));

        cpk.findViewById(R.id.ll_cpfl).performClick();
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        RecyclerView level2 = pop.findViewById(R.id.pop_rc2);
        TestSupport.idleUntil(() -> rowTexts(level2).contains("热固性树脂"));
        assertEquals("树脂", ((TextView) cpk.findViewById(R.id.tv_fl)).getText().toString());
        row(level2, 1).findViewById(R.id.pop_tv).performClick();
        RecyclerView level3 = pop.findViewById(R.id.pop_rc3);
        TestSupport.idleUntil(() -> rowTexts(level3).contains("环氧树脂"));
        row(level3, 1).findViewById(R.id.pop_tv).performClick();
        assertFalse(popup().isShowing());
        assertEquals("树脂·热固性树脂·环氧树脂", ((TextView) cpk.findViewById(R.id.tv_fl)).getText().toString());
        TestSupport.idleUntil(() -> dataCount(grid) == 1);
        assertTrue(rowTexts(grid).contains("高性能环氧树脂 E-51"));

        row(grid, 0).performClick();
        Intent detail = shadowOf(cpk).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("type", -1));
        assertEquals(201, detail.getIntExtra("articleId", -1));

        cpk.findViewById(R.id.iv_cpk_search_rl).performClick();
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof CpkSearchActivity);
        RecyclerView results = search.findViewById(R.id.cpk_search_rc);
        imeSearch(search, "");
        TestSupport.idleFor(500);
        assertNull(results.getAdapter());
        imeSearch(search, "碳纤维");
        TestSupport.idleUntil(() -> dataCount(results) == 3);
        assertTrue(rowTexts(results).contains("T700 碳纤维 12K"));
    }

    static void imeSearch(Activity activity, String text) {
        EditText input = activity.findViewById(R.id.cpk_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Data rows of a list; the XRecyclerView stand-in adds one footer row after them. */
    static int dataCount(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        return list instanceof com.jcodecraeer.xrecyclerview.XRecyclerView ? adapter.getItemCount() - 1 : adapter.getItemCount();
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static View row(RecyclerView list, int i) {
        layout(list);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static List<String> rowTexts(RecyclerView list) {
        layout(list);
        return TestSupport.texts(list);
    }
}
