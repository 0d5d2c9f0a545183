/*
 * Converts the reply into a Result wrapping a FollowList. Handling is left to subclasses.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.FollowList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class FollowListCallback extends Callback<Result<FollowList>> {
    @Override
    public Result<FollowList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the raw text so the server's reply can be compared with the FollowList fields.
        LogUtils.log("s",s);
        // Keeps the FollowList argument so Gson creates that type for the payload.
        Type type = new TypeToken<Result<FollowList>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<FollowList> result = gson.fromJson(s,type);
        return result;
    }
}
