package efc.net.efcspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.CropActivity;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.fragment.MineFragemt;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.server.ApiServer;
import okhttp3.Call;

/** The "我的" tab and the screens it opens, each test against a freshly seeded server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Own server: these jobs change the seed user's data (avatar, follows, posts).
        server = new ApiServer(0).start();
        System.setProperty("efc.api", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loggedOutTabSendsEveryGatedEntryToLoginAndLoggedInShowsProfileAndCounts() {
        MainActivity main = openMineTab();
        View v = mine(main).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_login).getVisibility());
        int[] gated = {R.id.mine_head_icon, R.id.rl_fabiao, R.id.rl_shoucang, R.id.rl_guanzhu, R.id.rl_fans,
                R.id.ll_caogaoxiang, R.id.ll_pl, R.id.ll_dz};
        for (int id : gated) {
            v.findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        assertEquals(MainActivity.class.getName(), SharedPreferencesUtils.getTargeCls(app));

        login();
        View profile = mine(openMineTab()).getView();
        TestSupport.idleUntil(() -> profile.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        List<String> shown = TestSupport.texts(profile);
        // seed: tester (工程师, 碳纤维), 1 post, 4 collections, follows 1, 2 fans, 1 new like, 1 draft
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("tester", "工程师", "碳纤维",
                "发表1", "收藏4", "关注1", "粉丝2")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_login_out).getVisibility());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        login();
        MainActivity main = openMineTab();
        MineFragemt mine = mine(main);
        TestSupport.idleUntil(() -> mine.getView().findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        mine.getView().findViewById(R.id.mine_head_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.choosePhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery hands back a small picture.
        File png = new File(app.getExternalCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ShadowActivity.IntentForResult cropStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(main).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != sheet
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传头像成功!"));
        UserInfo info = userInfo();
        assertTrue(info.headImg, info.headImg.startsWith(server.getBaseUrl() + "/files/u"));
    }

    // ---- helpers

    private MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(3);
        TestSupport.idleFor(300);
        return main;
    }

    private static MineFragemt mine(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragemt) {
                return (MineFragemt) f;
            }
        }
        return null;
    }

    /** Logs tester in through LoginModel on this test's server (TestSupport.login uses the shared one). */
    private void login() {
        final String[] code = new String[1];
        LoginModel.loginByAccount(app, "tester", "abc123", new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                code[0] = response.data;
                SharedPreferencesUtils.saveUserCode(app, response.data);
            }
        });
        TestSupport.idleUntil(() -> code[0] != null);
    }

    private UserInfo userInfo() {
        final UserInfo[] out = new UserInfo[1];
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
