/*
 * Turns a response body into a Result holding one Share. The subclasses' handlers receive the
 * parsed value.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Share;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ShareCallback extends Callback<Result<Share>> {
    @Override
    public Result<Share> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the reply text so the Share fields can be checked against what the server sent.
        LogUtils.log("xxxx",s);
        // The anonymous TypeToken keeps Share as the payload type, which erasure would drop.
        Type type = new TypeToken<Result<Share>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create() ;
        Result<Share> result = gson.fromJson(s,type);
        return result;
    }
}
