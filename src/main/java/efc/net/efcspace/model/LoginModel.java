/*
 * Static helpers for password login, verification-code login, logout and password change, sent
 * through OkHttpUtils. Each adds the user code stored in SharedPreferences and the app key. It
 * tags the request with the context and hands the reply to the caller's callback without storing
 * anything.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * Description:验证相关接口
 */
public class LoginModel {
    /**
     * Shared by both login methods; the fields sent select the login kind.
     */
    private static final String URL_LOGIN = "https://api.service.example/login";
    private static final String URL_LOGIN_OUT = "https://api.service.example/logout";
    private static final String  URL_UPDATE_PASSWORD= "https://api.service.example/update/password";

    /**
     * 密码登录
     *
     * @param userName
     * @param pwd
     */
    public static void loginByAccount(Context context, String userName, String pwd, Callback callback) {
        // Posts the user name and password together with the stored user code.
        OkHttpUtils.post()
                .url(URL_LOGIN)
                .addParams("userName", userName)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("password", pwd)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 验证码登录
     *
     * @param phone
     * @param validateCode
     */
    public static void loginByPhone(Context context, String phone, String validateCode, Callback callback) {
        // Same endpoint as loginByAccount, but sends mobile and validateCode in place of the user
        // name and password. Calling tag before the last addParams has the same effect as in the
        // other calls.
        OkHttpUtils.post()
                .url(URL_LOGIN)
                .addParams("mobile", phone)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("validateCode", validateCode)
                .tag(context)
                .addParams("appKey", MyApplication.deviceKye)
                .build()
                .execute(callback);
    }

    /***
     * 退出登录
     * @param context
     * @param callback
     */
    public static void loginOut(Context context, Callback callback) {
        // Logout is a GET request carrying only the user code and the app key.
        OkHttpUtils.get()
                .url(URL_LOGIN_OUT)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 修改密码
     * 设置密码
     *
     * @param oldPassword
     * @param password
     */
    public static void updatePsd(Context context, String oldPassword, String password, Callback callback) {
        // Posts both the old and the new password with the stored user code.
        OkHttpUtils.post()
                .url(URL_UPDATE_PASSWORD)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("oldPassword", oldPassword)
                .addParams("password", password)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
