/*
 * Callback through which NetworkChangeReceiver reports the current network state string.
 */
package com.quadania.egret.utils.net;

public interface CallBackNetWork {

    void callBack(String typeInfo);
}
