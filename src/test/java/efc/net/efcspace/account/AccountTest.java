/*
 * Drives the account screens under Robolectric through registration, name and password login,
 * phone and code login, forgotten and changed passwords, logout and a stale session. It checks
 * each step by the latest dialog's text, the user code kept in SharedPreferencesUtils and the next
 * activity the app asks to start. The private helpers at the bottom chain these steps: type and
 * click act on views, requestCode waits for the code countdown, message and dialogText read the
 * newest dialog, and nextStarted or TestSupport.startNext turn a queued start intent into a live
 * activity. Verification codes are read back from the ApiServer with lastCode, so a code request
 * must finish before its code is typed. An empty user code stands for being logged out, and each
 * registering test uses its own phone number and name because the server keeps every account it
 * has created.
 */
package efc.net.efcspace.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import efc.net.efcspace.R;
import efc.net.efcspace.TestSupport;
import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.PhoneLoginActivity;
import efc.net.efcspace.activity.PhoneVerifyActivity;
import efc.net.efcspace.activity.ReSetPassWordActivity;
import efc.net.efcspace.activity.RegisterActivity;
import efc.net.efcspace.activity.ReviseActivity;
import efc.net.efcspace.activity.SetUserInfoActivity;
import efc.net.efcspace.activity.SettingsActivity;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.MatcherUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.server.ApiServer;
import okhttp3.Call;

