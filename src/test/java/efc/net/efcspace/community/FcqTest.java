/*
 * Drives the community tab of MainActivity in Robolectric against the server that TestSupport
 * starts. openEfc builds MainActivity, selects bottom tab 2 and returns the EfcFragemt view. list
 * takes one pager page's XRecyclerView, titles lays it out tall and reads one title per adapter
 * position, and rowTitled turns a title back into a clickable row. The tests check each feed's
 * contents and order, the activities rows start, the login dialog that guards rl_fawen, and the
 * empty state. Each test first calls TestSupport.login or TestSupport.server, because the tab
 * loads its feeds as soon as it opens.
 */
package efc.net.efcspace.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.fragment.EfcFragemt;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/** 复材圈 tab: the 关注 / 热门 / 最新 feeds, their rows, the user list and the login gate before writing. */
@RunWith(RobolectricTestRunner.class)
public class FcqTest {

    @Test
    public void theThreeTabsListPostsAndRowsOpenArticlesImageSetsAndVideos() {
        // Logging in before the tab opens makes every feed load for this session, and the 关注 page
        // depends on whom the session follows.
        TestSupport.login();
        View efc = openEfc();
        ViewPager pager = efc.findViewById(R.id.fcq_vp);
        // The pager opens on page 1, so that page's fragment loads first; the other pages only
        // load once they are selected.
        assertEquals(1, pager.getCurrentItem());

        // 热门 (opens first): the users' posts plus the image set and the video placed there, all pages loaded
        XRecyclerView hot = list(efc, 1);
        // Waits for rows from later pages; titles lays the list out tall, so load-more keeps
        // firing until those rows arrive.
        TestSupport.idleUntil(() -> titles(hot).contains("复合材料展会图集") && titles(hot).contains("拉挤成型工艺演示"));
        assertTrue(titles(hot).contains("第一次做真空导入"));

        rowTitled(hot, "展会现场随拍").performClick();
        // getNextStartedActivity consumes the intent, so each later check sees only the intent
        // from the click just before it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(504, next.getIntExtra("articleId", 0));
        rowTitled(hot, "复合材料展会图集").performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageLibraryActivity.class.getName(), next.getComponent().getClassName());
        rowTitled(hot, "拉挤成型工艺演示").performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoLibrayActivity.class.getName(), next.getComponent().getClassName());
        // Like the post row, the video row passes its id in the articleId extra; for the image set
        // only the target class is checked.
        assertEquals(108, next.getIntExtra("articleId", 0));

        // 关注: only the posts of the users tester follows (editor), not tester's own nor the image set
        pager.setCurrentItem(0);
        // Selecting page 0 first makes its fragment create its view, which list then reads.
        XRecyclerView follow = list(efc, 0);
        TestSupport.idleUntil(() -> titles(follow).contains("展会现场随拍"));
        assertFalse(titles(follow).contains("第一次做真空导入"));
        assertFalse(titles(follow).contains("复合材料展会图集"));

        // 最新: posts only, newest first
        pager.setCurrentItem(2);
        XRecyclerView latest = list(efc, 2);
        TestSupport.idleUntil(() -> titles(latest).contains("本周复材圈话题：你用过哪种脱模剂？"));
        List<String> l = titles(latest);
        // The check relies on positions: the newer post must have the lower adapter index.
        assertTrue(l.indexOf("第一次做真空导入") < l.indexOf("展会现场随拍"));
        assertFalse(l.contains("复合材料展会图集"));

        // "add" opens the user list
        efc.findViewById(R.id.fcq_add_rl).performClick();
        assertTrue(TestSupport.startNext() instanceof UserListActivity);
    }

    @Test
    public void writingWhileLoggedOutOrWithAnExpiredSessionAsksToLogInFirst() {
        // Starts the server with no login, so no session is stored and the tap goes straight to
        // the login dialog.
        TestSupport.server();
        View efc = openEfc();
        efc.findViewById(R.id.rl_fawen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("您还未登录，请先登录"));
        // dialog_right is the button that leads on to LoginActivity.
        dialog.findViewById(R.id.dialog_right).performClick();
        Activity login = TestSupport.startNext();
        assertTrue(login instanceof LoginActivity);

        // a stored session the server no longer knows: asked again once /center/index answers
        SharedPreferencesUtils.saveUserCode(login, "expired");
        efc.findViewById(R.id.rl_fawen).performClick();
        // Waits for a different dialog object, because the first dialog stays the latest one until
        // the server's answer brings up a new one.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还未登录，请先登录"));
        // A null result shows the second tap started no activity.
        assertEquals(null, TestSupport.startNext());
    }

    @Test
    public void aCirclePageWithoutARecordListShowsTheEmptyState() throws Exception {
        TestSupport.server();
        View efc = openEfc();
        // While noRecords is open, the page's request gets the JSON shown here, whose data has no
        // record list.
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            ((ViewPager) efc.findViewById(R.id.fcq_vp)).setCurrentItem(2);   // the one page not yet loaded
            // ll_none sits in the list's parent, not in the list itself, so the search starts one
            // level up.
            View hot = (View) list(efc, 2).getParent();
            TestSupport.idleUntil(() -> hot.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        }
    }

    static View openEfc() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(2);
        // Idles so the selected tab's fragment is attached and has a view before the search below.
        TestSupport.idleFor(300);
        // The search checks each fragment by type, because getFragments can also hold the
        // fragments of other tabs.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EfcFragemt) {
                return f.getView();
            }
        }
        throw new AssertionError("no 复材圈 tab");
    }

    /** The list of one pager page, laid out tall so every loaded row is bound (and load-more runs). */
    static XRecyclerView list(View efc, int page) {
        ViewPager pager = efc.findViewById(R.id.fcq_vp);
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // Idling gives a newly selected page time to create its view before mome_rc is looked up
        // in it.
        TestSupport.idleFor(100);
        return f.getView().findViewById(R.id.moban_rc);
    }

    static List<String> titles(XRecyclerView list) {
        // Exact 1080 by 20000 specs make the list tall enough for every loaded row to be laid out
        // and bound; at normal height, rows past the screen would have null holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // The loop stops one short of the item count, so with 5 items it reads positions 0 to 3; a
        // null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // An unbound row adds "" instead of being skipped, so each index in the result still
            // matches an adapter position.
            List<String> texts = holder == null ? new ArrayList<>() : TestSupport.texts(holder.itemView);
            out.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return out;
    }

    static View rowTitled(XRecyclerView list, String title) {
        // The index can be used as an adapter position because titles adds exactly one entry per
        // position.
        int i = titles(list).indexOf(title);
        // The title is the failure message, so a missing row is named in the report.
        assertTrue(title, i >= 0);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
