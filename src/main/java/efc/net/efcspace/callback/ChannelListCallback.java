/*
 * Parses a response into a ResultChannelList. Unlike most of these callbacks, it does not log the
 * body.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.ResultChannelList;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ChannelListCallback extends Callback<ResultChannelList>{
    @Override
    public ResultChannelList parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // ResultChannelList takes no type arguments, so this token resolves to that class itself.
        Type type = new TypeToken<ResultChannelList>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        // If the body is malformed, fromJson throws and the exception leaves this method.
        ResultChannelList resultChannelList = gson.fromJson(s,type);
        return resultChannelList;
    }
}