/** The account jobs (A1-A6) run through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used as the context for the stored user code and, through shadowOf, to see which activities
     * the app asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared server whose lastCode gives the verification code it last issued for a phone, so
     * tests can type the real code.
     */
    private final ApiServer server = TestSupport.server();

    @Test
    public void registerWithPhoneCodeThenNameAndPassword() {
        // A three-digit phone number fails the phone check, so asking for a code shows the format
        // message instead of starting the countdown.
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone, "123");
        click(reg, R.id.tv_get_yzm);
        assertEquals("手机号输入有误\n请使用正确手机号", message());

        // A valid registration ends on MainActivity, whose profile tab then shows the name chosen
        // during registration.
        Activity next = register("13900000011", "注册新人", "pass123");
        assertTrue(next instanceof MainActivity);
        assertEquals("注册新人", mineName(next));
    }

    @Test
    public void loginWithNameAndPasswordShowsTheServersAnswerToAWrongOne() {
        // The wrong password's message comes back from the server, and the stored user code stays
        // empty, so no session was kept.
        assertEquals("用户名或密码错误", login("tester", "wrong99"));
        assertEquals("", SharedPreferencesUtils.getUserCode(app));
        assertEquals("登录成功", login("tester", "abc123"));
        // The next screen is only started after the success message and a short delay, so the
        // clock is advanced one second before startNext.
        TestSupport.idleFor(1000);
        assertEquals("tester", mineName(TestSupport.startNext()));
    }

    @Test
    public void loginWithPhoneAndCode() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_phone);
        Activity phone = TestSupport.startNext();
        assertTrue(phone instanceof PhoneLoginActivity);
        requestCode(phone, R.id.et_pl_phone, "13800000000", R.id.tv_pl_get_yzm);
        // Two digits fail the 4-to-6-digit code rule checked in inputRules, so the commit is
        // refused locally with the code message.
        type(phone, R.id.et_pl_yzm, "12");
        click(phone, R.id.btn_pl_commit);
        assertEquals("验证码输入有误，请输入正确验证码", message());

        // The code the server really issued makes the same commit succeed, asynchronously, hence
        // the wait for the success message.
        type(phone, R.id.et_pl_yzm, server.lastCode("13800000000"));
        click(phone, R.id.btn_pl_commit);
        TestSupport.idleUntil(() -> "登录成功".equals(message()));
        TestSupport.idleFor(1000);
        assertEquals("tester", mineName(TestSupport.startNext()));
    }

    @Test
    public void aRefusalWithoutAMessageSaysTheStepFailed() throws Exception {
        // Both screens are filled with well-formed input first, so the only thing that can fail is
        // the server's reply.
        Activity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(phone, R.id.et_pl_phone, "13800000000");
        type(phone, R.id.et_pl_yzm, "123456");
        Activity verify = Robolectric.buildActivity(PhoneVerifyActivity.class).setup().get();
        type(verify, R.id.et_yz_phone, "13800000000");
        type(verify, R.id.et_yz_yzm, "123456");
        // While this block is open every request is answered with status 1 and no message, so each
        // screen falls back to its own generic failure text; closing it restores normal answers.
        try (AutoCloseable refused = TestSupport.answering("{\"status\":1}")) {
            click(phone, R.id.btn_pl_commit);
            TestSupport.idleUntil(() -> "登录失败，请重试".equals(message()));
            click(verify, R.id.btn_yz_next);
            TestSupport.idleUntil(() -> "验证失败，请重试".equals(message()));
        }
    }

    @Test
    public void forgotPasswordVerifiesThePhoneSetsANewOneAndItLogsIn() {
        // register leaves the new user logged in; clearing the user code makes the login screen
        // and its forgot-password path behave as logged out.
        register("13900000021", "忘记密码", "old123");
        SharedPreferencesUtils.saveUserCode(app, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        Activity verify = TestSupport.startNext();
        assertTrue(verify instanceof PhoneVerifyActivity);
        requestCode(verify, R.id.et_yz_phone, "13900000021", R.id.tv_yz_get_yzm);
        type(verify, R.id.et_yz_yzm, server.lastCode("13900000021"));
        click(verify, R.id.btn_yz_next);
        // The verify step waits for the server before starting the reset screen, so nextStarted
        // polls for the queued intent.
        Activity reset = nextStarted();
        assertTrue(reset instanceof ReSetPassWordActivity);

        type(reset, R.id.et_input_password, "new456");
        reset.findViewById(R.id.et_re_password).requestFocus();
        type(reset, R.id.et_re_password, "new457");
        // The commit button is enabled although the two passwords differ; the mismatch is only
        // caught when committing.
        assertTrue(reset.findViewById(R.id.btn_reset_commit).isEnabled());
        click(reset, R.id.btn_reset_commit);
        assertEquals("两次密码不同，请重新输入", message());
        type(reset, R.id.et_re_password, "new456");
        click(reset, R.id.btn_reset_commit);
        TestSupport.idleUntil(() -> "重置密码成功".equals(message()));
        TestSupport.idleFor(1000);
        assertTrue(TestSupport.startNext() instanceof MainActivity);

        // Logging out locally and trying both passwords shows the server stored the new one:
        // old123 is refused and new456 accepted.
        SharedPreferencesUtils.saveUserCode(app, "");
        assertEquals("用户名或密码错误", login("忘记密码", "old123"));
        assertEquals("登录成功", login("忘记密码", "new456"));
    }

    @Test
    public void changePasswordFromSettings() {
        // register leaves a valid session, so the settings entry opens ReviseActivity directly
        // rather than the login prompt seen in staleSessionLeadsToLoginAndBack.
        register("13900000031", "改密码的", "old123");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.ll_reset_psd);
        Activity revise = nextStarted();
        assertTrue(revise instanceof ReviseActivity);

        type(revise, R.id.et_input_old_password, "old123");
        type(revise, R.id.et_input_password, "new789");
        type(revise, R.id.et_re_password, "new780");
        click(revise, R.id.btn_revise_commit);
        assertEquals("两次新密码不同，请重新输入", message());
        type(revise, R.id.et_re_password, "new789");
        click(revise, R.id.btn_revise_commit);
        TestSupport.idleUntil(() -> "密码修改成功！".equals(message()));
        TestSupport.idleFor(1000);
        // On success the revise screen finishes instead of starting another activity.
        assertTrue(revise.isFinishing());

        SharedPreferencesUtils.saveUserCode(app, "");
        assertEquals("用户名或密码错误", login("改密码的", "old123"));
        assertEquals("登录成功", login("改密码的", "new789"));
    }

    @Test
    public void logoutAsksFirstThenEndsTheSession() {
        // The returned session code is kept so it can be restored after logout to ask the server
        // about it.
        String code = TestSupport.login();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("tester", mineName(main));
        View out = main.findViewById(R.id.tv_login_out);
        out.performClick();
        assertEquals("确定要退出登录吗？", dialogText(R.id.dialog_title));
        // The left button cancels: no logout happens and the logout control stays visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        assertEquals(View.VISIBLE, out.getVisibility());

        out.performClick();
        // The right button confirms; the logout request is asynchronous, so the test waits for its
        // success message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        TestSupport.idleUntil(() -> "退出登录成功！".equals(message()));
        assertEquals("", SharedPreferencesUtils.getUserCode(app));
        // Afterwards the login entry is shown and the logout entry is hidden with INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.INVISIBLE, out.getVisibility());
        // The server no longer knows the old session.
        SharedPreferencesUtils.saveUserCode(app, code);
        // Minus one means no reply yet; a one-element array lets the anonymous callback write a
        // value the lambda below can read.
        final int[] answer = {-1};
        // Asking for the profile with the restored old code shows whether the server still accepts
        // it.
        MineModel.httpGetUserInfo(app, new UserInfoCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Result<UserInfo> response, int id) {
                answer[0] = response.code;
            }
        });
        TestSupport.idleUntil(() -> answer[0] != -1);
        // 2024 is the answer for a session the server does not know, the same code the
        // stale-session test relies on.
        assertEquals(2024, answer[0]);
    }

    /** A stale session (2024) asks to log in, and logging in returns to the screen that asked. */
    @Test
    public void staleSessionLeadsToLoginAndBack() {
        // A code the server never issued, so the first session check answers 2024.
        SharedPreferencesUtils.saveUserCode(app, "stale-code");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.ll_reset_psd);
        // The settings entry checks the session with the server first, so the login prompt appears
        // only after idling.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您还未登录，请先登录", dialogText(R.id.dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // Confirming the prompt stores the asking screen's class name, which login later uses to
        // return there.
        assertEquals(SettingsActivity.class.getName(), SharedPreferencesUtils.getTargeCls(app));
        Activity login = TestSupport.startNext();
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.et_username_login, "tester");
        type(login, R.id.et_password_login, "abc123");
        click(login, R.id.btn_login);
        TestSupport.idleUntil(() -> "登录成功".equals(message()));
        TestSupport.idleFor(1000);
        // After login the app starts the stored class again, with notifyLogin set to true, instead
        // of MainActivity.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("notifyLogin", false));
    }

    @Test
    public void inputRules() {
        // Phone numbers need eleven digits starting with 13 here: a 12 prefix, ten digits and null
        // all fail.
        assertTrue(MatcherUtils.matcherPhoneNum("13800000000"));
        assertFalse(MatcherUtils.matcherPhoneNum("12800000000"));
        assertFalse(MatcherUtils.matcherPhoneNum("1380000000"));
        assertFalse(MatcherUtils.matcherPhoneNum(null));
        // Codes are 4 to 6 digits: 1234 and 123456 pass, while 123, 1234567 and 12a4 fail.
        assertTrue(MatcherUtils.matcherYzm("1234") && MatcherUtils.matcherYzm("123456"));
        assertFalse(MatcherUtils.matcherYzm("123") || MatcherUtils.matcherYzm("1234567") || MatcherUtils.matcherYzm("12a4"));
        // Names may mix Chinese characters, letters, digits and underscores; one character, a
        // space and seventeen characters are refused.
        assertTrue(MatcherUtils.matcherUserName("张三_a1") && MatcherUtils.matcherUserName("ab"));
        assertFalse(MatcherUtils.matcherUserName("a") || MatcherUtils.matcherUserName("a b")
                || MatcherUtils.matcherUserName("abcdefghijklmnopq"));
        // Passwords allow letters, digits and underscores with 6 to 16 characters: abc12 (5),
        // abc-123 and a 17-character one fail.
        assertTrue(MatcherUtils.matcherPassword("abc_12") && MatcherUtils.matcherPassword("abcdefghij123456"));
        assertFalse(MatcherUtils.matcherPassword("abc12") || MatcherUtils.matcherPassword("abc-123")
                || MatcherUtils.matcherPassword("abcdefghij1234567"));
        // matcherSpace removes every whitespace character, including tabs and newlines, and turns
        // null into an empty string.
        assertEquals("abc", MatcherUtils.matcherSpace(" a b\tc\n"));
        assertEquals("", MatcherUtils.matcherSpace(null));
    }

    /** Registers through RegisterActivity and SetUserInfoActivity; returns the screen opened after. */
    private Activity register(String phone, String name, String password) {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView get = requestCode(reg, R.id.et_phone, phone, R.id.tv_get_yzm);
        // One second after the request the countdown label has ticked once and reads 59 seconds.
        TestSupport.idleFor(1000);
        assertEquals("59S后可重发", get.getText().toString());
        type(reg, R.id.et_yzm, server.lastCode(phone));
        click(reg, R.id.btn_register);
        Activity info = nextStarted();
        assertTrue(info instanceof SetUserInfoActivity);
        type(info, R.id.et_username, name);
        // A two-character password keeps the commit button disabled, so the password rule is
        // applied while typing.
        type(info, R.id.et_password, "12");
        assertFalse(info.findViewById(R.id.btn_commit).isEnabled());
        type(info, R.id.et_password, password);
        click(info, R.id.btn_commit);
        TestSupport.idleUntil(() -> "注册成功".equals(message()));
        TestSupport.idleFor(1000);
        // Success shows a message and starts the next screen after a delay, so the clock is
        // advanced before taking it.
        return TestSupport.startNext();
    }

    /** Types the phone, asks for a code and waits until the countdown has disabled the button. */
    private static TextView requestCode(Activity a, int phoneId, String phone, int getId) {
        type(a, phoneId, phone);
        TextView get = a.findViewById(getId);
        get.performClick();
        // The button being disabled shows the request was accepted and the countdown began; it is
        // returned so register can read its label.
        TestSupport.idleUntil(() -> !get.isEnabled());
        return get;
    }

    /** Logs in through LoginActivity and returns the message it shows. */
    private static String login(String name, String password) {
        // Clearing old dialogs keeps message() from returning a dialog left by an earlier step,
        // which would end the wait below at once.
        ShadowDialog.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username_login, name);
        type(login, R.id.et_password_login, password);
        click(login, R.id.btn_login);
        TestSupport.idleUntil(() -> message() != null);
        return message();
    }

    /** Opens the 我的 tab of MainActivity and waits for the profile name. */
    private static String mineName(Activity main) {
        ((BottomNavigationBar) main.findViewById(R.id.navigationbar)).selectTab(3);
        // The profile tab's views may not exist until the tab is shown and filled, so the test
        // waits for the name view to exist and be visible.
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_name) != null
                && main.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        return ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Waits until the app asks to start an activity, then starts it. */
    private static Activity nextStarted() {
        Context app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so startNext can still take it and build the activity.
        TestSupport.idleUntil(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        return TestSupport.startNext();
    }

    private static String message() {
        return dialogText(R.id.dialog_msg);
    }

    /**
     * Returns null when there is no dialog or the dialog lacks that view, which is why callers
     * compare with literal.equals(message()).
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : d.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /**
     * setText still runs the field's text listeners, which is how buttons like btn_commit become
     * enabled or disabled.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
