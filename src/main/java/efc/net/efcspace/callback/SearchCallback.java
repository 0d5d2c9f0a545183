/*
 * Parses a response into a Result holding a list of strings, without logging the body.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;

public abstract class SearchCallback extends Callback<Result<List<String>>> {
    @Override
    public Result<List<String>> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // The token carries both levels of generics, so each list entry is decoded as a String.
        Type type = new TypeToken<Result<List<String>>>(){}.getType();
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<List<String>> result = gson.fromJson(s,type);
        return result;
    }
}
