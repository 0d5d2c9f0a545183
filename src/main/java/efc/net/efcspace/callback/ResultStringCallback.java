/*
 * Parses responses into a Result with a string payload. It opens the login screen when the server
 * returns status 2024 or the request fails. The Context it is given is what starts that activity.
 */
package efc.net.efcspace.callback;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import efc.net.efcspace.activity.LoginActivity;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.utils.LogUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResultStringCallback extends Callback<Result<String>> {
    private Context context ;

    /**
     * The given context is kept and later used to start LoginActivity.
     */
    public ResultStringCallback(Context context) {
        this.context = context;
    }

    @Override
    public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
        String s = response.body().string();
        LogUtils.log("xxxx",s);
        Type type = new TypeToken<Result<String>>(){}.getType() ;
        Gson gson = new GsonBuilder().serializeNulls().create();
        Result<String> result = gson.fromJson(s, type);
        return result;
    }

    @Override
    public void onResponse(Result<String> response, int id) {
        LogUtils.log("super","fu:"+response.status);
        // Only status 2024 leads to login; any other status does nothing here. A subclass that
        // overrides onResponse loses this check unless it calls super.
        if(response.status == 2024){
            context.startActivity(new Intent(context, LoginActivity.class));
        }

    }
    @Override
    public void onError(Call call, Exception e, int id) {
            // Every failure reported through onError opens the login screen, whatever caused it.
            context.startActivity(new Intent(context, LoginActivity.class));

    }

}
