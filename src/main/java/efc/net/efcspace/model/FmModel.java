/*
 * Static helpers for the audio list, the next audio item, the audio favourites list and an
 * article's favourite status, sent as GET requests through OkHttpUtils. Each adds the stored user
 * code and the app key, tags the request with the context, and passes the reply to the caller's
 * callback.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * Description:音频相关接口
 */
public class FmModel {
    private static final String PAGE_AUDIO = "https://api.service.example/article/page/audio";
    private static final String NEXT_AUDIO = "https://api.service.example/article/page/audio/next";
    /**
     * Endpoint for whether an article is a favourite.
     */
    private static final String URL_IS_COLLECTION = "https://api.service.example/center/isCollection";
    private static final String PAGE_AUDIO_COLLECTION = "https://api.service.example/article/page/audio/collection";

    /***
     * 音频收藏状态
     * @param context
     * @param callback
     */
    public static void getAudioCollectionStatus(Context context, int id, int type, Callback callback) {
        // The type value is passed through as a string, for example 2 becomes "2".
        OkHttpUtils.get()
                .url(URL_IS_COLLECTION)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("type", String.valueOf(type))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }


    /**
     * 音频列表
     *
     * @param context
     * @param callback
     */
    public static void getAudioPage(Context context, int pageNum, int pageSize, Callback callback) {
        // Sends deviceType "1" with the caller's page number and size.
        OkHttpUtils.get()
                .url(PAGE_AUDIO)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("deviceType", "1")
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 下一首音频
     *
     * @param context
     * @param callback
     */
    public static void getAudioNext(Context context, int id, Callback callback) {
        // Only the current item's id is sent; the next item is chosen by the server's reply.
        OkHttpUtils.get()
                .url(NEXT_AUDIO)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("id", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 音频列表
     *
     * @param context
     * @param callback
     */
    public static void getAudioPageCollection(Context context, int pageNum, int pageSize, Callback callback) {
        // Same parameters as getAudioPage, but to the favourites list endpoint.
        OkHttpUtils.get()
                .url(PAGE_AUDIO_COLLECTION)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("deviceType", "1")
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
