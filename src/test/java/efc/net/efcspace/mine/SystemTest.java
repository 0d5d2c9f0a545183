/*
 * Tests jobs started by the system rather than by taps: the version check and APK download, push
 * binding and notification clicks, media-button debounce, network-change toasts, the WeChat reply
 * screen and double-back exit. Much of this work finishes on HTTP threads or delayed handlers, so
 * the tests poll with the idle helpers or sleep for real time. Two tests read private state by
 * reflection: the server's device store and MainActivity's isExit flag. Each test runs on its own
 * server, because the version a test sets would otherwise leak into later tests.
 */
package efc.net.efcspace.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.receiver.FmIntentReceiver;
import efc.net.efcspace.wxapi.WXEntryActivity;
import okhttp3.Dispatcher;

/** Jobs the system starts: version check and update, push, network changes, the WeChat callback, exit. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    // Own server: setLatestVersion would otherwise offer the update to every later MainActivity.
    @Rule
    public final TestSupport.OwnServer own = new TestSupport.OwnServer();
    /**
     * The application context shared by every test in the class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The second argument is the forced flag: 0 gives an optional update and 1 a forced one.
        // The notes contain a backslash followed by n, and the check below expects a real line
        // break, so the app turns that pair into a newline.
        own.server.setLatestVersion("1.2.0", 0, "修复若干问题\\n提升速度");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version request returns on a background thread, so the
        // test polls for it.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertEquals("修复若干问题\n提升速度", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The positive button starts the download. The install intent is started only once the
        // file is written.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // consumes the intent, so it must be captured in the same call that tests it.
        TestSupport.idleUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("efcapk.apk", apk.getName());
        assertEquals(main.getExternalFilesDir(null), apk.getParentFile());   // the app's own folder
        // The saved file must hold the whole download body, unchanged.
        assertArrayEquals(new byte[]{'P', 'K', 5, 6}, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void noDialogForTheSameVersionNoCancelWhenForcedAndAFailedDownloadSaysSo() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // No running or queued calls on OkHttp's dispatcher means the version check has returned.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        TestSupport.idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // Idling a little longer lets the main-thread callback that follows the call run before
        // the check.
        TestSupport.idleFor(10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the server's latest is the app's 1.0.0

        // Forced flag 1: the dialog must not be cancellable and must offer no cancel button.
        own.server.setLatestVersion("2.0", 1, "必须更新");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        // The negative button still exists, so the check is that it is not shown, not that it is
        // missing.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        forced.dismiss();
        // (a failed forced download exits the process, so the failure is tried with an optional update)

        own.server.setLatestVersion("2.0", 0, "可选更新");
        Robolectric.buildActivity(MainActivity.class).setup();
        // getLatestAlertDialog still returns the dismissed forced dialog, so the test waits for a
        // different one.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != forced);
        own.server.stop(); // the download cannot reach the server
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed optional download is reported in a toast rather than ending the process.
        TestSupport.idleUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStartBindsPushAndRegistersTheDeviceAndANotificationClickOpensItsTarget() throws Exception {
        // Starting MainActivity binds push and registers the device with the server, both in the
        // background.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reflection is used because the app has no call that reads registered devices back.
        Object store = storeField(own.server, "store");
        Map<String, Map<String, String>> devices = storeField(store, "devices");
        TestSupport.idleUntil(() -> {
            // The map is filled from the server's thread, so the check is made while holding the
            // store's monitor.
            synchronized (store) {
                return devices.containsKey(MyApplication.deviceKye);
            }
        });
        Map<String, String> device = devices.get(MyApplication.deviceKye);
        assertFalse(device.get("baiduId").isEmpty());
        assertFalse(device.get("baiduChannelId").isEmpty());
        // The registered system version is the app's own version, 1.0.0.
        assertEquals("1.0.0", device.get("systemVersion"));

        // A non-empty url in the custom content opens ArticleActivity, with the url inside the
        // "pushBundle" bundle extra.
        Intent article = click("{\"url\":\"https://news.example/a/101.html\"}");
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://news.example/a/101.html", article.getBundleExtra("pushBundle").getString("url"));
        // With an empty url, TAG selects the screen: "image" opens ImageLibraryActivity and
        // "video" opens VideoLibrayActivity, each given articleId as an int extra.
        Intent images = click("{\"url\":\"\",\"TAG\":\"image\",\"articleId\":106}");
        assertEquals(ImageLibraryActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(106, images.getIntExtra("articleId", 0));
        Intent video = click("{\"url\":\"\",\"TAG\":\"video\",\"articleId\":108}");
        assertEquals(VideoLibrayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(108, video.getIntExtra("articleId", 0));
        // This url differs from the article one above and falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), click("{\"url\":\"https://elsewhere.example/\"}").getComponent().getClassName());
        // These intents are started from a broadcast receiver, not an activity, so each one needs
        // FLAG_ACTIVITY_NEW_TASK.
        for (Intent i : new Intent[]{article, images, video}) {
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void aMediaKeyHeldLongerThanTheDebounceActsOnceOnRelease() throws Exception {
        Thread.sleep(400);   // the receiver drops keys within 300 ms of the last one
        // Both events share one down time, t, so they describe a single press that is held.
        long t = SystemClock.uptimeMillis();
        // The press goes down, then up about 410 ms later, past the 300 ms window, so the release
        // is not dropped as too soon.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t, action, KeyEvent.KEYCODE_MEDIA_NEXT, 0)));
            TestSupport.idleFor(10);
            Thread.sleep(400);   // held longer than 300 ms
        }
        // Counts the control broadcasts the receiver sent. Exactly one means the held key acted
        // once, not once on press and again on release.
        int sent = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent += FmIntentReceiver.MEDIA_BUTTON_CONTROLLE.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void aNetworkChangeIsToldInAToast() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case pairs an active network with the toast expected: no network, Wi-Fi, then
        // mobile.
        Object[][] cases = {
                {null, "当前网络不可用"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED), "当前使用WIFI网络"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED), "当前使用4G/3G网络"},
        };
        for (Object[] c : cases) {
            // The active network is set before each broadcast because the receiver reads it when
            // the broadcast arrives.
            shadowOf(cm).setActiveNetworkInfo((NetworkInfo) c[0]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
            TestSupport.idleFor(10);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The mobile case runs last, so the static network state must show mobile and connected.
        assertEquals(ConnectivityManager.TYPE_MOBILE, MyApplication.NetType);
        assertTrue(MyApplication.isConnected);
    }

    @Test
    public void theWeChatCallbackScreenClosesASecondAfterTheReply() {
        // WeChat's reply, sent the way the SDK sends between apps, from a context that is WeChat.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                // The reply must appear to come from WeChat's own package, as seen by the SDK's
                // send.
                return "com.tencent.mm";
            }
        };
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // An errCode of 0 is a successful share.
        resp.errCode = 0;
        resp.transaction = "webPage1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The content carries the app's WeChat id, in the form the SDK uses for a send-response.
        args.content = "weixin://sendresp?appid=" + MyApplication.APP_ID;
        args.bundle = new Bundle();
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        MMessageActV2.send(wechat, args);
        // MMessageActV2.send starts an activity, which Robolectric records. That recorded intent
        // is what WXEntryActivity is built from.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // Still open after 900 ms but finishing after 1100 ms, so the close is timed between the
        // two, at about one second.
        TestSupport.idleFor(900);
        assertFalse(entry.isFinishing());
        TestSupport.idleFor(200);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void backOnceAsksForASecondBackAndTheQuestionExpiresAfterTwoSeconds() throws Exception {
        // A second back within 2 s calls System.exit, so only the first back and the expiry are tried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back shows a toast and sets isExit, which arms the second back.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // The app clears its flag on a plain thread after a real 2 s; wait for that before the next back.
        Field asked = MainActivity.class.getDeclaredField("isExit");
        asked.setAccessible(true);
        // Polling is capped at 5 s, more than the 2 s reset, so a flag that never clears fails the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        // Real sleeps are needed because the flag is cleared on a plain thread, which
        // Robolectric's idle does not advance.
        while (asked.getBoolean(main) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(asked.getBoolean(main));
        // Once the flag has expired, back counts as a first press again: a second toast and no
        // finish.
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    /**
     * Sends a Baidu push notification-click broadcast with the given custom-content JSON and
     * returns the activity it started. The result is null if nothing was started.
     */
    private Intent click(String customContent) {
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
                .putExtra("title", "推送").putExtra("description", "点开看看").putExtra("customContent", customContent));
        // Idling lets the receiver run before the started activity is read.
        TestSupport.idleFor(10);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A field of the server or its store (the app has no call that reads devices back). */
    @SuppressWarnings("unchecked")
    private static <T> T storeField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the owner's own class, so an inherited
        // field is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T fails where the caller uses the value, not here.
        return (T) f.get(owner);
    }
}
