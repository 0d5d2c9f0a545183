/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which the registry does not
 * serve. There is no push server here. startWork answers as the push service does once it has
 * bound: it sends the calling app's own receiver the "bind" broadcast (errorCode 0, the api key as
 * appid, and a userId and channelId made once on this install and kept in its preferences; see
 * PushMessageReceiver). setNoDisturbMode only logs.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork loginType=" + loginType);
        SharedPreferences ids = context.getSharedPreferences("pushservice_stand_in", Context.MODE_PRIVATE);
        if (!ids.contains("userId")) {
            ids.edit().putString("userId", UUID.randomUUID().toString().replace("-", ""))
                    .putString("channelId", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())))
                    .apply();
        }
        context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("method", "bind").putExtra("errorCode", 0).putExtra("appid", apiKey)
                .putExtra("userId", ids.getString("userId", null))
                .putExtra("channelId", ids.getString("channelId", null)));
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        Log.i(TAG, "setNoDisturbMode " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }
}
