/*
 * Static helpers that send article-detail, comment-list, author-view, like and comment requests
 * through OkHttpUtils. Each call adds the user code stored in SharedPreferences and the app key
 * held by MyApplication. It tags the request with the passed context, so requests can be cancelled
 * by that tag. The request runs asynchronously and the reply goes to the caller's callback, which
 * does all parsing. Nothing is returned or stored here.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * Description:图库详情相关接口
 */
public class DetailModel {
    private static final String URL_COMMENT_LIST = "https://api.service.example/article/comment/list";
    private static final String URL_COMMENT_INSERT = "https://api.service.example/center/comment/insert";
    /**
     * Endpoint for the author profile request.
     */
    private static final String URL_USER_VIEW = "https://api.service.example/user/view";
    /**
     * Shared by getVideoDetails and getImgsDetails.
     */
    private static final String URL_IMG_DETAIL = "https://api.service.example/article/pro/details";
    /**
     * Shared by both like calls; the type parameter tells them apart.
     */
    private static final String URL_THUMBUP_TUJI = "https://api.service.example/center/thumbup/insert";


    /***
     * 用户作者信息
     * @param userId
     * @param callback
     */
    public static void getUserView(Context context, int userId, Callback callback) {
        // GET request; userId is sent as its decimal string, so 42 becomes "42".
        OkHttpUtils.get()
                .url(URL_USER_VIEW)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("userId", String.valueOf(userId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }


    /**
     * 获取视频和图库评论列表
     *
     * @param context
     * @param callback
     */
    public static void getCommentList(Context context, int pageNum, int pageSize, int articleId, Callback callback) {
        // pageNum and pageSize are passed through unchecked; the caller decides where paging
        // starts.
        OkHttpUtils.get()
                .url(URL_COMMENT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleId", String.valueOf(articleId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 视频详情
     *
     * @param context
     * @param callback
     */
    public static void getVideoDetails(Context context, int id, Callback callback) {
        // Sends exactly the same request as getImgsDetails: same endpoint, same parameters.
        OkHttpUtils.get()
                .url(URL_IMG_DETAIL)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 图片详情
     *
     * @param context
     * @param callback
     */
    public static void getImgsDetails(Context context, int id, Callback callback) {
        // Same request as getVideoDetails, keyed by the article id.
        OkHttpUtils.get()
                .url(URL_IMG_DETAIL)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 图库点赞
     *
     * @param context
     * @param id
     * @param callback
     */
    public static void thumbupImgLibs(Context context, int id, Callback callback) {
        // POST with type "0" and no comment id, so the like applies to the article itself.
        OkHttpUtils.post()
                .url(URL_THUMBUP_TUJI)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("type", "0")//图库为0,评论为1
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }


    /***
     * 评论点赞
     * @param context
     * @param authorUserId
     * @param id
     * @param callback
     */
    public static void thumbupComment(Context context, int authorUserId, int articleId, int id, Callback callback) {
        // Adds the comment id and its author's user id, with type "1", to the same endpoint used
        // for article likes.
        OkHttpUtils.post()
                .url(URL_THUMBUP_TUJI)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("authorUserId", String.valueOf(authorUserId))
                .addParams("articleId", String.valueOf(articleId))
                .addParams("commentId", String.valueOf(id))
                .addParams("type", "1")//图库为0,评论为1
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * 评论
     *
     * @param context
     * @param callback
     */
    public static void commentToImgLibs(Context context, int id, String content, Callback callback) {
        // The comment text is sent under the parameter name "context", alongside the article id.
        OkHttpUtils.post()
                .url(URL_COMMENT_INSERT)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(id))
                .addParams("context", content)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
