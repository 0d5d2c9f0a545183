package efc.net.efcspace.detail;

import static efc.net.efcspace.detail.ImageLibraryTest.takeMessage;
import static efc.net.efcspace.detail.ImageLibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.CommentListActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    private static final String OLDEST = "现场很热闹，期待明年";

    /** The comments of image set 106 with one comment per page, once the first page is in. */
    private static CommentListActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("articleId", 106).putExtra("likesNum", 7);
        ActivityController<CommentListActivity> c = Robolectric.buildActivity(CommentListActivity.class, intent);
        ReflectionHelpers.setField(c.get(), "pageSize", 1);
        CommentListActivity a = c.setup().get();
        RecyclerView list = a.findViewById(R.id.rc_commentlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        return a;
    }

    /** Like start, scrolled until the oldest comment shows. */
    private static CommentListActivity open() {
        CommentListActivity a = start();
        RecyclerView list = a.findViewById(R.id.rc_commentlist);
        TestSupport.idleUntil(() -> {
            if (list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return TestSupport.texts(list).contains(OLDEST);
        });
        return a;
    }

    private static View row(Activity a, String comment) {
        RecyclerView list = a.findViewById(R.id.rc_commentlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(comment)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + comment);
    }

    private static int likes(View row) {
        return Integer.parseInt(((TextView) row.findViewById(R.id.zan_num)).getText().toString());
    }

    @Test
    public void pagesPostsAndLikesComments() {
        TestSupport.login();
        CommentListActivity a = open();
        assertEquals("获赞7", text(a, R.id.thumbup_num));
        List<String> shown = TestSupport.texts(a.findViewById(R.id.rc_commentlist));
        assertTrue(shown.contains("第三张是哪家的展台？") && shown.indexOf("第三张是哪家的展台？") < shown.indexOf(OLDEST));
        int count = Integer.parseInt(text(a, R.id.comment_num).substring(2));

        // Post: the list reloads with the new comment on top, and back hands the count over.
        a.findViewById(R.id.tv_pinglun).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertFalse(input.findViewById(R.id.btn_comment).isEnabled());
        String words = "明年还来 " + System.nanoTime();
        ((EditText) input.findViewById(R.id.et_comment)).setText(words);
        input.findViewById(R.id.btn_comment).performClick();
        assertEquals("发表评论成功！", takeMessage());
        RecyclerView list = a.findViewById(R.id.rc_commentlist);
        TestSupport.idleUntil(() -> {
            list.scrollToPosition(0);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first != null && TestSupport.texts(first.itemView).contains(words);
        });
        assertEquals("评论" + (count + 1), text(a, R.id.comment_num));
        a.findViewById(R.id.iv_comment_bacl_rl).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(count + 1, shadowOf(a).getResultIntent().getIntExtra("commentNum", 0));

        // Like a comment; the list opened again shows it, and a second tap takes it back.
        CommentListActivity b = open();
        boolean liked = row(b, OLDEST).findViewById(R.id.zan).isSelected();
        int likes = likes(row(b, OLDEST));
        row(b, OLDEST).findViewById(R.id.ll_thumbup).performClick();
        TestSupport.idleUntil(() -> row(b, OLDEST).findViewById(R.id.zan).isSelected() != liked);
        assertEquals(liked ? likes - 1 : likes + 1, likes(row(b, OLDEST)));
        ((RecyclerView) b.findViewById(R.id.rc_commentlist)).getAdapter().notifyDataSetChanged();
        TestSupport.idleFor(100);   // bound again from its comment, the row keeps the like
        assertEquals(!liked, row(b, OLDEST).findViewById(R.id.zan).isSelected());
        assertEquals(liked ? likes - 1 : likes + 1, likes(row(b, OLDEST)));
        CommentListActivity c = open();
        assertEquals(!liked, row(c, OLDEST).findViewById(R.id.zan).isSelected());
        row(c, OLDEST).findViewById(R.id.ll_thumbup).performClick();
        TestSupport.idleUntil(() -> row(c, OLDEST).findViewById(R.id.zan).isSelected() == liked);
    }

    /**
     * Sets the activity up with one row per page and waits for its first page. The list is made
     * lower than a row, so a page fills it and scrolling moves it; and its frame stays hidden until
     * the first page is in, as a first page shown whole starts a load-more before the test asks.
     */
    public static XRecyclerView onePerPage(ActivityController<? extends Activity> c, int listId) {
        ReflectionHelpers.setField(c.get(), "pageSize", 1);
        XRecyclerView list = c.create().get().findViewById(listId);
        list.getLayoutParams().height = 10;
        View frame = (View) list.getParent();
        int shown = frame.getVisibility();
        frame.setVisibility(View.GONE);
        c.start().postCreate(null).resume().visible();
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        frame.setVisibility(shown);
        return list;
    }

    /** Posts a comment on the article as the logged-in user, through the app's model. */
    static void comment(int articleId, String words) {
        TestSupport.send(cb -> DetailModel.commentToImgLibs(RuntimeEnvironment.getApplication(), articleId, words, cb));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndInsertedAfterTheRowsBeforeIt() {
        TestSupport.login();
        // News 105 has no comments in the seed, and no other test comments on it.
        comment(105, "第一条");
        comment(105, "第二条");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("articleId", 105);
        assertEquals(2, TestSupport.loadAllFailingOnce(
                onePerPage(Robolectric.buildActivity(CommentListActivity.class, intent), R.id.rc_commentlist)));
    }

    @Test
    public void aFirstPageWithoutARecordListShowsTheEmptyState() throws Exception {
        TestSupport.server();
        CommentListActivity a;
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{\"recordCount\":0}}")) {
            a = start();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_none).getVisibility());
        assertEquals(a.getString(R.string.none), text(a, R.id.none_text));
    }

    @Test
    public void blankCommentsReachTheServerAndAStaleSessionAsksToLogIn() {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        CommentListActivity a = open();

        // Here only an empty box disables 发表; blanks go out and the server refuses them.
        a.findViewById(R.id.tv_pinglun).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment)).setText("   ");
        assertTrue(input.findViewById(R.id.btn_comment).isEnabled());
        input.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论内容不能为空", takeMessage());

        // A session the server no longer knows (2024): the login prompt, then login comes back here.
        SharedPreferencesUtils.saveUserCode(app, "stale-session");
        a.findViewById(R.id.tv_pinglun).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment)).setText("还在吗");
        input.findViewById(R.id.btn_comment).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains("您还未登录，请先登录"));
        prompt.findViewById(R.id.dialog_right).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CommentListActivity.class.getName(), SharedPreferencesUtils.getTargeCls(app));
    }
}
