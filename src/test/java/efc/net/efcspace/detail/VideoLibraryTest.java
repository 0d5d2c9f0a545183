/*
 * Drives VideoLibrayActivity under Robolectric against the test server: playback, the playlist and
 * picker, comments, likes, collecting, sharing, full screen, comment paging, the Wi-Fi tip and an
 * unknown article id. Each test opens the page through open or its own ActivityController and sets
 * connectivity with useNetwork before the page starts. State is read back through text, playing
 * and TestSupport helpers. Like and collect are each clicked twice, so the server ends in the
 * state it started in and the test can be run again.
 */
package efc.net.efcspace.detail;

import static efc.net.efcspace.detail.ImageLibraryTest.takeMessage;
import static efc.net.efcspace.detail.ImageLibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MyVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    /** Opens a video; commentPageSize replaces the activity's comment page size when above 0. */
    private static VideoLibrayActivity open(int articleId, int commentPageSize) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLibrayActivity.class)
                .putExtra("articleId", articleId);
        ActivityController<VideoLibrayActivity> c = Robolectric.buildActivity(VideoLibrayActivity.class, intent);
        if (commentPageSize > 0) {
            // The field is set on the built but not yet created activity, so the first comment
            // request made during setup already uses the smaller page size; a value of 0 or less
            // keeps the activity's own size.
            ReflectionHelpers.setField(c.get(), "pageSize", commentPageSize);
        }
        return c.setup().get();
    }

    private static boolean playing(MyVideoView player) {
        ImageView start = (ImageView) player.getStartButton();
        // Playback is read from the icon, not from the player: a start button whose drawable was
        // created from ic_media_pause counts as playing, and any other drawable counts as not
        // playing.
        return shadowOf(start.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause;
    }

    private static void useNetwork(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Replaces the shadow's active network with a connected, available network of the given
        // type and subtype 0; tests call this before opening the page so the page starts on that
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void watchesAVideoSwitchesItemsCommentsLikesCollectsSharesAndGoesFullScreen() {
        TestSupport.login();
        useNetwork(ConnectivityManager.TYPE_WIFI);
        VideoLibrayActivity a = open(108, 1);
        MyVideoView player = a.findViewById(R.id.video_player);
        // Both the title of article 108 and the pause icon are required, so the checks below run
        // on a loaded page that is already playing.
        TestSupport.idleUntil(() -> text(a, R.id.video_title).equals("拉挤成型工艺演示") && playing(player));
        assertEquals("视频", text(a, R.id.tv_label1));
        assertTrue(text(a, R.id.video_read).endsWith("阅读"));
        // The playlist holds both videos, newest first.
        assertEquals("2", text(a, R.id.video_count));
        // video_pos counts from 1: article 108 is the second of the two rows, and picking row 0
        // further down makes the label read 1.
        assertEquals("2", text(a, R.id.video_pos));

        // A comment, then the comments page in one at a time, newest first.
        int comments = Integer.parseInt(text(a, R.id.tv_comment_num));
        a.findViewById(R.id.tv_pinglun).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_comment)).setText(" ");
        // A comment of only whitespace must leave the send button disabled.
        assertFalse(input.findViewById(R.id.btn_comment).isEnabled());
        // The nano time makes the text unique to this run, so the ordering check below cannot
        // match a comment left by an earlier run.
        String words = "演示很清楚 " + System.nanoTime();
        ((EditText) input.findViewById(R.id.et_comment)).setText(words);
        input.findViewById(R.id.btn_comment).performClick();
        assertEquals("发表评论成功！", takeMessage());
        // The counter label must rise by exactly one from the number read before posting.
        assertEquals("评论" + (comments + 1), text(a, R.id.comment_num));
        RecyclerView list = a.findViewById(R.id.video_xrec);
        // Waiting for the older seeded comment ensures the list holds more than the first one-item
        // page before the order is checked.
        TestSupport.idleUntil(() -> TestSupport.texts(list).contains("讲得很清楚"));
        List<String> shown = TestSupport.texts(list);
        // The new text must be present before its index is compared, so a missing comment fails
        // instead of passing with an index of -1.
        assertTrue(shown.contains(words) && shown.indexOf(words) < shown.indexOf("讲得很清楚"));

        // Like and collect, each toggled back again.
        String likes = text(a, R.id.thumbup_num);
        a.findViewById(R.id.thumbup).performClick();
        // Each click waits for the count to change rather than asserting a number, because the
        // starting count depends on earlier runs; the second click brings it back to the value
        // read first.
        TestSupport.idleUntil(() -> !text(a, R.id.thumbup_num).equals(likes));
        a.findViewById(R.id.thumbup).performClick();
        TestSupport.idleUntil(() -> text(a, R.id.thumbup_num).equals(likes));
        boolean collected = a.findViewById(R.id.iv_collection).isSelected();
        a.findViewById(R.id.collection).performClick();
        // The expected toast follows the starting selection, so the test holds whether a previous
        // run left the item collected or not, and the two clicks leave it as it was found.
        assertEquals(collected ? "已经取消收藏!" : "收藏成功!", takeMessage());
        a.findViewById(R.id.collection).performClick();
        assertEquals(collected ? "收藏成功!" : "已经取消收藏!", takeMessage());

        // Share to the moments.
        a.findViewById(R.id.share).performClick();
        // The latest dialog is the share sheet opened by the click above, and ll_share_pyq is its
        // moments target.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_pyq).performClick();
        TestSupport.idleUntil(ImageLibraryTest::sentToWeChat);

        // Another item of the playlist, from the row and from the picker.
        RecyclerView playlist = a.findViewById(R.id.video_rec);
        // Row 0 is the newer video, so clicking it switches away from article 108.
        playlist.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idleUntil(() -> text(a, R.id.video_title).equals("缠绕成型设备介绍") && playing(player));
        assertEquals("1", text(a, R.id.video_pos));
        a.findViewById(R.id.ll_select_video).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.rec_sel);
        // The picker sits in a dialog and is measured and laid out by hand so its rows get view
        // holders; without a layout, findViewHolderForAdapterPosition returns null.
        picker.measure(0, 0);
        picker.layout(0, 0, 1000, 2000);
        // Position 1 in the picker is article 108 again, so the title goes back to its first
        // value.
        picker.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idleUntil(() -> text(a, R.id.video_title).equals("拉挤成型工艺演示"));

        // Full screen, and back leaves full screen before the page.
        player.getFullscreenButton().performClick();
        assertNotNull(player.getFullWindowPlayer());
        // The first back press may only close the full-window player; the page itself must stay
        // open.
        a.onBackPressed();
        assertNull(player.getFullWindowPlayer());
        assertFalse(a.isFinishing());
    }

    @Test
    public void commentPagesSurviveAFailedPageAndAReloadWithoutRecordsShowsNone() throws Exception {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        // Video 109 has no comments in the seed, and no other test comments on it.
        CommentListTest.comment(109, "第一条");
        CommentListTest.comment(109, "第二条");
        Intent intent = new Intent(app, VideoLibrayActivity.class).putExtra("articleId", 109);
        ActivityController<VideoLibrayActivity> c = Robolectric.buildActivity(VideoLibrayActivity.class, intent);
        XRecyclerView list = CommentListTest.onePerPage(c, R.id.video_xrec);
        VideoLibrayActivity a = c.get();
        // The expected 2 equals the two comments posted above, so a page that fails once must be
        // neither lost nor counted twice.
        assertEquals(2, TestSupport.loadAllFailingOnce(list));

        // The comments reload on a log-in; answered without a record list, they show none.
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            app.sendBroadcast(new Intent("action.efucai.logon"));
            // The empty answer lasts only for the try block, so the reload started by the
            // broadcast must be answered and shown before the block closes, which is why the wait
            // is inside it.
            TestSupport.idleUntil(() -> a.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        }
        assertEquals(a.getString(R.string.none), text(a, R.id.none_text));
        // With no records, the list view is hidden, not merely left empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theWifiTipGatesPlayOnMobileDataAndABadIdLeaves() {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        // The Wi-Fi tip setting is switched on so that mobile data holds back autoplay.
        SharedPreferencesUtils.saveBoolean(app, "isWiFiTips", true);
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoLibrayActivity a = open(109, 0);
        MyVideoView player = a.findViewById(R.id.video_player);
        TestSupport.idleUntil(() -> player.getWifiView().getVisibility() == View.VISIBLE);
        // The tip text is matched in full, clip size included.
        assertTrue(TestSupport.texts(player.getWifiView()).contains("当前为非WiFi网络，播放将消耗流量 8.2M"));
        assertEquals(View.INVISIBLE, player.getStartButton().getVisibility());
        // Half a second of idling with no pause icon shows that the tip blocks playback rather
        // than only delaying it.
        TestSupport.idleFor(500);
        assertFalse(playing(player));
        player.getWifiView().findViewById(R.id.wifi_tip_play).performClick();
        TestSupport.idleFor(100);
        // Pressing play inside the tip must start playback and hide the tip.
        assertTrue(playing(player));
        assertEquals(View.INVISIBLE, player.getWifiView().getVisibility());

        // On Wi-Fi the same setting plays at once.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        // A second page with the same setting, but on Wi-Fi, must play at once with the tip left
        // hidden.
        VideoLibrayActivity onWifi = open(109, 0);
        MyVideoView wifiPlayer = onWifi.findViewById(R.id.video_player);
        TestSupport.idleUntil(() -> playing(wifiPlayer));
        assertEquals(View.INVISIBLE, wifiPlayer.getWifiView().getVisibility());

        // A bad id: the server's message, and 确定 leaves for MainActivity.
        MyApplication.isMainExit = false;
        VideoLibrayActivity bad = open(99999, 0);
        // The wait needs a dialog that carries dialog_btn, so a dialog without that button does
        // not end it.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("文章不存在或已删除！"));
        dialog.findViewById(R.id.dialog_btn).performClick();
        assertTrue(bad.isFinishing());
        // The click both finishes the page and starts MainActivity, which is read back from the
        // activity's started intents.
        assertEquals(MainActivity.class.getName(),
                shadowOf(bad).getNextStartedActivity().getComponent().getClassName());
    }
}
