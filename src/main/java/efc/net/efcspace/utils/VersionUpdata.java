/*
 * Provides the installed version name and a numeric comparison of dotted version strings, and
 * wraps the update steps. The version check is a GET carrying the device key, device type and
 * current version. The download is a plain GET whose file handling belongs to the caller's
 * FileCallBack. The install hands the file to the system package installer through a view intent.
 */
package efc.net.efcspace.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import efc.net.efcspace.application.MyApplication;

/**
 * Version name, version compare, the new version check, the apk download and its install.
 */
public class VersionUpdata {

    /**
     * 检查新版本
     */
    private static final String URL_VERSION = "https://api.service.example/version/check";

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null name and a failed package lookup both give "", which compareVersion ranks
            // below any real version.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 1 when v1 is newer than v2, -1 when older, 0 when equal; an empty version is the oldest.
     */
    public static int compareVersion(String v1, String v2) {
        boolean e1 = v1 == null || v1.trim().isEmpty();
        boolean e2 = v2 == null || v2.trim().isEmpty();
        if (e1 || e2) {
            // For example, ("", "1.0") gives -1, and (null, " ") gives 0 because both count as
            // empty.
            return e1 == e2 ? 0 : (e1 ? -1 : 1);
        }
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
            // "1.10" is newer than "1.9".
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        // Non-digits are dropped before parsing, so "2-beta" reads as 2 and "rc" reads as 0. A run
        // of digits too long for a long makes parseLong throw.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static void checkNewVersion(Context context, Callback callback) {
        // The request is tagged with the context, so OkHttpUtils can cancel it by that tag. The
        // reply goes to the caller's callback.
        OkHttpUtils
                .get()
                .url(URL_VERSION)
                .addParams("appKey", MyApplication.deviceKye)
                .addParams("deviceType", "1")
                .addParams("version", getVersionName(context))
                .tag(context)
                .build()
                .execute(callback);
    }

    public static void downLoadApk(String url, FileCallBack callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // This flag is needed to start an activity from a context that is not an activity, such as
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
