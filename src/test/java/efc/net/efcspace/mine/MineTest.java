/*
 * Covers the "我的" tab of MainActivity and the screens it opens, against a server of its own,
 * because these tests change the seed user's data. The tests check login gating, profile counts,
 * the avatar pick, crop and upload, post deletion, collections, fans and follows, comments, the
 * likes badge, settings, feedback, the about page and sharing. The field main holds the
 * MainActivity last built, so open() taps entries on that tab, and reply() records each model
 * call's data in replies so a test can wait on its size. userInfo() reads the profile back from
 * the server to confirm what a screen wrote.
 */
package efc.net.efcspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.CropActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.fragment.MineFragemt;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.server.ApiServer;
import okhttp3.Call;
import okhttp3.Dispatcher;

/** The "我的" tab and the screens it opens, each test against a freshly seeded server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    // Own server: these jobs change the seed user's data (avatar, follows, posts).
    @Rule
    public final TestSupport.OwnServer own = new TestSupport.OwnServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loggedOutTabSendsEveryGatedEntryToLoginAndLoggedInShowsProfileAndCounts() {
        // The assignment inside the call sets main, which later shadowOf(main) checks rely on.
        View v = mine(main = openMineTab()).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_login).getVisibility());
        int[] gated = {R.id.mine_head_icon, R.id.rl_fabiao, R.id.rl_shoucang, R.id.rl_guanzhu, R.id.rl_fans,
                R.id.ll_caogaoxiang, R.id.ll_pl, R.id.ll_dz};
        // Each tap's intent is consumed on its own, so every gated entry must start LoginActivity.
        for (int id : gated) {
            v.findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        // After these taps, MainActivity is the class stored as the target in shared preferences.
        assertEquals(MainActivity.class.getName(), SharedPreferencesUtils.getTargeCls(app));

        TestSupport.login();
        View profile = loggedInMine();
        // seed: tester (工程师, 碳纤维), 1 post, 4 collections, follows 1, 2 fans
        List<String> shown = TestSupport.texts(profile);
        // The whole list of texts is the failure message, which shows what was on screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("tester", "工程师", "碳纤维", "发表1", "收藏4", "关注1", "粉丝2")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_login_out).getVisibility());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        TestSupport.login();
        loggedInMine().findViewById(R.id.mine_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        // Choosing a photo starts a pick intent for a result, handled by main.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery hands back a small picture.
        File png = new File(app.getExternalCacheDir(), "picked.png");
        // A 60×40 red picture is written as a PNG to the external cache, and its file URI is
        // handed back as the gallery's answer.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Receiving the picture makes the app start CropActivity for a result.
        ShadowActivity.IntentForResult cropStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // a crop that can't be written hands back nothing
        File blocked = new File(Environment.getExternalStorageDirectory(), "userHead.jpg");
        // A directory created at the crop's output path keeps the crop from writing its file.
        assertTrue(blocked.mkdirs());
        Activity failed = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        failed.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        // Removing the directory lets the second crop write its file.
        assertTrue(blocked.delete());
        Activity crop = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        // The crop's result code and intent are handed to main as if CropActivity had returned.
        shadowOf(main).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        TestSupport.idleUntil(() -> dialogTexts().contains("上传头像成功!"));
        String head = userInfo().headImg; // the cropped userHead.jpg, now served by the server
        // The stored head image URL lies under the server's files path and ends in .jpg.
        assertTrue(head, head.startsWith(own.server.getBaseUrl() + "/files/u") && head.endsWith(".jpg"));
    }

    @Test
    public void myPostIsDeletedByLongPressAndADeletedElsewhereRowShowsTheServerMessage() {
        TestSupport.login();
        java.util.Map<String, String> post = new java.util.HashMap<>();
        post.put("userCode", SharedPreferencesUtils.getUserCode(app));
        post.put("title", "真空导入第二次");
        post.put("articleConent", "<p>比第一次顺利</p>");
        // Publishing through the model adds a second post for tester; the reply recorded in
        // replies signals that it is done.
        EditorModel.publishArticle(app, post, reply());
        TestSupport.idleUntil(() -> replies.size() == 1);

        Activity page = open(R.id.rl_fabiao);
        TextView title = page.findViewById(R.id.publish_title);
        RecyclerView list = page.findViewById(R.id.rc_publish);
        // Seed post plus the new one gives two.
        TestSupport.idleUntil(() -> "发表(2)".equals(title.getText().toString()));
        assertTrue(rows(list).containsAll(Arrays.asList("真空导入第二次", "第一次做真空导入")));

        // Row 0 is the new post, since the seed post is the row left first after the deletion.
        row(list, 0).performLongClick();
        assertTrue(dialogTexts().containsAll(Arrays.asList("确定要删除这篇文章吗？", "删除后无法找回")));
        // In this dialog the left button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        TestSupport.idleUntil(() -> "发表(1)".equals(title.getText().toString()));
        assertEquals(Arrays.asList("第一次做真空导入"), rows(list).subList(0, 1));
        // The server's publish count agrees with the title.
        assertEquals(1, userInfo().publish);

        // The remaining post goes away on another device before this one confirms.
        EditorModel.deleteArticle(app, 505, reply());
        TestSupport.idleUntil(() -> replies.size() == 2);
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        TestSupport.idleUntil(() -> dialogTexts().contains("文章不存在或已删除！"));
        // A delete refused by the server leaves the title count unchanged.
        assertEquals("发表(1)", title.getText().toString());
    }

    @Test
    public void collectionsShowNewsProductsLiteratureAndExpertsInFourTabs() {
        TestSupport.login();
        MineModel.httpGetFollow(app, 4, reply()); // follows the expert 王建国
        TestSupport.idleUntil(() -> replies.size() == 1);
        Activity page = open(R.id.rl_shoucang);
        // The title reads 4 from the profile count, before any tab loads.
        assertEquals("收藏(4)", ((TextView) page.findViewById(R.id.collection_title)).getText().toString());
        ViewPager pager = page.findViewById(R.id.vp_collection);
        // One known title for each tab, in the pager's order.
        String[] expected = {"复合材料展会图集", "高性能环氧树脂 E-51", "手糊成型常见缺陷分析", "王建国"};
        for (int i = 0; i < expected.length; i++) {
            pager.setCurrentItem(i);
            // The fragment for the tab needs time to create its view before getView() is called.
            TestSupport.idleFor(300);
            RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.moban_rc);
            String want = expected[i];
            TestSupport.idleUntil(() -> rows(list).contains(want));
        }
    }

    @Test
    public void aFanIsFollowedBackAndThenListedInFollows() {
        TestSupport.login();
        Activity fans = open(R.id.rl_fans);
        TextView title = fans.findViewById(R.id.follow_title);
        RecyclerView list = fans.findViewById(R.id.rc_follow);
        TestSupport.idleUntil(() -> "粉丝(2)".equals(title.getText().toString()));
        assertTrue(rows(list).containsAll(Arrays.asList("碳纤维老张", "王建国")));
        // Row 0 is a fan not yet followed back; the tap follows that fan.
        row(list, 0).findViewById(R.id.follow_iv).performClick();
        TestSupport.idleUntil(() -> dialogTexts().contains("关注成功!"));
        assertFalse(row(list, 0).findViewById(R.id.follow_iv).isEnabled());

        Activity follows = open(R.id.rl_guanzhu);
        TextView title2 = follows.findViewById(R.id.follow_title);
        // The seed follow plus the fan just followed back gives two.
        TestSupport.idleUntil(() -> "关注(2)".equals(title2.getText().toString()));
        assertTrue(rows(follows.findViewById(R.id.rc_follow)).containsAll(Arrays.asList("碳纤维老张", "复材小编")));
    }

    @Test
    public void myCommentsAndTheCommentsOnMyPostsAreListedByArticleKind() {
        TestSupport.login();
        Activity page = open(R.id.ll_pl);
        // The comment page has exactly these three kind tabs.
        assertEquals(Arrays.asList("资讯", "企业", "文献"), TestSupport.texts(page.findViewById(R.id.xtablayot_mycomment)));
        RecyclerView list = ((FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.vp_mycomment)).getAdapter())
                .getItem(0).getView().findViewById(R.id.moban_rc);
        TestSupport.idleUntil(() -> rows(list).containsAll(Arrays.asList("期待国产大飞机更多应用", "导流网铺得不错")));
    }

    @Test
    public void likesReceivedAreListedAndTheBadgeIsCleared() {
        TestSupport.login();
        View mine = loggedInMine();
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_dianzan)).getText().toString());
        Activity page = open(R.id.ll_dz);
        // The badge reads 0 as soon as the page opens, before its list loads.
        assertEquals("0", ((TextView) mine.findViewById(R.id.tv_dianzan)).getText().toString());
        RecyclerView list = page.findViewById(R.id.rc_thumb);
        TestSupport.idleUntil(() -> rows(list).containsAll(Arrays.asList("碳纤维老张", "第一次做真空导入")));
        // The server's unread-like count is cleared as well.
        assertEquals(0, userInfo().newThumbUp);
    }

    @Test
    public void aProfileRefreshAnsweredWithoutDataKeepsTheLastProfileForTheLikesPage() throws Exception {
        TestSupport.login();
        loggedInMine();
        BottomNavigationBar bar = main.findViewById(R.id.navigationbar);
        // The refresh below gets a success without data.
        try (AutoCloseable noData = TestSupport.answering("{\"status\":0}")) {
            bar.selectTab(0);
            TestSupport.idleFor(300);
            // Showing the tab again asks for the profile.
            bar.selectTab(3);   // shown again: the profile is asked for
            Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            // Waiting until the OkHttp dispatcher has no running or queued calls makes sure the
            // reply without data has come back while the override is still in place.
            TestSupport.idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            // A short idle lets the callback posted by that reply run.
            TestSupport.idleFor(10);
        }
        // The likes page still gets the name from the profile loaded before the empty reply.
        assertEquals("tester", open(R.id.ll_dz).getIntent().getStringExtra("name"));
    }

    @Test
    public void settingsAskBeforeTurningTheWifiTipOffAndClearTheImageCache() throws Exception {
        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "cached.0"))) {
            // One MiB of data in this cache directory makes the page show "1.0M".
            out.write(new byte[1024 * 1024]);
        }
        Activity page = open(R.id.settings);
        Switch tip = page.findViewById(R.id.wifi_switch);
        TextView state = page.findViewById(R.id.wifi_state);
        assertEquals("1.0M", ((TextView) page.findViewById(R.id.tv_cachesize)).getText().toString());

        tip.performClick();
        // The first tap turns the tip on without asking.
        assertEquals("开", state.getText().toString());
        tip.performClick();
        assertTrue(dialogTexts().containsAll(Arrays.asList("温馨提示", "关闭后，在非WiFi网络下播放视频将不再提示，是否继续关闭？")));
        // The left button refuses, so the switch stays on and the preference stays true.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick(); // 否
        assertTrue(tip.isChecked());
        assertTrue(SharedPreferencesUtils.getBoolean(app, "isWiFiTips"));
        tip.performClick();
        // The right button confirms, which turns the tip off both on screen and in preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick(); // 是
        assertEquals("关", state.getText().toString());
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isWiFiTips"));

        page.findViewById(R.id.ll_qchc).performClick();
        // Clearing finishes through delayed work, so the clock has to be moved forward as well.
        idleClockUntil(() -> dialogTexts().contains("缓存已清除"));
        assertEquals("0.0M", ((TextView) page.findViewById(R.id.tv_cachesize)).getText().toString());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSavedOtherwiseAndAboutOpensTheAboutPage() throws Exception {
        Activity page = open(R.id.ll_fk);
        page.findViewById(R.id.btn_couple_commit).performClick();
        // An empty submission is refused with a dialog and sends nothing.
        assertTrue(dialogTexts().contains("请输入反馈意见，再提交！"));
        ((EditText) page.findViewById(R.id.et_couple)).setText("希望增加夜间模式");
        page.findViewById(R.id.btn_couple_commit).performClick();
        TestSupport.idleUntil(() -> dialogTexts().contains("提交成功！"));
        // The page closes itself about a second after the success dialog.
        TestSupport.idleFor(1000);
        assertTrue(page.isFinishing());
        List<String[]> saved = storeField("feedback");
        // The last entry saved on the server carries the platform and the typed text among its
        // first three fields.
        assertEquals(Arrays.asList("", "android", "希望增加夜间模式"), Arrays.asList(saved.get(saved.size() - 1)).subList(0, 3));

        mine(main).getView().findViewById(R.id.ll_gy).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), about.getComponent().getClassName());
        // The about entry opens ArticleActivity with a fixed page URL.
        assertEquals("https://app.example/user/aboutus.html?articleId=976", about.getStringExtra("url"));
        String aboutPage = shadowOf((WebView) Robolectric.buildActivity(ArticleActivity.class, about).setup().get()
                .findViewById(R.id.web_article)).getLastLoadedUrl();
        // ArticleActivity loads a URL into its WebView, and the page fetched from that URL carries
        // the about heading.
        assertTrue(TestSupport.fetch(aboutPage).contains("<h1>关于我们</h1>"));
    }

    @Test
    public void theAppIsSharedToWeChatWithTheRegisteredAppId() {
        // A stand-in WeChat app, so that the SDK sends its request (an activity start) instead of giving up.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        // Registering the package makes the package manager report the app as installed.
        shadowOf(app.getPackageManager()).installPackage(wx);
        View mine = mine(main = openMineTab()).getView();
        // Each pair holds a share-sheet entry and the scene that entry must request.
        int[][] sheetScenes = {{R.id.ll_share_pyq, SendMessageToWX.Req.WXSceneTimeline}, {R.id.ll_share_hy, SendMessageToWX.Req.WXSceneSession}};
        for (int[] pick : sheetScenes) {
            mine.findViewById(R.id.ll_fx).performClick();
            ShadowDialog.getLatestDialog().findViewById(pick[0]).performClick();
            Intent[] sent = new Intent[1];
            // The start happens later, so the check polls, and the assignment inside the lambda
            // keeps the intent it finds.
            TestSupport.idleUntil(() -> (sent[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
            // The request names the app id that the application registered.
            assertEquals("weixin://sendreq?appid=" + MyApplication.APP_ID, sent[0].getStringExtra("_mmessage_content"));
            assertEquals(pick[1], sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("复合材料资讯客户端", sent[0].getStringExtra("_wxobject_title"));
            // The shared link is the server's /page address.
            assertEquals(own.server.getBaseUrl() + "/page", sent[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        }
    }

    // ---- helpers

    private MainActivity main;
    /**
     * Filled by reply() callbacks, one entry per successful model call.
     */
    private final List<Object> replies = new ArrayList<>();

    /** Opens the tab of a logged-in user and waits for the profile. */
    private View loggedInMine() {
        View v = mine(main = openMineTab()).getView();
        // tv_name becomes visible only once the profile has loaded.
        TestSupport.idleUntil(() -> v.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        return v;
    }

    /** Taps an entry of the tab (opening the tab first if needed) and starts the screen it asks for. */
    private Activity open(int entry) {
        // The existing tab is reused when main is set; otherwise a logged-out user (no stored user
        // code) gets a plain tab, and a logged-in one waits for the profile.
        View v = main != null ? mine(main).getView()
                : SharedPreferencesUtils.getUserCode(app).isEmpty() ? mine(main = openMineTab()).getView() : loggedInMine();
        v.findViewById(entry).performClick();
        Activity next = TestSupport.startNext();
        // Fails if the tap started no screen.
        assertNotNull(next);
        return next;
    }

    private SendYzmCallback reply() {
        return new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any network error fails the test.
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                // A nonzero status fails the test with the server's message; otherwise the data is
                // recorded.
                assertEquals(response.codeMsg, 0, response.status);
                replies.add(response.data);
            }
        };
    }

    private static List<String> rows(RecyclerView list) {
        // Lays the list out at 480 px wide, narrower than the Views helpers, before collecting its
        // texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return TestSupport.texts(list);
    }

    private static View row(RecyclerView list, int i) {
        rows(list);
        // rows() lays the list out first, so that the holder exists for a row inside the 4000 px
        // height.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A new empty list when no dialog has been shown yet.
        return d == null ? new ArrayList<>() : TestSupport.texts(d.getWindow().getDecorView());
    }

    /** Like TestSupport.idleUntil, but also moves the clock for work posted with a delay. */
    private static void idleClockUntil(Callable<Boolean> condition) throws Exception {
        // A fixed 15-second budget in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms, then sleeps 20 ms in real time so that
            // background threads can progress.
            TestSupport.idleFor(100);
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T storeField(String name) throws Exception {
        // Reflection reaches ApiServer's private store, then the named field within it.
        Field f = ApiServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(own.server);
        Field g = store.getClass().getDeclaredField(name);
        g.setAccessible(true);
        // The result is cast to whatever type the caller expects, without a check.
        return (T) g.get(store);
    }

    private MainActivity openMineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) activity.findViewById(R.id.navigationbar)).selectTab(3);
        TestSupport.idleFor(300);
        return activity;
    }

    private static MineFragemt mine(AppCompatActivity activity) {
        // Returns the first MineFragemt held by the fragment manager, or null when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragemt) {
                return (MineFragemt) f;
            }
        }
        return null;
    }

    private UserInfo userInfo() {
        final UserInfo[] out = new UserInfo[1];
        // Asks the server for the logged-in user's profile and waits until the reply has set
        // out[0].
        MineModel.httpGetUserInfo(app, new UserInfoCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<UserInfo> response, int id) {
                out[0] = response.data;
            }
        });
        TestSupport.idleUntil(() -> out[0] != null);
        return out[0];
    }
}
