/*
 * Parses an HTTP response body into Result<UserMsgDto>: the text is logged, then Gson maps it onto
 * the generic type held by an anonymous TypeToken.
 */
package efc.net.efcspace.callback;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserMsgDto;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class UserMsgDtoCallback extends Callback<Result<UserMsgDto>> {
    @Override
    public Result<UserMsgDto> parseNetworkResponse(Response response, int id) throws Exception {
        // string() reads the whole body and closes it, so the body cannot be read a second time
        // after this line.
        String ss = response.body().string();
        LogUtils.log("ss",ss);
        Type type = new TypeToken<Result<UserMsgDto>>() {
        }.getType();
        Result<UserMsgDto> userMsgDto = new GsonBuilder().serializeNulls().create().fromJson(ss, type);
        return userMsgDto;
    }
}
