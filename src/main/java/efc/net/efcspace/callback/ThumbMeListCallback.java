/*
 * Parses an HTTP response body into Result<ThumbUpList>: the body is read as text, logged, then
 * mapped by Gson; subclasses still supply the remaining Callback methods.
 */
package efc.net.efcspace.callback;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.ThumbUpList;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ThumbMeListCallback extends Callback<Result<ThumbUpList>> {
    @Override
    public Result<ThumbUpList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        LogUtils.log("s",s);
        // The anonymous TypeToken subclass keeps ThumbUpList as the generic argument at runtime;
        // without it Gson would build data as a plain map.
        Type type = new TypeToken<Result<ThumbUpList>>(){}.getType();
        Result<ThumbUpList> thumbMe = new GsonBuilder().serializeNulls().create().fromJson(s, type);
        return thumbMe;
    }
}
