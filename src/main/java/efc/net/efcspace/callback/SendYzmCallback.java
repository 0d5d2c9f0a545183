/*
 * Decodes a response into a Result with a String payload. Subclasses handle the outcome.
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

public abstract class SendYzmCallback extends Callback<Result<String>> {
    @Override
    public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the raw body under tag xxxx before parsing.
        LogUtils.log("xxxx",s);
        Type type = new TypeToken<Result<String>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create() ;
        // A reply that does not match the Result shape makes fromJson throw out of this method.
        Result<String> result = gson.fromJson(s,type) ;
        return result;
    }
}
