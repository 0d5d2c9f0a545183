/*
 * Static request helpers that each send one HTTP call to a fixed endpoint on the service: device
 * registration, channel lists and updates, channel and circle article pages, user and expert
 * lists, and knowledge category lists and pages. Every method builds its request through the
 * OkHttpUtils builder. It picks GET or POST, sets the URL, adds string parameters, tags the
 * request with the caller's Context and executes it with the caller's Callback, which receives the
 * response. Most requests carry the stored userCode from SharedPreferencesUtils and
 * MyApplication.deviceKye as appKey; the channel list, manage and update calls instead take appKey
 * from their splitTag argument. The class holds no state beyond its URL constants.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.utils.VersionUpdata;

import java.util.Map;

/**
 * All members are static, so callers use it without an instance. Each method needs a Context for
 * two things: looking up the stored userCode, where sent, and tagging the request so it can be
 * cancelled by that tag through OkHttpUtils.
 */
public class MianModel {
    /**
     * 设备注册
     */
    private static final String URL_DEVICE = "https://api.service.example//device";
    /**
     * 指定频道获取文章
     */
    private static final String URL_ARTICLE_PAGE = "https://api.service.example/article/page";
    /**
     * 频道列表
     */
    private static final String URL_CHANNEL_LIST = "https://api.service.example/channel/list";
    /**
     * 频道管理列表
     */
    private static final String URL_CHANNEL_MANAGE = "https://api.service.example/channel/manage/list";
    /**
     * 频道更新(多频道)
     */
    private static final String URL_CHANNEL_UPDATE = "https://api.service.example/channel/batch/update";
    /**
     * 知识社区数据列表
     */
    private static final String URL_CPK_LIST = "https://api.service.example/knows/category/list";
    /**
     * 更多知识库
     */
    private static final String URL_MORE_CPK = "https://api.service.example/knows/category/page";
    /**
     * 用户列表
     */
    private static final String URL_USER_LIST = "https://api.service.example/user/page";
    /**
     * 获取专家列表
     */
    private static final String URL_EXPERT_LIST = "https://api.service.example/knows/expert/list";
    /**
     * 搜索用户列表
     */
    private static final String URL_SEARCH_USER_LIST = "https://api.service.example/user/page";
    /**
     * 获取富彩圈list
     */
    private static final String URL_FCQ_PAGE="https://api.service.example/fucai/article/page";



    /**
     * api接口列表
     */

