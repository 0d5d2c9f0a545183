/*
 * Parses an HTTP response body into Result<Version> using a plain Gson instance after logging the
 * raw text.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Version;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class VersionCallBack extends Callback<Result<Version>> {
    @Override
    public Result<Version> parseNetworkResponse(Response response, int id) throws Exception {
        String versionInfo = response.body().string();
        LogUtils.log("versionInfo",versionInfo);
        Type type=new TypeToken<Result<Version>>(){}.getType();
        // Missing keys leave Version's ints at zero and strings null, and extra keys are ignored
        // by Gson's default settings.
        Result<Version> result=new Gson().fromJson(versionInfo,type);
        return result;
    }
}
