/*
 * Parses a response body into a Result carrying one Article. Subclasses receive it in their
 * handlers.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Article;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ResultArticleCallback extends Callback<Result<Article>> {
    @Override
    public Result<Article> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the reply text under tag s before conversion.
        LogUtils.log("s",s);
        // Records Result<Article> at runtime so Gson fills the payload as an Article.
        Type type = new TypeToken<Result<Article>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<Article> result = gson.fromJson(s,type);
        return result;
    }
}
