/*
 * Refreshes the app-wide network state on each broadcast. It stores the connection type and
 * connected flag from NetWorkUtils in MyApplication's static NetType and isConnected, then shows a
 * toast naming the network.
 */
package efc.net.efcspace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.NetWorkUtils;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("TAG", "网络状态发生了变化");
        int type = NetWorkUtils.getConnectedType(context);
        MyApplication.NetType = type;
        MyApplication.isConnected=NetWorkUtils.isNetworkConnected(context);
        // -1 is the value for no network. Any type other than Wi-Fi or mobile still updates the
        // fields but shows no toast.
        if (type == -1) {
            Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(context, "当前使用WIFI网络", Toast.LENGTH_SHORT).show();
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(context, "当前使用4G/3G网络", Toast.LENGTH_SHORT).show();
        }
    }
}
