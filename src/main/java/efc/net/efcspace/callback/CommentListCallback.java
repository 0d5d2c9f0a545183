/*
 * Reads a response body and converts it into a Result holding a CommentList. The parsed value goes
 * to the subclass's handlers.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.CommentList;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class CommentListCallback extends Callback<Result<CommentList>> {
    @Override
    public Result<CommentList> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the unparsed text, which helps when the JSON does not fit CommentList.
        LogUtils.log("s", s);
        // The empty anonymous subclass exists only to record Result<CommentList> for Gson at
        // runtime.
        Type type = new TypeToken<Result<CommentList>>() {
        }.getType();
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<CommentList> result = gson.fromJson(s, type);
        return result;
    }
}
