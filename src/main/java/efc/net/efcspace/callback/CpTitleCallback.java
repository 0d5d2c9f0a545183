/*
 * Converts a response body into a ResultCpTitleList. Subclasses decide what to do with it.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.ResultCpTitleList;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class CpTitleCallback extends Callback<ResultCpTitleList> {
    @Override
    public ResultCpTitleList parseNetworkResponse(Response response, int id) throws Exception {
        // Consumes the body as text; later code cannot read the same response body again.
        String s = response.body().string();
        LogUtils.log("TAG", s);
        // The type token here names a plain class, so Gson maps the JSON straight onto
        // ResultCpTitleList fields.
        Type type = new TypeToken<ResultCpTitleList>() {
        }.getType();
        Gson gson = new GsonBuilder().serializeNulls().create();
        ResultCpTitleList resultCpTitleList = gson.fromJson(s, type);
        return resultCpTitleList;
    }


}
