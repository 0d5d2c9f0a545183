/*
 * Receives callbacks from the push service SDK's PushMessageReceiver. After a successful bind it
 * hands the user id and channel id to MianModel.httpGetDevice. When a notification is clicked it
 * parses the custom content as JSON and opens ArticleActivity for a url under the news prefix,
 * ImageLibraryActivity or VideoLibrayActivity chosen by "TAG" with an "articleId", or MainActivity
 * otherwise. Passthrough messages and arrived notifications are parsed but start nothing, and the
 * tag and unbind callbacks only log their results.
 */
package efc.net.efcspace.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;

import efc.net.efcspace.activity.ArticleActivity;
import efc.net.efcspace.activity.ImageLibraryActivity;
import efc.net.efcspace.activity.MainActivity;
import efc.net.efcspace.activity.VideoLibrayActivity;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * log的标志
     */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtils.log(TAG, responseString);

        // The ids are passed on only when errorCode is 0, the case in which the SDK supplies them
        // non-null; a failed bind is only logged.
        if (errorCode == 0) {
            // 绑定成功
            LogUtils.log(TAG, "绑定成功");
            // The result is only logged: onError logs the exception, and onResponse logs codeMsg
            // when status is 0 and stays silent for any other status.
            MianModel.httpGetDevice(context, userId, channelId, new SendYzmCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                LogUtils.log("e", e.toString());
                }

                @Override
                public void onResponse(Result<String> result, int id) {
                    if (result.status==0){
                        LogUtils.log("TAG", result.codeMsg);
                    }
                }
            });
        }
    }


    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.log("TAG", "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                // org.json's isNull is true both for a missing key and for an explicit JSON null,
                // so getString is reached only when "mykey" holds a value.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // A malformed JSON string is caught and printed here, so bad custom content never
                // throws out of the callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知到达的函数。
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {
        // Uses the same custom-content parsing as onMessage; an arrived notification opens
        // nothing.
        LogUtils.log("TAG", "title="+title);
        LogUtils.log("TAG", "通知到达 onNotificationArrived  title=\"" + title + "\" description=\"" + description
                + "\" customContent=" + customContent);
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContent) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent;
        LogUtils.log(TAG, notifyString);

        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String url = null;
                if (!customJson.isNull("url")) {
                    url = customJson.getString("url");
                    LogUtils.log("url", url);
                    url = url.replace("\\", "");
                    if (!TextUtils.isEmpty(url)&&url.startsWith("https://news.example/")){
                        // An activity started from a receiver's non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, which every start in this method adds.
                        Intent intent1 = new Intent(context.getApplicationContext(), ArticleActivity.class);
                        // The url travels inside a Bundle stored under the "pushBundle" extra, not
                        // as a direct string extra.
                        Bundle b=new Bundle();
                        b.putString("url",url);
                        intent1.putExtra("pushBundle",b);
                        context.getApplicationContext().startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }else{
                        // Any url without the news prefix, including an empty one, falls through
                        // to routing by the "TAG" key.
                        if (!customJson.isNull("TAG")){
                            String tag=customJson.getString("TAG");
                            // getInt throws JSONException when "articleId" is missing or not
                            // numeric. That exception is caught below, so no activity opens at
                            // all, not even MainActivity for an unknown tag. A numeric string such
                            // as "12" is accepted.
                            int articleId=customJson.getInt("articleId");
                            // Tags are compared case-sensitively, so "Image" goes to MainActivity.
                            if(tag.equals("image")){
                                Intent intent1 = new Intent(context.getApplicationContext(), ImageLibraryActivity.class);
                                intent1.putExtra("articleId",articleId);
                                context.getApplicationContext().startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }else if(tag.equals("video")){
                                Intent intent1 = new Intent(context.getApplicationContext(), VideoLibrayActivity.class);
                                intent1.putExtra("articleId",articleId);
                                context.getApplicationContext().startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }else{
                                // An unrecognised tag opens MainActivity with no extras.
                                Intent intent1 = new Intent(context.getApplicationContext(), MainActivity.class);
                                context.getApplicationContext().startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }else{
                            // Without a "TAG" key the articleId is never read, and MainActivity
                            // opens.
                            Intent intent1 = new Intent(context.getApplicationContext(), MainActivity.class);
                            context.getApplicationContext().startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        // onSetTags, onDelTags and onListTags only log what the SDK reports; nothing in the app
        // reacts to tag changes.
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.log(TAG, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.log(TAG, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // Unlike the set and delete callbacks, this log line leaves out requestId.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LogUtils.log(TAG, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        LogUtils.log(TAG, responseString);

        // A successful unbind is only logged; the device registration sent in onBind is not
        // withdrawn here.
        if (errorCode == 0) {
            LogUtils.log(TAG, "解绑成功");

        }
    }

}
