/*
 * Turns a response body into a Result holding an ExpertList. Subclasses get that value in their
 * handlers.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.ExpertList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ExpertListCallback extends Callback<Result<ExpertList>> {
    @Override
    public Result<ExpertList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the whole body under tag s before decoding.
        LogUtils.log("s",s);
        Type type = new TypeToken<Result<ExpertList>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        // A body that is not valid JSON for this shape makes fromJson throw out of this method.
        Result<ExpertList> result = gson.fromJson(s,type);
        return result;
    }
}
