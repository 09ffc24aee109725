/*
 * Turns connectivity broadcasts into a network-state string and hands it to an optional callback.
 * On each broadcast, onReceive asks ConnectivityManager for the active network and maps no
 * network, Wi-Fi or mobile to a CommonConstant value. It then calls the callback set through
 * setCallBackNetWork.
 */
package com.quadania.egret.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadania.egret.constant.CommonConstant;

/**
 * 网络变化监听
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Last reported state. A connection that is neither Wi-Fi nor mobile leaves it unchanged, so
     * the earlier value (empty at first) is sent again.
     */
    private String typeName = "";
    private CallBackNetWork mCallBackNetWork = null;

    /**
     * Change network information.
     *
     * @param context The context of the Broadcast receiver
     * @param intent  The intent of network change
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取连接管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no ConnectivityManager the broadcast is ignored and the callback is not called.
        if (connectivityManager != null) {
            //获取当前活动网络的网络信息
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            //判断是否有网络
            if (networkInfo == null) {
                //当前无网络连接
                typeName = CommonConstant.NETWORK_STATE_NONE;
                if (mCallBackNetWork != null) {
                    mCallBackNetWork.callBack(typeName);
                }
            } else {
                //有网络，判断是什么网络
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //当前是WiFi网络
                    typeName = CommonConstant.NETWORK_STATE_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //当前是移动网络
                    typeName = CommonConstant.NETWORK_STATE_MOBILE;
                }

                if (mCallBackNetWork != null) {
                    mCallBackNetWork.callBack(typeName);
                }
            }
        }
    }

    /**
     * Set call back network.
     *
     * @param mCallBackNetWork call back network
     */
    public void setCallBackNetWork(CallBackNetWork mCallBackNetWork) {
        // A replacement or null takes effect on the next broadcast; with null, states are still
        // computed but not reported.
        this.mCallBackNetWork = mCallBackNetWork;
    }
}
