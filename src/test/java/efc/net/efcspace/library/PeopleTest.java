/*
 * Checks the expert and recommended-user lists against the test server: a follow tap while logged
 * out leads to the login screen, a follow made after login stays disabled in a freshly built list,
 * an expert can be found by name, and a first page without a record list shows the empty view.
 * Rows are read through the Views helpers, and firstFollowable picks the first row whose follow
 * button is still enabled, so the tests work with whichever seed rows are not yet followed.
 */
package efc.net.efcspace.library;

import static efc.net.efcspace.library.Views.dataCount;
import static efc.net.efcspace.library.Views.dialogTexts;
import static efc.net.efcspace.library.Views.imeSearch;
import static efc.net.efcspace.library.Views.row;
import static efc.net.efcspace.library.Views.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.HyzjActivity;
import efc.net.efcspace.activity.HyzjSearchActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.UserListActivity;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void expertsAskForLoginThenFollowAndSearchByName() {
        TestSupport.server();
        Activity hyzj = Robolectric.buildActivity(HyzjActivity.class).setup().get();
        RecyclerView list = hyzj.findViewById(R.id.hyzj_xrc);
        // Three experts are listed before any login.
        TestSupport.idleUntil(() -> dataCount(list) == 3);
        assertTrue(rowTexts(list).contains("领域：复合材料结构设计"));
        // logged out: the server refuses and the app offers the login
        row(list, 0).findViewById(R.id.zj_iv).performClick();
        // The login prompt appears only after the server's reply, hence the wait.
        TestSupport.idleUntil(() -> dialogTexts().contains("您还未登录，请先登录"));
        // The right-hand button of the prompt starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hyzj).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login();
        // A new activity is built because the first one loaded its rows while logged out.
        Activity again = Robolectric.buildActivity(HyzjActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.hyzj_xrc);
        TestSupport.idleUntil(() -> dataCount(list2) == 3);
        // The name is kept for the search further down.
        int i = firstFollowable(list2, R.id.zj_iv);
        String name = ((TextView) row(list2, i).findViewById(R.id.zj_name)).getText().toString();
        row(list2, i).findViewById(R.id.zj_iv).performClick();
        TestSupport.idleUntil(() -> dialogTexts().contains("关注成功!"));
        // the server now holds the follow: a fresh list shows the row as followed
        Activity third = Robolectric.buildActivity(HyzjActivity.class).setup().get();
        RecyclerView list3 = third.findViewById(R.id.hyzj_xrc);
        TestSupport.idleUntil(() -> dataCount(list3) == 3);
        // A followed row keeps its button visible but disabled.
        assertFalse(row(list3, i).findViewById(R.id.zj_iv).isEnabled());
        assertEquals(View.VISIBLE, row(list3, i).findViewById(R.id.zj_iv).getVisibility());

        third.findViewById(R.id.iv_hyzj_search_rl).performClick();
        Activity search = TestSupport.startNext();
        assertTrue(search instanceof HyzjSearchActivity);
        // The first character of the name is the query, and only that expert matches it in the
        // seed data.
        imeSearch(search, R.id.cpk_input, name.substring(0, 1));
        RecyclerView results = search.findViewById(R.id.cpk_search_rc);
        TestSupport.idleUntil(() -> dataCount(results) == 1);
        assertTrue(rowTexts(results).contains(name));
        row(results, 0).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        // Type 2 is the detail kind for experts.
        assertEquals(2, detail.getIntExtra("type", -1));
        // a new search answered without records leaves none of the old results
        assertEquals(0, Views.searchAnsweredWithoutRecords(search));
    }

    @Test
    public void aFirstPageWithoutARecordListShowsTheEmptyState() throws Exception {
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            // Both lists are built while the override is active, and each must reach its empty
            // view.
            for (Class<? extends Activity> list : Arrays.asList(HyzjActivity.class, UserListActivity.class)) {
                Activity people = Robolectric.buildActivity(list).setup().get();
                TestSupport.idleUntil(() -> people.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void recommendedUsersCanBeFollowed() {
        TestSupport.login();
        Activity users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        RecyclerView list = users.findViewById(R.id.yhlb_xrc);
        TestSupport.idleUntil(() -> rowTexts(list).contains("碳纤维老张"));
        int i = firstFollowable(list, R.id.follow_iv);
        row(list, i).findViewById(R.id.follow_iv).performClick();
        TestSupport.idleUntil(() -> dialogTexts().contains("关注成功!"));
        // The button is disabled in the same list right after the success dialog.
        assertFalse(row(list, i).findViewById(R.id.follow_iv).isEnabled());

        // read back: the list asked again from the server keeps the follow
        Activity again = Robolectric.buildActivity(UserListActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.yhlb_xrc);
        // Waiting for more than i rows makes sure row i exists before it is read.
        TestSupport.idleUntil(() -> dataCount(list2) > i);
        assertFalse(row(list2, i).findViewById(R.id.follow_iv).isEnabled());
        row(list2, i).performClick();
        // A row tap starts a screen whose intent carries the user id.
        assertTrue(shadowOf(again).getNextStartedActivity().hasExtra("userId"));
    }

    /** The first row whose follow button can still be tapped. */
    private static int firstFollowable(RecyclerView list, int buttonId) {
        // dataCount lays the list out again on each pass, so row(list, i) finds the laid-out view.
        for (int i = 0; i < dataCount(list); i++) {
            if (row(list, i).findViewById(buttonId).isEnabled()) {
                return i;
            }
        }
        // Throwing fails the test with this message instead of returning an index that does not
        // exist.
        throw new AssertionError("nobody left to follow");
    }
}
