/*
 * Parses a response into a Result whose payload is one Integer. Subclasses act on that number.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class FollowCallback extends Callback<Result<Integer>> {
    @Override
    public Result<Integer> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the raw reply under its own tag, separate from the other callbacks.
        LogUtils.log("xxxsss",s);
        Type type = new TypeToken<Result<Integer>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create() ;
        // The payload must be a JSON number that fits an int, or null. A fractional value makes
        // Gson throw.
        Result<Integer> result = gson.fromJson(s,type) ;
        return result;
    }
}
