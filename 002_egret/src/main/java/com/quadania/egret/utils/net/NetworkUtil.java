/*
 * Reports whether the device has an active network that Android marks as available.
 */
package com.quadania.egret.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    /**
     * 判断当前设别是否联网(联网为true)
     */
    public static boolean isNetworkAvailable(Context paramContext){
        boolean isNetworkState = false;
        // Uses the application context, and returns false when the service is missing or there is
        // no active network.
        ConnectivityManager manager = (ConnectivityManager)paramContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null){
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()){
            isNetworkState = true;
        }
        return isNetworkState;
    }

}
