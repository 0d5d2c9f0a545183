/*
 * Looks up the active network through the system connectivity service and reports either its type
 * or whether it is connected. Both public queries share that lookup, which gives null when the
 * service or an active network is missing.
 */
package efc.net.efcspace.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    //网络类型，无网络时为-1
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not available falls through to -1, just as no network does.
        if (info != null && info.isAvailable()) {
            return info.getType();
        }
        return -1;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }
}
