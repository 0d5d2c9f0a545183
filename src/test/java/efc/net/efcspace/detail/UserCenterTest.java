/*
 * Tests UserCenterActivity and the fans, posts, collections and follows screens it opens, against
 * the test server and its seed users. openUser opens a user through FastenUtils with type 1, and
 * next builds whichever activity that page asked for last. names and fansOf let the fans screen be
 * compared with the model's own one-page fetch. The follow test first brings the seeded user into
 * the followed state, then unfollows and follows again, so the server ends in the state it started
 * in. The lists test reuses CommentListTest.onePerPage to page one row at a time.
 */
package efc.net.efcspace.detail;

import static efc.net.efcspace.detail.ImageLibraryTest.shownMessage;
import static efc.net.efcspace.detail.ImageLibraryTest.takeMessage;
import static efc.net.efcspace.detail.ImageLibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.UserCenterActivity;
import efc.net.efcspace.activity.UserFansActivity;
import efc.net.efcspace.activity.UserFollowActivity;
import efc.net.efcspace.activity.UserPublishActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.FollowListCallback;
import efc.net.efcspace.entity.Follow;
import efc.net.efcspace.entity.FollowList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private static UserCenterActivity openUser(int userId) {
        // Type 1 takes this helper to the user page, and startNext builds that started activity so
        // it can be cast.
        FastenUtils.goToArticleDetailById(RuntimeEnvironment.getApplication(), userId, 1);
        return (UserCenterActivity) TestSupport.startNext();
    }

    /** The activity the page asked for last, set up (with pageSize 1 when it has that field). */
    private static Activity next(Activity from, boolean onePerPage) {
        // Takes the intent the given page queued, loads its class by name and builds it, so one
        // helper serves every screen the user page opens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> c = Robolectric.buildActivity(cls, intent);
            if (onePerPage) {
                // pageSize is set before setup, so the first request already asks for one row.
                // ReflectionHelpers fails if the class has no such field, so callers pass true
                // only for screens that declare it.
                ReflectionHelpers.setField(c.get(), "pageSize", 1);
            }
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without follow_name are skipped, and only attached children are read.
            TextView name = list.getChildAt(i).findViewById(R.id.follow_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /** All fans of the user in one page, through the app's model call. */
    private static List<String> fansOf(int userId) {
        List<String> out = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that the wait below polls.
        boolean[] done = new boolean[1];
        MineModel.httpGetUserFollowList(RuntimeEnvironment.getApplication(), userId, 1, 100, 0, new FollowListCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<FollowList> response, int id) {
                for (Follow f : response.data.recordList) {
                    out.add(f.userName);
                }
                done[0] = true;
            }
        });
        // Blocks until the callback runs; the names stay in server order, which the assertion at
        // 714 compares with the order on screen.
        TestSupport.idleUntil(() -> done[0]);
        return out;
    }

    @Test
    public void viewsAnotherUserFollowsAndUnfollowsAndOpensTheirLists() {
        TestSupport.login();
        UserCenterActivity a = openUser(2);
        // The profile loads asynchronously, so the test waits for the name before reading the
        // other fields.
        TestSupport.idleUntil(() -> text(a, R.id.user_name).equals("复材小编"));
        assertEquals("编辑", text(a, R.id.user_label1));
        assertEquals("发表2", text(a, R.id.tv_fabiao));
        assertTrue(TestSupport.texts(a.findViewById(R.id.user_rc)).contains("展会现场随拍"));

        // Follow (as seeded) first, so the fans are more than one page.
        if (shadowOf(((ImageView) a.findViewById(R.id.user_iv)).getDrawable()).getCreatedFromResId() == R.drawable.guanzhu) {
            a.findViewById(R.id.user_iv).performClick();
            assertEquals("关注成功!", takeMessage());
        }
        // substring(2) drops the two-character label, for example "粉丝3" becomes 3.
        int fans = Integer.parseInt(text(a, R.id.tv_fens).substring(2));
        // At least two fans, with one per page, means the fans screen needs load-more to show them
        // all.
        assertTrue(fans >= 2);

        // The fans list, one per page: after load-more it holds exactly this user's fans.
        a.findViewById(R.id.rl_user_fans).performClick();
        Activity fansPage = next(a, true);
        assertTrue(fansPage instanceof UserFansActivity);
        RecyclerView fanList = fansPage.findViewById(R.id.rc_follow);
        // Rows match the count only after load-more has fetched each further page.
        TestSupport.idleUntil(() -> names(fanList).size() == fans);
        assertEquals("粉丝(" + fans + ")", text(fansPage, R.id.follow_title));
        assertEquals(fansOf(2), names(fanList));
        assertTrue(names(fanList).contains("tester"));

        // Unfollow and follow again; the fans count moves with it.
        a.findViewById(R.id.user_iv).performClick();
        assertEquals("已经取消关注!", takeMessage());
        // Unfollowing lowers the count by one; following again restores it and leaves the server
        // as it was.
        assertEquals("粉丝" + (fans - 1), text(a, R.id.tv_fens));
        a.findViewById(R.id.user_iv).performClick();
        assertEquals("关注成功!", takeMessage());
        assertEquals("粉丝" + fans, text(a, R.id.tv_fens));

        // Their posts, collections and follows.
        a.findViewById(R.id.rl_user_fabiao).performClick();
        // These screens are checked with their normal page size.
        Activity posts = next(a, false);
        TestSupport.idleUntil(() -> TestSupport.texts(posts.findViewById(R.id.rc_publish))
                .contains("本周复材圈话题：你用过哪种脱模剂？"));
        assertEquals("发表(2)", text(posts, R.id.publish_title));
        a.findViewById(R.id.rl_user_shoucang).performClick();
        Activity collections = next(a, false);
        // The whole decor view is searched because no list id is given for the collections screen.
        TestSupport.idleUntil(() -> TestSupport.texts(collections.getWindow().getDecorView()).contains("拉挤成型工艺演示"));
        a.findViewById(R.id.rl_user_guanzhu).performClick();
        Activity follows = next(a, false);
        TestSupport.idleUntil(() -> names(follows.findViewById(R.id.rc_follow)).contains("碳纤维老张"));
    }

    /** The user's list on this screen with one row per page, once the first page is in. */
    private static XRecyclerView onePerPage(Class<? extends Activity> cls, int userId, int listId) {
        // The screens take the user in the userId extra; onePerPage sets pageSize to 1 and waits
        // for the first page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("userId", userId);
        return CommentListTest.onePerPage(Robolectric.buildActivity(cls, intent), listId);
    }

    @Test
    public void anotherUsersListsAskForAFailedPageAgainAndInsertEachPageAfterTheRowsBeforeIt() {
        TestSupport.login();
        // Seed: tester's fans 王建国 and 碳纤维老张, 复材小编's two posts, 碳纤维老张's two follows.
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(UserFansActivity.class, 1, R.id.rc_follow)));
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(UserPublishActivity.class, 2, R.id.rc_publish)));
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(UserFollowActivity.class, 3, R.id.rc_follow)));
    }

    @Test
    public void anExpertLinksToTheExpertPageAndABadIdLeaves() {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        // User 4 is the seeded expert, whose page has the expret_detail link.
        UserCenterActivity expert = openUser(4);
        TestSupport.idleUntil(() -> text(expert, R.id.user_name).equals("王建国"));
        expert.findViewById(R.id.expret_detail).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("articleId", 0));
        // The expert link opens ArticleActivity with articleId 1 and type 2, unlike openUser,
        // which uses type 1.
        assertEquals(2, page.getIntExtra("type", 0));

        // With isMainExit false, leaving after the error also starts MainActivity.
        MyApplication.isMainExit = false;
        UserCenterActivity bad = openUser(99999);
        assertEquals("用户不存在", shownMessage());
        // Idles past the delayed finish before isFinishing is checked.
        TestSupport.idleFor(1100);
        assertTrue(bad.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
