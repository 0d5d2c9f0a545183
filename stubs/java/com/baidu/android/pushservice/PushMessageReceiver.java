/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which the registry does not
 * serve: the receiver the app extends. onReceive hands these broadcasts to the abstract methods:
 *
 * action "com.baidu.android.pushservice.action.RECEIVE", extra "method" (String):
 *   "bind"      -> onBind(ctx, errorCode, appid, userId, channelId, requestId)
 *   "unbind"    -> onUnbind(ctx, errorCode, requestId)
 *   "set_tags"  -> onSetTags(ctx, errorCode, successTags, failTags, requestId)
 *   "del_tags"  -> onDelTags(ctx, errorCode, successTags, failTags, requestId)
 *   "list_tags" -> onListTags(ctx, errorCode, tags, requestId)
 *   extras: "errorCode" (int, default 0), "appid", "userId", "channelId", "requestId" (String),
 *           "successTags", "failTags", "tags" (String ArrayList)
 * action "com.baidu.android.pushservice.action.MESSAGE"
 *   -> onMessage(ctx, extra "message", extra "customContent")
 * action "com.baidu.android.pushservice.action.notification.ARRIVED"
 *   -> onNotificationArrived(ctx, extra "title", extra "description", extra "customContent")
 * action "com.baidu.android.pushservice.action.notification.CLICK"
 *   -> onNotificationClicked(ctx, extra "title", extra "description", extra "customContent")
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    private static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("errorCode", 0);
            String requestId = intent.getStringExtra("requestId");
            if ("bind".equals(method)) {
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), requestId);
            } else if ("unbind".equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if ("set_tags".equals(method)) {
                onSetTags(context, errorCode, intent.getStringArrayListExtra("successTags"),
                        intent.getStringArrayListExtra("failTags"), requestId);
            } else if ("del_tags".equals(method)) {
                onDelTags(context, errorCode, intent.getStringArrayListExtra("successTags"),
                        intent.getStringArrayListExtra("failTags"), requestId);
            } else if ("list_tags".equals(method)) {
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContent"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContent"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);
}
