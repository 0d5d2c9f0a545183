/*
 * Static regex checks for phone, SMS code, password and user-name input, plus whitespace stripping
 * and dp-to-pixel conversion.
 */
package efc.net.efcspace.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 输入校验和尺寸换算。All checks are null-safe and return false for null.
 */
public class MatcherUtils {

    //手机号：1开头的11位数字
    private static final String PHONE = "^1[3-9]\\d{9}$";
    //短信验证码：4到6位数字
    private static final String YZM = "^\\d{4,6}$";
    //密码：6到16位字母、数字或下划线
    private static final String PASSWORD = "^\\w{6,16}$";
    //用户名：2到16位汉字、字母、数字或下划线
    private static final String USER_NAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$";

    private static boolean matches(String regex, String input) {
        // Pattern.matches must match the whole input, so partial matches fail. A null input is
        // rejected before any matching.
        return input != null && Pattern.matches(regex, input);
    }

    public static boolean matcherPhoneNum(String phone) {
        return matches(PHONE, phone);
    }

    public static boolean matcherYzm(String yzm) {
        return matches(YZM, yzm);
    }

    public static boolean matcherPassword(String password) {
        return matches(PASSWORD, password);
    }

    public static boolean matcherUserName(String userName) {
        return matches(USER_NAME, userName);
    }

    /**
     * 去掉所有空白字符，null 返回 ""
     */
    public static String matcherSpace(String str) {
        if (str == null) {
            return "";
        }
        // \s removes spaces, tabs and line breaks anywhere, so "a b\tc" becomes "abc".
        return str.replaceAll("\\s", "");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. 10dp at density 1.5 gives
        // 15.5, which casts to 15, and 3dp at 2.75 gives 8.75, which casts to 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
