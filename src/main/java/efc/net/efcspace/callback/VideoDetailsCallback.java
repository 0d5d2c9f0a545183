/*
 * Parses an HTTP response body into Result<VideoDetail>: the text is logged, then Gson maps it
 * onto the TypeToken's generic type.
 */
package efc.net.efcspace.callback;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.VideoDetail;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class VideoDetailsCallback extends Callback<Result<VideoDetail>> {
    @Override
    public Result<VideoDetail> parseNetworkResponse(Response response, int id) throws Exception {
        String xxx = response.body().string();
        // The raw body is logged before parsing, so the log shows it even when fromJson later
        // throws.
        LogUtils.log("xxx",xxx);
        Type type = new TypeToken<Result<VideoDetail>>(){}.getType();
        Result<VideoDetail> videoDetail = new GsonBuilder().serializeNulls().create().fromJson(xxx, type);
        return videoDetail;
    }
}
