/*
 * Static request helpers for the user's personal area: the profile summary; published, collected,
 * followed, commented and liked lists; follow and collect actions; feedback; avatar and editor
 * image uploads; and share info. Each method builds one OkHttpUtils request, tags it with the
 * caller's Context and executes it with the caller's Callback. Every method except httpGetShare
 * sends the stored userCode together with MyApplication.deviceKye as appKey. Several lists come in
 * overload pairs: the shorter one sends only the stored userCode, and the longer one also sends a
 * userId. Uploads are POSTs that carry a file part.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

import java.io.File;

/**
 * Only static constants and methods, so it is used without an instance. Callers keep the Callback
 * and decide how to read each response.
 */
public class MineModel {
    /**
     * 获取用户列表发布列表
     */
    private static final String URL_PUBLISH_LIST = "https://api.service.example/center/user/article/page";
    /**
     * 获取个人中心信息
     */
    private static final String URL_CENTER_INDEX = "https://api.service.example/center/index";
    /**
     * 用户收藏文章收藏 取消接口
     */
    private static final String URL_COLLECTION = "https://api.service.example/center/collection";
    /**
     * 文章收藏列表信息
     */
    private static final String URL_COLLECTION_LIST = "https://api.service.example/center/collection/article/list";
    /**
     * 专家收藏列表信息
     */
    private static final String URL_COLLECTION_EXPERT_LIST = "https://api.service.example/center/collection/expert/list";
    /**
     * 用户关注列表
     */
    private static final String URL_FOLLOW_LIST = "https://api.service.example/center/follow/list";
    /**
     * 用户关注接口
     */
    private static final String URL_FOLLOW = "https://api.service.example/center/follow";
    /**
     * 意见反馈保存
     */
    private static final String URL_COUPLE = "https://api.service.example/feedback/save";
    /**
     * 用户评论列表
     */
    private static final String URL_COMMENT_LIST = "https://api.service.example/center/comment/list";
    /**
     * 用户点赞列表
     */
    private static final String URL_THUMB_LIST = "https://api.service.example/center/thumbup/list";
    /**
     * 用户头像上传
     */
    private static final String URL_UPLOAD_IMAGE = "https://api.service.example/upload/head/image";
    /**
     * 编辑器上传图片
     */
    private static final String URL_UPLOAD_EDITOR_IMAGE = "https://api.service.example/upload/image";
    /**
     * 分享
     */
    private static final String URL_SHARE = "https://api.service.example/share";


