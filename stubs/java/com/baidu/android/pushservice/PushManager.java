/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which the registry does not
 * serve. There is no push service to bind to, so both calls only log; a bind result or a push
 * reaches the app only as a broadcast to its PushMessageReceiver (see that file).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork loginType=" + loginType + ": no push service in this build");
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        Log.i(TAG, "setNoDisturbMode " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }
}
