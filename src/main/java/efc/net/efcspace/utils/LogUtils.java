/*
 * Logs at error level only when not a release build; a null msg is printed as "null".
 */
package efc.net.efcspace.utils;

import android.util.Log;

import efc.net.efcspace.application.MyApplication;

/**
 * Logs only while MyApplication.IsRelease is false.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        if (!MyApplication.IsRelease) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
