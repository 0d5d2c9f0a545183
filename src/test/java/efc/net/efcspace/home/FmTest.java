/*
 * Tests the FM audio feature: the mini player on the home screen, the FM list with its all and
 * collected tabs, collecting and sharing the current track, and the release of FmMediaService's
 * player on destroy. setUp registers the test server's track with ShadowMediaPlayer, creates the
 * service and hands its binder to Robolectric. The app's bindService then gets the same binder the
 * tests hold in player and query with isMediaPlaying. Long idles stand in for playback time,
 * measured against the registered length of 185000 ms.
 */
package efc.net.efcspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.FmListActivity;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.FmModel;
import efc.net.efcspace.service.FmMediaService;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class FmTest {
    /**
     * Created fresh by setUp for each test; only the release test destroys it.
     */
    private ServiceController<FmMediaService> service;
    /**
     * The binder returned by onBind, shared by the app's bindService and the assertions.
     */
    private FmMediaService.MyBinder player;

    /** The host's media player stands in for the device: it knows the server's track, 3:05 long. */
    @Before
    public void setUp() {
        // 185000 ms is 185 s, which the mini player shows as 3:05; the 0 is the preparation delay,
        // so preparing completes without time passing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.server().getBaseUrl() + "/files/fm.wav"),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
        service = Robolectric.buildService(FmMediaService.class).create();
        player = (FmMediaService.MyBinder) service.get().onBind(new Intent());
        // Maps bindService for FmMediaService to this binder, so the app and the test talk to the
        // same service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FmMediaService.class), player);
    }

    @Test
    public void theMiniPlayerPlaysPausesAndGoesOnToTheNextTrack() {
        AppCompatActivity main = HomeTest.start();
        TextView title = main.findViewById(R.id.fm_title);
        View play = main.findViewById(R.id.fm_play);
        main.findViewById(R.id.fm_icon).performClick();
        // The controller bar is shown by the click itself, before the track has loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_contollor).getVisibility());
        TestSupport.idleUntil(player::isMediaPlaying);
        assertEquals("晚间播报：展会预告", title.getText().toString());
        assertEquals("3:05", ((TextView) main.findViewById(R.id.fm_count_time)).getText().toString());
        // The play button's selected state follows playback.
        assertTrue(play.isSelected());

        play.performClick();
        assertFalse(player.isMediaPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        assertTrue(player.isMediaPlaying());
        TestSupport.idleFor(60500);
        // After 60.5 s of idling, the seek bar, which counts milliseconds, reads about 60 s; the
        // delta of 1.0 allows for the update interval.
        assertEquals(60, ((SeekBar) main.findViewById(R.id.fm_seekbar)).getProgress() / 1000.0, 1.0);

        // 60500 + 125000 = 185500 ms, past the 185000 ms end, so completion must move playback to
        // the next track.
        TestSupport.idleFor(125000);   // 到结尾，自动播放下一条
        TestSupport.idleUntil(() -> title.getText().toString().equals("碳纤维产能观察") && player.isMediaPlaying());
    }

    @Test
    public void aServiceDestroyedWithoutBeingClosedReleasesItsPlayer() throws Exception {
        player.setMediaDataSource(TestSupport.server().getBaseUrl() + "/files/fm.wav", 806);
        // The short idle lets preparation run before playMusic.
        TestSupport.idleFor(100);
        player.playMusic();
        assertTrue(player.isMediaPlaying());
        service.destroy();
        // mediaPlayer is private, so reflection reads it; END is the state a MediaPlayer enters
        // after release, which shows destroy released it without any close call.
        Field field = FmMediaService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field.get(service.get())).getState());
    }

    @Test
    public void aCollectedTrackIsPickedAfterThePlayerWentOnToOneOutsideTheCollection() {
        TestSupport.login();
        // Opens the list for track 802 directly, without the home screen.
        FmListActivity list = Robolectric.buildActivity(FmListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FmListActivity.class).putExtra("fmId", 802)).setup().get();
        TabLayout tabs = list.findViewById(R.id.fm_tablayout);
        tabs.getTabAt(1).select();
        RecyclerView collected = page(list).findViewById(R.id.moban_rc);
        TestSupport.idleUntil(() -> collected.getAdapter() != null);
        TestSupport.idleFor(100);
        // The broadcast reports 806 as the current track while the list is open, before the
        // collected row is picked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("efucai.net.fm").putExtra("fmId", 806));
        TestSupport.idleFor(100);
        HomeTest.row(collected, 0).performClick();   // 复材新闻一周回顾, the current track before
        // Picking the row must still close the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFmListShowsAllAndCollectedTracksAndPlaysThePickedOne() {
        TestSupport.login();
        AppCompatActivity main = HomeTest.start();
        TextView title = main.findViewById(R.id.fm_title);
        main.findViewById(R.id.fm_icon).performClick();
        TestSupport.idleUntil(player::isMediaPlaying);

        main.findViewById(R.id.rl_fmlist).performClick();
        // The mini player opens the list for a result, and the status extra it passes must be
        // true.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertTrue(request.getBooleanExtra("status", false));
        // The list is built from the captured request, since Robolectric does not start it from
        // the recorded intent.
        FmListActivity list = Robolectric.buildActivity(FmListActivity.class, request).setup().get();
        TabLayout tabs = list.findViewById(R.id.fm_tablayout);
        assertEquals(Arrays.asList("全部", "收藏"), HomeTest.titles(tabs));
        tabs.getTabAt(1).select();
        RecyclerView collected = page(list).findViewById(R.id.moban_rc);
        TestSupport.idleUntil(() -> collected.getAdapter() != null);
        TestSupport.idleFor(100);
        assertTrue(TestSupport.texts(collected).contains("复材新闻一周回顾"));   // tester's collection

        tabs.getTabAt(0).select();
        RecyclerView all = page(list).findViewById(R.id.moban_rc);
        // The all tab is awaited until its six rows are bound, so row 5 is the last track.
        TestSupport.idleUntil(() -> all.getAdapter() != null && HomeTest.rows(all) == 6);
        HomeTest.row(all, 5).performClick();   // the last track
        assertTrue(list.isFinishing());
        // Results are not passed between separately built activities, so the list's result code
        // and intent are handed to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestSupport.idleUntil(() -> title.getText().toString().equals("早间播报：树脂原料行情") && player.isMediaPlaying());

        // 最后一条播完：没有下一条
        TestSupport.idleFor(186000);
        // The 186000 ms idle above runs past the 185000 ms track, so the last track ends; the
        // dialog must then say there is no later one.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("已经是最后一篇了！"));
    }

    @Test
    public void bothFmListsWithoutARecordListShowTheEmptyState() throws Exception {
        TestSupport.login();
        try (AutoCloseable noRecords = TestSupport.answering("{\"status\":0,\"data\":{}}")) {
            // Built without extras, unlike the other list tests; both tabs are answered with a
            // data object that has no record list.
            FmListActivity list = Robolectric.buildActivity(FmListActivity.class).setup().get();
            TabLayout tabs = list.findViewById(R.id.fm_tablayout);
            for (int tab = 0; tab < 2; tab++) {
                tabs.getTabAt(tab).select();
                View page = page(list);
                // Each tab's own page must reach its empty state while the override is still
                // active.
                TestSupport.idleUntil(() -> page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void collectingTheTrackNeedsItLoadedAndALogin() {
        AppCompatActivity main = HomeTest.start();
        View star = main.findViewById(R.id.fm_shouc);
        main.findViewById(R.id.fm_icon).performClick();
        star.performClick();   // 还没加载完
        // Clicking before the track has loaded shows the dialog at once, with no request needed.
        assertTrue(dialogText().contains("播报信息还没加载完成，无法收藏！"));
        TestSupport.idleUntil(player::isMediaPlaying);

        star.performClick();   // 未登录
        // The track is loaded now, so the star is refused for the missing login instead.
        TestSupport.idleUntil(() -> dialogText().contains("您还未登录，请先登录"));

        TestSupport.login();
        star.performClick();
        TestSupport.idleUntil(() -> dialogText().contains("收藏成功!"));
        assertTrue(star.isSelected());
        // collected asks the server, so these checks show that each toggle reached it and not only
        // that the star changed.
        assertEquals(0, collected(806));   // 0: the server holds it
        star.performClick();
        TestSupport.idleUntil(() -> dialogText().contains("已经取消收藏!"));
        assertFalse(star.isSelected());
        // After un-collecting, the server reports 1.
        assertEquals(1, collected(806));
    }

    /** Asks the server through the app's FmModel whether the logged-in user holds the track. */
    private static int collected(int audioId) {
        Integer[] state = new Integer[1];
        FmModel.getAudioCollectionStatus(RuntimeEnvironment.getApplication(), audioId, 4, new FollowCallback() {
            @Override
            public void onResponse(Result<Integer> response, int id) {
                state[0] = response.data;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }
        });
        TestSupport.idleUntil(() -> state[0] != null);
        return state[0];
    }

    @Test
    public void sharingTheTrackAsksTheServerAndHandsItToWeChat() {
        AppCompatActivity main = HomeTest.start();
        main.findViewById(R.id.fm_icon).performClick();
        main.findViewById(R.id.rl_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_hy).performClick();
        assertTrue(dialogText().contains("还没有获取到当前播报的信息，请稍后再试！"));
        TestSupport.idleUntil(player::isMediaPlaying);

        main.findViewById(R.id.rl_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_share_hy).performClick();   // 好友
        // The share sheet closes on the click, before the share request is answered.
        assertFalse(sheet.isShowing());
        // /share gives title and text; the WeChat SDK sends them on to WeChat's own activity
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("晚间播报：展会预告", wx.getStringExtra("_wxobject_title"));
        assertEquals("复材电台", wx.getStringExtra("_wxobject_description"));
        // The scene extra must be 0, matching the 好友 option picked above rather than the moments.
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));   // WXSceneSession
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so the contains checks fail or
        // keep waiting instead of throwing.
        return dialog == null ? "" : TestSupport.texts(dialog.getWindow().getDecorView()).toString();
    }

    private static View page(FmListActivity list) {
        // Idles first so a tab that was just selected has settled; the pages here are top-level
        // fragments of the list activity, not children of another fragment.
        TestSupport.idleFor(300);
        ViewPager pager = list.findViewById(R.id.fm_viewpager);
        List<Fragment> fragments = list.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // The first fragment with the user-visible hint whose view sits directly in
            // fm_viewpager is taken as the page on screen.
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return f.getView();
            }
        }
        throw new AssertionError("no visible fm page");
    }
}
