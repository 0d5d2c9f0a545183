/*
 * Starts the app process. It fixes a device key for the install and builds one OkHttp client,
 * which OkHttpUtils requests and Glide image loads both use. It then records the network state and
 * registers with the WeChat SDK. Its public static fields are process-wide state that other code
 * reads. Every request through the client passes through toApi. Activities registered through
 * addActivity are finished together by exit.
 */
package efc.net.efcspace.application;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import efc.net.efcspace.utils.Installation;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.NetWorkUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.utils.VersionUpdata;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    //微信 key
    public static final String APP_ID = "YOUR_WECHAT_APP_ID" ;

    /**
     * Created and registered in regToWx, which runs at the end of onCreate.
     */
    private IWXAPI iwxapi;
    public static boolean isMainExit = false;
    /**
     * Set only once, in onCreate; nothing here refreshes it when the connection changes.
     */
    public static int NetType;//网络状态
    /**
     * Only holds activities that called addActivity and have not yet called removeActivity; exit
     * walks this list.
     */
    private LinkedList<AppCompatActivity> list;//保存activity
    /**
     * Filled in onCreate, which Android runs before any activity starts, so later readers see a
     * value.
     */
    public static String deviceKye = "";
    public static boolean hasOpen = false;
    public static boolean isConnected = false;
    public static final boolean IsRelease = true ; //如果是最终版本将此值改为true
    /**
     * toApi compares hosts exactly, so a subdomain such as cdn.news.example is not rewritten.
     */
    private static final List<String> OWN_HOSTS = Arrays.asList("api.service.example", "news.example",
            "app.example", "www.app.example", "img.example");

    @Override
    public void onCreate() {
        super.onCreate();
        // If the stored hasOpen flag is true, the saved key is reused. Otherwise a new key is made
        // and saved, together with the current version name. onCreate itself never writes the
        // flag.
        hasOpen = SharedPreferencesUtils.getBoolean(this,"hasOpen");
        if (hasOpen){
            deviceKye =  SharedPreferencesUtils.getDeviveId(this);
        }else{
            deviceKye = Installation.id(this);
            SharedPreferencesUtils.saveDeviceId(this,deviceKye);
            SharedPreferencesUtils.saveOldVersion(this,VersionUpdata.getVersionName(this));
        }
        LogUtils.log("xxx",deviceKye);
        list = new LinkedList<>() ;
        // Connect timeout is 6000 ms and read timeout is 10000 ms. The interceptor swaps each
        // request's URL for the result of toApi before the call proceeds, so the override covers
        // every request made through this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(toApi(chain.request().url().toString())).build()))
                .build();
        // Makes this client the one OkHttpUtils uses, so the request callbacks go through the
        // interceptor above.
        OkHttpUtils.initClient(okHttpClient);
        // Glide fetches its images through the same client.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        // Both values are a snapshot taken at startup.
        NetType = NetWorkUtils.getConnectedType(this) ;
        isConnected = NetWorkUtils.isNetworkConnected(this);


        regToWx();

    }

    /**
     * With the system property efc.api (scheme://host:port) set, a url on one of the app's own hosts
     * goes to that address instead, keeping its path and query.
     */
    public static String toApi(String url) {
        // If either string fails to parse as an http or https URL, the matching variable is null.
        HttpUrl api = HttpUrl.parse(System.getProperty("efc.api", ""));
        HttpUrl own = HttpUrl.parse(url);
        // The url passes through unchanged if either value is null or the host is not in
        // OWN_HOSTS.
        if (api == null || own == null || !OWN_HOSTS.contains(own.host())) {
            return url;
        }
        return own.newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build().toString();
    }

    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(this,APP_ID,true);
        iwxapi.registerApp(APP_ID);
    }

    public void addActivity(AppCompatActivity activity) {
        list.add(activity);
    }

    public void removeActivity(AppCompatActivity activity) {
        list.remove(activity);
    }

    /**
     * Finishes each registered activity, then ends the whole process with status 0.
     */
    public void exit(){
        for(AppCompatActivity activity : list){
            activity.finish();
        }
        System.exit(0);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
