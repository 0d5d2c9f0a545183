/*
 * Checks the four personal lists under 我的 (published, liked-by-others, following, fans). Each list
 * is shown one row per page, asks again for a failed page and ends with two rows. Setup logs in as
 * 王建国 to like item 505. It then logs back in as the test user to publish a second post and follow
 * user 3, so every list holds two entries. onePerPage starts each screen with a "name" extra and
 * passes the building to CommentListTest.onePerPage.
 */
package efc.net.efcspace.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.FansActivity;
import efc.net.efcspace.activity.FollowActivity;
import efc.net.efcspace.activity.PublishActivity;
import efc.net.efcspace.activity.ThumbUpMeActivity;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.detail.CommentListTest;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.DetailModel;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import okhttp3.Call;

/** The signed-in user's own lists under 我的: 发表, 赞我的, 关注 and 粉丝. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Rule
    public final TestSupport.OwnServer own = new TestSupport.OwnServer();

    /** The screen's list with one row per page, once the first page is in. */
    private static XRecyclerView onePerPage(Class<? extends Activity> cls, int listId) {
        // Every screen is started with the same "name" extra, "tester".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("name", "tester");
        // Returns the list only after its first page has arrived, so callers can page onward right
        // away.
        return CommentListTest.onePerPage(Robolectric.buildActivity(cls, intent), listId);
    }

    @Test
    public void eachListAsksForAFailedPageAgainAndInsertsEachPageAfterTheRowsBeforeIt() {
        Context app = RuntimeEnvironment.getApplication();
        // 王建国 likes tester's post too, so 赞我的 holds two, as 粉丝 (王建国 and 碳纤维老张) does.
        TestSupport.send(cb -> LoginModel.loginByAccount(app, "王建国", "abc123", new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                cb.onError(call, e, id);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                // The code is saved before the response is passed on, so it is stored by the time
                // send's callback has fired.
                SharedPreferencesUtils.saveUserCode(app, response.data);
                cb.onResponse(response, id);
            }
        }));
        TestSupport.send(cb -> DetailModel.thumbupImgLibs(app, 505, cb));
        // Switches back to the test user. The returned code is used as the author of the post
        // below.
        String userCode = TestSupport.login();
        // A second post, and 碳纤维老张 followed besides 复材小编.
        Map<String, String> post = new HashMap<>();
        post.put("userCode", userCode);
        post.put("title", "树脂灌注复盘");
        TestSupport.send(cb -> EditorModel.publishArticle(app, post, cb));
        // Follows user 3, which gives the following list its second entry.
        TestSupport.send(cb -> MineModel.httpGetFollow(app, 3, cb));

        // With one row per page, two rows take two pages, so each count below covers a second page
        // that was retried after failing.
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(PublishActivity.class, R.id.rc_publish)));
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(ThumbUpMeActivity.class, R.id.rc_thumb)));
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(FollowActivity.class, R.id.rc_follow)));
        // The fans screen uses the same list id as the following screen.
        assertEquals(2, TestSupport.loadAllFailingOnce(onePerPage(FansActivity.class, R.id.rc_follow)));
    }
}