    //上传Devicetoken
    public static void httpGetDevice(Context context, String baiDuID, String baiDuChannelID, Callback callback) {
        // Registers the device with a GET whose query holds deviceType fixed at "1", the app
        // version name from VersionUpdata, the two Baidu identifiers exactly as passed, and
        // MyApplication.deviceKye under deviceToken. Unlike the other calls in this class it sends
        // no userCode and no appKey.
        OkHttpUtils
                .get()
                .url(URL_DEVICE)
                .addParams("deviceType", "1")
                .addParams("systemVersion", VersionUpdata.getVersionName(context))
                .addParams("baiduId", baiDuID)
                .addParams("baiduChannelId", baiDuChannelID)
                .addParams("deviceToken", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }
    //获取富彩圈文章
    public static void httpGetFcqArticle(Context context,int pageNum,int pageSize,int articleType,Callback callback){
        // The articleType argument goes out under the key channelId. For example, pageNum 1,
        // pageSize 20 and articleType 5 produce pageNum=1, pageSize=20 and channelId=5 in the
        // query, next to userCode and appKey.
        OkHttpUtils
                .get()
                .url(URL_FCQ_PAGE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("channelId", String.valueOf(articleType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }
    // 获取用户列表
    public static void httpGetUserList(Context context, int pageNum, int pageSize, Callback callback) {
        // Plain paged user list with no filter. httpGetSearchUserList hits the same URL and adds
        // only userName.
        OkHttpUtils
                .get()
                .url(URL_USER_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    // 获取用户列表(搜索)
    public static void httpGetSearchUserList(Context context, int pageNum, int pageSize, String userName, Callback callback) {
        // Shares its URL with httpGetUserList. The only difference is the extra userName
        // parameter, passed through unchanged.
        OkHttpUtils
                .get()
                .url(URL_SEARCH_USER_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("userName", userName)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    // 专家列表
    public static void httpGetExpertList(Context context, int pageNum, int pageSize, Callback callback) {
        // Paged expert list. httpGetSearchExpertList reuses the same URL and adds a name
        // parameter.
        OkHttpUtils
                .get()
                .url(URL_EXPERT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    /**
     * 搜索专家列表
     */
    public static void httpGetSearchExpertList(Context context, int pageNum, int pageSize, String name, Callback callback) {
        // Same request as httpGetExpertList plus the name argument under the key name. The search
        // therefore differs from the plain list only by that one query parameter.
        OkHttpUtils
                .get()
                .url(URL_EXPERT_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("name", name)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    //频道列表
    public static void httpChannelList(Context context, int channelID, String splitTag, int channelStatus, Callback callback) {
        // channelID is sent as channelType and channelStatus as statuss, both converted with
        // String.valueOf. appKey here is the splitTag the caller passes, not
        // MyApplication.deviceKye, so callers must supply the right value themselves.
        OkHttpUtils
                .get()
                .url(URL_CHANNEL_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("channelType", String.valueOf(channelID))
                .addParams("appKey", splitTag)
                .addParams("statuss", String.valueOf(channelStatus))
                .tag(context)
                .build()
                .execute(callback);

    }

    //频道管理列表
    public static void httpChannelManageList(Context context, int channelID, String splitTag, int channelStatus, Callback callback) {
        // Sends the same parameter set as httpChannelList, including appKey taken from splitTag,
        // but to the channel-manage URL.
        OkHttpUtils
                .get()
                .url(URL_CHANNEL_MANAGE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("channelType", String.valueOf(channelID))
                .addParams("appKey", splitTag)
                .addParams("statuss", String.valueOf(channelStatus))
                .tag(context)
                .build()
                .execute(callback);
    }

    //频道更新（批量）
    public static void httpChannelUpdate(Context context, String splitTag, String channelID, Callback callback) {
        // A POST, so the parameters travel as a form body rather than in the query. channelID is
        // already a String and goes out unchanged as channelIds, so any batch of channels must be
        // combined into that single string by the caller.
        OkHttpUtils
                .post()
                .url(URL_CHANNEL_UPDATE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("appKey", splitTag)
                .addParams("channelIds", channelID)
                .tag(context)
                .build()
                .execute(callback);
    }

    //获取指定频道文章
    public static void httpChannelArticlePage(Context context, int pageNum, int pageSize, int channelID, Callback callback) {
        // Pages the articles of one channel. For example, channelID 3, pageNum 2 and pageSize 10
        // give channelId=3, pageNum=2, pageSize=10.
        OkHttpUtils
                .get()
                .url(URL_ARTICLE_PAGE)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("channelId", String.valueOf(channelID))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    //知识库获取首页更多信息
    public static void gttpGetMoreCpk(Context context, int pageNum, int pageSize, int articleType, Callback callback) {
        // Pages the knowledge entries of one articleType with no category or keyword filter. The
        // keyword and categoryId variants below reuse this URL.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     * Overload of the paged knowledge query that takes its query parameters from the caller's map
     * instead of typed arguments. Callers can use it for filter mixes that have no dedicated
     * method here; the stored userCode and the appKey are added by the method itself.
     */
    public static void gttpGetMoreCpk(Context context, Map<String, String> mapParams, Callback callback) {
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .params(mapParams)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    //知识库根据歌key值显示更多的信息
    public static void gttpGetKuBySearchKey(Context context, int pageNum, int pageSize, int articleType, String keyword, Callback callback) {
        // Same URL and paging as gttpGetMoreCpk, with the keyword argument added under the key
        // keyword.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("keyword", keyword)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    //根据知识种类(categoryId0)获取更多信息
    public static void getSelectFCtypeMoreCpk(Context context, int pageNum, int pageSize, int articleType, int categoryId, Callback callback) {
        // Filters the paged knowledge query by a category sent under the key categoryId0. The
        // three methods that follow are identical except for the parameter name, e.g. categoryId 7
        // here becomes categoryId0=7.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("categoryId0", String.valueOf(categoryId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    //根据知识种类(categoryId1)获取更多信息
    public static void getSelectGYtypeMoreCpk(Context context, int pageNum, int pageSize, int articleType, int categoryId, Callback callback) {
        // Same as getSelectFCtypeMoreCpk except the category goes out as categoryId1, e.g.
        // categoryId 7 gives categoryId1=7.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("categoryId1", String.valueOf(categoryId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    //根据知识种类(categoryId2)获取更多信息
    public static void getSelectHYtypeMoreCpk(Context context, int pageNum, int pageSize, int articleType, int categoryId, Callback callback) {
        // Same as getSelectFCtypeMoreCpk except the category goes out as categoryId2.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("categoryId2", String.valueOf(categoryId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    //根据知识种类(categoryId3)获取更多信息
    public static void getSelectBZtypeMoreCpk(Context context, int pageNum, int pageSize, int articleType, int categoryId, Callback callback) {
        // Same as getSelectFCtypeMoreCpk except the category goes out as categoryId3.
        OkHttpUtils
                .get()
                .url(URL_MORE_CPK)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("articleType", String.valueOf(articleType))
                .addParams("categoryId3", String.valueOf(categoryId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);

    }

    //知识库列表
    public static void gethttpCpkList(Context context, int articleType, int categoryId, Callback callback) {
        // Non-paged category list. articleType is sent as type and categoryId as parentId, so for
        // example articleType 1 with categoryId 0 gives type=1 and parentId=0.
        OkHttpUtils
                .get()
                .url(URL_CPK_LIST)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("type", String.valueOf(articleType))
                .addParams("parentId", String.valueOf(categoryId))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }
}
