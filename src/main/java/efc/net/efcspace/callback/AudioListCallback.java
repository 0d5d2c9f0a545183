/*
 * Parses a response body into a Result wrapping an AudioList. Subclasses supply onResponse and
 * onError.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.AudioList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class AudioListCallback extends Callback<Result<AudioList>> {
    @Override
    public Result<AudioList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the raw text before parsing, so a reply that fails to parse still shows in the log.
        LogUtils.log("s",s);
        // Captures the full Result<AudioList> type, which erasure would otherwise drop.
        Type type = new TypeToken<Result<AudioList>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<AudioList> result = gson.fromJson(s,type);
        return result;
    }
}
