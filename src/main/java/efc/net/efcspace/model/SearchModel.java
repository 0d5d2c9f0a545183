/*
 * Static request helpers for article search. One sends a paged keyword search filtered by
 * articleType; the other asks for suggestions for a partial keyword. Each builds an OkHttpUtils
 * GET, tags it with the caller's Context and passes the response to the caller's Callback.
 */
package efc.net.efcspace.model;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * Only static constants and methods, so it is used without an instance.
 */
public class SearchModel {
    /**
     * 搜索搜索引擎接口
     */
    private static final String URL_SEARCHER = "https://api.service.example/article/search";
    /**
     * 建议搜索
     */
    private static final String URL_SUGGEST = "https://api.service.example/article/suggest";


    //搜索搜索结构
    public static void httpSearchResult(Context context, int pageNum, int pageSize, String keyWork, int articleType, Callback callback) {
        // keyWork is sent under keyword and articleType as articleType. For example, pageNum 1,
        // pageSize 10 and articleType 2 give pageNum=1, pageSize=10, articleType=2.
        OkHttpUtils
                .get()
                .url(URL_SEARCHER)
                .addParams("userCode", SharedPreferencesUtils.getUserCode(context))
                .addParams("pageNum", String.valueOf(pageNum))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("keyword", keyWork)
                .addParams("articleType", String.valueOf(articleType))
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callback);
    }

    /**
     *建议搜索
     */
    public static void httpGetSuggest(Context context,String keyWork, Callback callBack) {
        // Sends only keyword and appKey, with no userCode and no paging.
        OkHttpUtils
                .get()
                .url(URL_SUGGEST)
                .addParams("keyword", keyWork)
                .addParams("appKey", MyApplication.deviceKye)
                .tag(context)
                .build()
                .execute(callBack);
    }
}
