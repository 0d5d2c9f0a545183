/*
 * Turns an HTTP response into a Result holding one Audio, for OkHttpUtils requests. Subclasses
 * handle the parsed value or the failure.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Audio;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class AudioCallback extends Callback<Result<Audio>> {
    @Override
    public Result<Audio> parseNetworkResponse(Response response, int id) throws Exception {
        // Reads the whole body into memory; an OkHttp body can only be read once.
        String s = response.body().string();
        LogUtils.log("s",s);
        // The anonymous TypeToken keeps the generic argument, so Gson builds an Audio rather than
        // a plain map.
        Type type = new TypeToken<Result<Audio>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<Audio> result = gson.fromJson(s,type);
        return result;
    }
}
