/*
 * Keeps app settings in one private preferences file. Fixed-key string getters and setters, a
 * boolean pair and a JSON-backed string list all reach it through the same helper. Each write uses
 * apply, so the new value is in memory at once and reaches disk in the background. A read right
 * after a save in the same process therefore sees the saved value.
 */
package efc.net.efcspace.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One private preferences file. String getters return "" when nothing is stored.
 */
public class SharedPreferencesUtils {

    /**
     * Every accessor uses this file name. Changing it makes all values stored earlier unreachable,
     * because reads would open a different, empty file.
     */
    private static final String NAME = "efcspace";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The "" default means a string that was never saved cannot be told apart from one saved as
     * empty.
     */
    private static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as false, so an unset flag and a stored false look the same.
     */
    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getUserCode(Context context) {
        return getString(context, "userCode");
    }

    public static void saveUserCode(Context context, String userCode) {
        saveString(context, "userCode", userCode);
    }

    public static String getDeviveId(Context context) {
        return getString(context, "deviceId");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        saveString(context, "deviceId", deviceId);
    }

    public static String getOldVersion(Context context) {
        return getString(context, "oldVersion");
    }

    public static void saveOldVersion(Context context, String version) {
        saveString(context, "oldVersion", version);
    }

    public static String getTargePck(Context context) {
        return getString(context, "targePck");
    }

    public static void saveTargePck(Context context, String pck) {
        saveString(context, "targePck", pck);
    }

    public static String getTargeCls(Context context) {
        return getString(context, "targeCls");
    }

    public static void saveTargeCls(Context context, String cls) {
        saveString(context, "targeCls", cls);
    }

    public static String getMainChannelJsonStr(Context context) {
        return getString(context, "mainChannel");
    }

    public static void saveMainChannelJsonStr(Context context, String json) {
        saveString(context, "mainChannel", json);
    }

    public static String getDiscoverChannelJsonStr(Context context) {
        return getString(context, "discoverChannel");
    }

    public static void saveDiscoverChannelJsonStr(Context context, String json) {
        saveString(context, "discoverChannel", json);
    }

    //保存list，以json存储
    public static void setSharedPreferenceList(Context context, String key, List<String> list) {
        // Gson turns the list into one JSON string under the caller's key. A null list is stored
        // as the text null.
        saveString(context, key, new Gson().toJson(list));
    }

    public static ArrayList<String> getSharedPerferenceList(Context context, String key) {
        String json = getString(context, key);
        // An unset key gives "" and skips parsing. Stored text such as ["a","b"] parses back into
        // an ArrayList of two strings, and the text null parses to a null list.
        ArrayList<String> list = json.isEmpty() ? null
                : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        // Callers never get null: a missing or null list comes back as a new empty list. Text that
        // is not valid JSON still makes Gson throw.
        return list == null ? new ArrayList<String>() : list;
    }
}
