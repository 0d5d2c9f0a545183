/*
 * Static helpers for deleting articles and drafts, saving and listing drafts, publishing, and
 * loading one draft for editing, all through OkHttpUtils. The fixed-argument calls add the stored
 * user code themselves. The map-based calls send only the map plus the app key, so the caller must
 * put the user code and every other field into the map. Every request is tagged with the context
 * and answers through the caller's callback.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

import java.util.Map;

/**
 * Description:个人中心相关接口
 * 二级页面相关接口--视频图库草稿
 */
public class EditorModel {
    /**
     * Endpoint used to delete a published video or image article.
     */
    private static final String URL_ARTICLE_DEL = "https://api.service.example/center/article/del";
    private static final String URL_SAVE_DRAFT = "https://api.service.example/center/draft/save";
    private static final String URL_DRAFT_DEL = "https://api.service.example/center/draft/del";
    /**
     * Endpoint for the paged draft list.
     */
    private static final String URL_PAGE_DRAFT = "https://api.service.example/center/draft/page";
    private static final String URL_ARTICLE_SAVE = "https://api.service.example/center/article/save";
    /**
     * Endpoint for one draft's details, used to refill the editor.
     */
    private static final String URL_GET_ARTICLE = "https://api.service.example/center/draft/view";

    /**
     * 删除视频图库
     */
    public static void deleteArticle(Context context, int id, Callback callback) {
        // The article is identified by the "articleId" parameter.
        OkHttpUtils.post()
                .url(URL_ARTICLE_DEL)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 删除草稿
     */
    public static void deleteDraft(Context context, int id, Callback callback) {
        // Unlike deleteArticle, the draft is identified by an "id" parameter.
        OkHttpUtils.post()
                .url(URL_DRAFT_DEL)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("id", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 保存视频和图库草稿 包含标题的
     */
    public static void saveDraft(Context context, String title, String articleConent, Callback callback) {
        // Adds deviceType "1" along with the title and content; no draft id is sent.
        OkHttpUtils.post()
                .url(URL_SAVE_DRAFT)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("deviceType", "1")
                .addParams("title", title)
                .addParams("articleConent", articleConent)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 保存视频和图库草稿 包含标题的和id
     */
    public static void saveDraft(Context context, Map<String, String> draftMap, Callback callback) {
        // Only appKey is added to the map, so the user code and any draft id must already be in
        // it.
        OkHttpUtils.post()
                .url(URL_SAVE_DRAFT)
                .params(draftMap)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 获取草稿列表
     */
    public static void getDraftPage(Context context, int page, int pageSize, Callback callback) {
        // Also sends deviceType "1" with the page number and size given by the caller.
        OkHttpUtils.get()
                .url(URL_PAGE_DRAFT)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("deviceType", "1")
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 保存视频和图库
     */
    public static void publishArticle(Context context, Map<String, String> draftMap, Callback callback) {
        // Posts the caller's map to the publish endpoint, with only appKey added, as in the map
        // form of saveDraft.
        OkHttpUtils.post()
                .url(URL_ARTICLE_SAVE)
                .params(draftMap)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /***
     * 获取视频和图库详情 用于草稿编辑
     * @param context
     * @param callback
     */
    public static void getDraftInfo(Context context, int id, Callback callback) {
        // Looks up the draft by "id", as deleteDraft does.
        OkHttpUtils.get()
                .url(URL_GET_ARTICLE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("id", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
