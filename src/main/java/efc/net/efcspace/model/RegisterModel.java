/*
 * Static request helpers for account flows: sending an SMS code, checking it for registration or
 * for a password reset, registering, setting a new password and checking whether a user name is
 * taken. Each call builds one OkHttpUtils request, tags it with the caller's Context and passes
 * the response to the caller's Callback. The class holds no state, so callers must keep the order
 * between sending a code, checking it and registering. Most calls send the stored userCode; only
 * the password reset takes userCode as an argument.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * Only static constants and methods, so it is used without an instance.
 */
public class RegisterModel {

    /**
     * 注册类api接口
     *
     */

    /**
     * 注册
     */
    private static final String URL_REGISTER = "https://api.service.example/register";
    /**
     * 用户名重复性检查
     */
    private static final String URL_USERNAME_DETAIL = "https://api.service.example/check/username";
    /**
     * 发送验证码
     */
    private static final String URL_SEND_YZM = "https://api.service.example/mobile/send";
    /**
     * 验证码接口
     */
    private static final String URL_VALIATE = "https://api.service.example/validate";
    /**
     * 密码校验
     */
    private static final String URL_RESET_VALIATE = "https://api.service.example/reset/validate";
    /**
     * 密码重置
     */
    private static final String URL_RESET_PASSWORD = "https://api.service.example/reset/password";




    /**
     * 请求验证码
     */
    public static void httpRequeseYzm(Context context, String phoneNumber, int mode, Callback callback) {
        // A GET, with phoneNumber sent as mobile and mode converted with String.valueOf.
        OkHttpUtils
                .get()
                .url(URL_SEND_YZM)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("mobile", phoneNumber)
                .addParams("mode", String.valueOf(mode))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 验证验证码,发请 true or  false
     */
    public static void httpPostYzm(Context context, String phoneNumber, String testCode, Callback callback) {
        // POST form with phoneNumber as mobile and testCode as validateCode.
        OkHttpUtils
                .post()
                .url(URL_VALIATE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("mobile", phoneNumber)
                .addParams("validateCode", testCode)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }


    /**
     * 忘记密码之验证验证码,发请 true or  false
     */

    public static void httpPostConfrimYzm(Context context, String phoneNumber, String testCode, Callback callback) {
        // Same parameters as httpPostYzm, but sent to the reset-validate URL.
        OkHttpUtils
                .post()
                .url(URL_RESET_VALIATE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("mobile", phoneNumber)
                .addParams("validateCode", testCode)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    /**
     * 注册
     */
    public static void httpPostRegister(Context context, String phoneNumber, String username, String password, Callback callback) {
        // source is fixed at "2". The user name, password and phone number are sent exactly as
        // passed, under userName, password and mobile.
        OkHttpUtils
                .post()
                .url(URL_REGISTER)
                .addParams("userName", username)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("password", password)
                .addParams("mobile", phoneNumber)
                .addParams("source", "2")
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 确认密码接口
     */
    public static void httpPostConfirmPassWord(Context context,String userCode, String phoneNumber, String password, String againPassword, Callback callback) {
        // userCode comes from the argument rather than SharedPreferencesUtils. Both password and
        // againPassword are sent as given, so any check that they match is not done here.
        OkHttpUtils
                .post()
                .url(URL_RESET_PASSWORD)
                .addParams("userCode", userCode)
                .addParams("mobile", phoneNumber)
                .addParams("password", password)
                .addParams("confirmPassword", againPassword)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }


    /**
     * 验证用户名重复性检查
     */
    public static void httpGetNameDetail(Context context, String userame, Callback callback) {
        // A GET that sends the name under userName; the userame argument is passed through
        // unchanged.
        OkHttpUtils
                .get()
                .url(URL_USERNAME_DETAIL)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("userName", userame)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

}
