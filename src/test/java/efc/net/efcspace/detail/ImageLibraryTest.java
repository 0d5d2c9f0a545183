/*
 * Tests ImageLibraryActivity against the test server and provides dialog and text helpers that
 * CommentListTest and UserCenterTest import. open builds the activity for an articleId, and each
 * test then waits on views that are filled once the asynchronous load answers. shownMessage and
 * takeMessage read the message dialog through ShadowDialog's latest dialog. sentToWeChat drains
 * the application's started-activity queue. The server keeps collect and like state between opens,
 * so the main test reads the starting state, flips it, checks it in a second activity and flips it
 * back.
 */
package efc.net.efcspace.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.CommentListActivity;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ImageLibraryTest {

    /**
     * This fails with ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the message dialog shown last, once one is up. */
    static String shownMessage() {
        // All three conditions are needed: the latest dialog may not be showing yet, may already
        // be dismissed, or may be a different dialog such as the comment box, which has no
        // dialog_msg.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Like shownMessage, then closes the dialog as the user does. */
    static String takeMessage() {
        String message = shownMessage();
        // Dismissing means the next shownMessage waits for a new dialog, since a dismissed dialog
        // fails the isShowing check.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Whether the app has since started WeChat's entry activity (what IWXAPI.sendReq does). */
    static boolean sentToWeChat() {
        // Each call consumes queued intents until one targets the WeChat package; any other
        // intents are dropped. It returns false once the queue is empty, so idleUntil keeps
        // trying.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    static ImageLibraryActivity open(int articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageLibraryActivity.class)
                .putExtra("articleId", articleId);
        // setup runs the whole lifecycle, but the content loads asynchronously, so callers wait on
        // img_num.
        return Robolectric.buildActivity(ImageLibraryActivity.class, intent).setup().get();
    }

    @Test
    public void pagesLikeCollectCommentShareAndSaveAnImageSet() {
        TestSupport.login();
        ImageLibraryActivity a = open(107);
        // img_num reading "3" shows that the set has loaded its three images.
        TestSupport.idleUntil(() -> text(a, R.id.img_num).equals("3"));
        assertEquals("碳纤维自行车车架工艺", text(a, R.id.tv_title));
        assertEquals("车架工序 1", text(a, R.id.tv_content));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        // tv_pos counts from 1, so pager item 2 shows as "3".
        assertEquals("3", text(a, R.id.tv_pos));
        assertEquals("车架工序 3", text(a, R.id.tv_content));

        // Collect toggles with a message each way.
        boolean collected = a.findViewById(R.id.iv_collection).isSelected();
        a.findViewById(R.id.collection).performClick();
        assertEquals(collected ? "已经取消收藏!" : "收藏成功!", takeMessage());
        assertEquals(!collected, a.findViewById(R.id.iv_collection).isSelected());

        // Like toggles the heart.
        boolean liked = a.findViewById(R.id.iv_thumbup).isSelected();
        a.findViewById(R.id.thumbup).performClick();
        TestSupport.idleUntil(() -> a.findViewById(R.id.iv_thumbup).isSelected() != liked);

        // The server keeps both: the set opened again shows them; toggling there restores them.
        ImageLibraryActivity again = open(107);
        TestSupport.idleUntil(() -> text(again, R.id.img_num).equals("3"));
        assertEquals(!collected, again.findViewById(R.id.iv_collection).isSelected());
        assertEquals(!liked, again.findViewById(R.id.iv_thumbup).isSelected());
        // Toggling again restores the starting state, so a later run starts from the same data.
        again.findViewById(R.id.collection).performClick();
        assertEquals(collected ? "收藏成功!" : "已经取消收藏!", takeMessage());
        again.findViewById(R.id.thumbup).performClick();
        TestSupport.idleUntil(() -> again.findViewById(R.id.iv_thumbup).isSelected() == liked);

        // Comment: blank text keeps 发表 disabled.
        int comments = Integer.parseInt(text(a, R.id.comment_num));
        a.findViewById(R.id.tv_pinglun).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText box = input.findViewById(R.id.et_comment);
        assertFalse(input.findViewById(R.id.btn_comment).isEnabled());
        // Whitespace and a newline still count as blank here, so the button stays disabled.
        box.setText("  \n ");
        assertFalse(input.findViewById(R.id.btn_comment).isEnabled());
        // nanoTime makes the text unique, so the later search cannot match a comment left by an
        // earlier run.
        String words = "展位布置得好 " + System.nanoTime();
        box.setText(words);
        input.findViewById(R.id.btn_comment).performClick();
        assertEquals("发表评论成功！", takeMessage());
        assertEquals((comments + 1) + "评论", text(a, R.id.tuji_pinlun_num));

        // The comment list shows the new comment first.
        a.findViewById(R.id.pinglun_list).performClick();
        // The list is started for a result; Robolectric does not launch it, so the test builds it
        // from that intent.
        Intent toList = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentListActivity.class.getName(), toList.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(CommentListActivity.class, toList).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(list.findViewById(R.id.rc_commentlist)).contains(words));
        assertEquals("评论" + (comments + 1), text(list, R.id.comment_num));

        // Share to a friend: the sheet closes and the WeChat SDK sends the page to WeChat.
        a.findViewById(R.id.share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_share_hy).performClick();
        assertFalse(sheet.isShowing());
        TestSupport.idleUntil(ImageLibraryTest::sentToWeChat);

        // Long press an image, then 保存图片.
        ViewPager pager = a.findViewById(R.id.viewpager);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "efcspace");
        // A missing folder counts as zero files, so the first save expects exactly one file
        // afterwards.
        int saved = dir.exists() ? dir.list().length : 0;
        // getChildAt(0) is the first attached page view, which is not necessarily the current
        // item.
        pager.getChildAt(0).findViewById(R.id.item_img).performLongClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.save_libs) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_libs).performClick();
        assertEquals("保存图片成功", takeMessage());
        assertEquals(saved + 1, dir.list().length);
    }

    @Test
    public void aBadIdShowsTheServerMessageAndLeavesForMain() {
        TestSupport.login();
        // With isMainExit false, leaving the activity also starts MainActivity, which the last
        // assertion checks.
        MyApplication.isMainExit = false;
        ImageLibraryActivity a = open(99999);
        assertEquals("文章不存在或已删除！", shownMessage());
        // Idles for over a second so the delayed finish has run before isFinishing is checked.
        TestSupport.idleFor(1100);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
