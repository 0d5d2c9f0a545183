/*
 * Parses a response into a Result whose payload maps string keys to lists of channels. Subclasses
 * act on the parsed map.
 */
package efc.net.efcspace.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public abstract class ChannelManageCallback extends Callback<Result<Map<String, List<Channel>>>>{
    @Override
    public Result<Map<String, List<Channel>>> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        // Logs the raw JSON under the tag "Channel:" before parsing.
        LogUtils.log("Channel:",s);

        // The nested generic type lets Gson build each list element as a Channel instead of a
        // plain map. Each JSON object key becomes a map key.
        Type type = new TypeToken<Result<Map<String,List<Channel>>>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<Map<String,List<Channel>>> resultChannelList = gson.fromJson(s,type);
        return resultChannelList;
    }
}
