/*
 * Parses an HTTP response body into Result<UserInfo>: the body text is logged and then mapped by
 * Gson onto the generic type captured by a TypeToken.
 */
package efc.net.efcspace.callback;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class UserInfoCallback extends Callback<Result<UserInfo>> {
    @Override
    public Result<UserInfo> parseNetworkResponse(Response response, int id) throws Exception {
        String ss = response.body().string();
        LogUtils.log("ss",ss);
        Type type = new TypeToken<Result<UserInfo>>() {
        }.getType();
        // An empty body makes fromJson return null rather than throw, while malformed JSON throws
        // out of this method.
        Result<UserInfo> userInfo = new GsonBuilder().serializeNulls().create().fromJson(ss, type);
        return userInfo;
    }
}
