/*
 * Parses a response into a Result holding one ImgDetail. Subclasses handle the result and any
 * failure.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.ImgDetail;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ImgDetailsCallback extends Callback<Result<ImgDetail>> {
    @Override
    public Result<ImgDetail> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the body under tag xxx before parsing.
        LogUtils.log("xxx",s);
        // The anonymous TypeToken keeps ImgDetail as the payload type through erasure.
        Type type = new TypeToken<Result<ImgDetail>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create() ;
        Result<ImgDetail> result = gson.fromJson(s,type);
        return result;
    }
}
