/*
 * Decodes a response into a Result carrying a DraftList. Subclasses implement onResponse and
 * onError.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.DraftList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class DraftListCallback extends Callback<Result<DraftList>> {
    @Override
    public Result<DraftList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the reply text first, so a mismatch with the DraftList fields can be traced.
        LogUtils.log("s",s);
        // Without this token, erasure would leave Gson unable to tell the payload is a DraftList.
        Type type = new TypeToken<Result<DraftList>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<DraftList> result = gson.fromJson(s,type);
        return result;
    }
}