    /**
     * 分享信息获取
     */
    public static void httpGetShare(Context context,int articleId,int type,Callback callback){
        // The one request here that sends no userCode. articleId goes out as id and type as type,
        // both converted with String.valueOf.
        OkHttpUtils
                .get()
                .url(URL_SHARE)
                .addParams("id", String.valueOf(articleId))
                .addParams("type", String.valueOf(type))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    // 上传图片
    public static void uploadImage(Context context, File file, Callback callback) {
        // POST with a file part, so the body is multipart. The File is sent under the field name
        // "file", using its own name as the filename, next to the userCode and appKey fields. file
        // must not be null, because file.getName() runs while the request is being built.
        OkHttpUtils.post()
                .url(URL_UPLOAD_IMAGE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addFile("file", file.getName(), file)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 编辑器上传图片
    public static void uploadEditorImage(Context context, File file, Callback callback) {
        // Same shape as uploadImage and with the same non-null requirement on file; only the
        // target URL differs.
        OkHttpUtils
                .post()
                .url(URL_UPLOAD_EDITOR_IMAGE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addFile("file", file.getName(), file)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    // 用户收藏文章收藏/取消接口
    public static void httpPostCollectionArticle(Context context, int articleId, int articleType, Callback callback) {
        // POST form carrying articleId and articleType, the latter under the key type. No flag
        // says whether to add or cancel the collection, so this one call is used for both.
        OkHttpUtils.post()
                .url(URL_COLLECTION)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("articleId", String.valueOf(articleId))
                .addParams("type", String.valueOf(articleType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 意见反馈保存
    public static void httpPostCouple(Context context, String content, Callback callback) {
        // The feedback text from the content argument is sent under the form key "context", and
        // source is fixed at "android".
        OkHttpUtils.post()
                .url(URL_COUPLE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("appKey", MyApplication.deviceKye)
                .addParams("context", content)
                .addParams("source", "android")
                .tag(context)
                .build()
                .execute(callback);
    }

    // 用户关注接口
    public static void httpGetFollow(Context context, int useID, Callback callback) {
        // A GET, even though it performs an action. useID is sent as followId.
        OkHttpUtils.get()
                .url(URL_FOLLOW)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("followId", String.valueOf(useID))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 获取用户列表发布列表
    public static void httpGetPublishList(Context context, int pageNum, int pageSize, Callback callback) {
        // This overload sends only the stored userCode. The overload below adds userId.
        OkHttpUtils.get()
                .url(URL_PUBLISH_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 获取用户列表发布列表
    public static void httpGetPublishList(Context context, int userID, int pageNum, int pageSize, Callback callback) {
        // Same as the overload above plus userId. For example, userID 42 with pageNum 1 gives
        // userId=42 and pageNum=1.
        OkHttpUtils.get()
                .url(URL_PUBLISH_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("userId", String.valueOf(userID))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 获取个人中心信息
    public static void httpGetUserInfo(Context context, Callback callBack) {
        // Sends only userCode and appKey, with no paging, so the caller gets a single summary
        // response.
        OkHttpUtils
                .get()
                .url(URL_CENTER_INDEX)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callBack);

    }

    // 文章收藏列表信息
    public static void httpGetCollectionList(Context context, int page, int pageSize, int articleType, Callback callback) {
        // articleType is sent as type, and page is sent under the key pageNum.
        OkHttpUtils
                .get()
                .url(URL_COLLECTION_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(articleType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 文章收藏列表信息
    // 他人文章收藏
    public static void httpGetCollectionList(Context context, int page, int pageSize, int articleType, int userID, Callback callback) {
        // Same as the four-argument overload, plus userId.
        OkHttpUtils
                .get()
                .url(URL_COLLECTION_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(articleType))
                .addParams("userId", String.valueOf(userID))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 专家收藏列表信息
    public static void httpGetCollectionExpertList(Context context, int page, int pageSize, int expertType, Callback callback) {
        // expertType is sent as type. The overload below adds userId.
        OkHttpUtils
                .get()
                .url(URL_COLLECTION_EXPERT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(expertType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 专家收藏列表信息
    public static void httpGetCollectionExpertList(Context context, int page, int pageSize, int expertType, int userID, Callback callback) {
        // Same as the overload above, plus userId.
        OkHttpUtils
                .get()
                .url(URL_COLLECTION_EXPERT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(expertType))
                .addParams("userId", String.valueOf(userID))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 用户关注列表
    public static void httpGetFollowList(Context context, int page, int pageSize, int type, Callback callback) {
        // The type argument selects the list kind and is sent unchanged; userId is not sent here.
        OkHttpUtils
                .get()
                .url(URL_FOLLOW_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(type))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 用户关注列表
    // 他人关注
    public static void httpGetUserFollowList(Context context, int userID, int page, int pageSize, int type, Callback callback) {
        // Besides adding userId, this variant also sends deviceType fixed at "1", which
        // httpGetFollowList does not. Keep that in mind when merging or changing the two.
        OkHttpUtils
                .get()
                .url(URL_FOLLOW_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("userId", String.valueOf(userID))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("deviceType", "1")
                .addParams("type", String.valueOf(type))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 用户评论列表
    public static void httpGetCommentList(Context context, int page, int pageSize, int commentType, Callback callback) {
        // commentType goes out under the key type.
        OkHttpUtils
                .get()
                .url(URL_COMMENT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("type", String.valueOf(commentType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    // 用户点赞列表
    public static void httpGetThumbList(Context context, int page, int pageSize, Callback callback) {
        // Unlike the other list calls in this class, it sends no type parameter, only paging,
        // userCode and appKey.
        OkHttpUtils
                .get()
                .url(URL_THUMB_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
