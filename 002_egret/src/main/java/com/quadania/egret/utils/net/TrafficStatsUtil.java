/*
 * Computes a transfer speed string from device-wide byte counters, keeping the previous total in
 * static state between calls.
 */
package com.quadania.egret.utils.net;

import android.content.Context;
import android.net.TrafficStats;

import java.text.DecimalFormat;

/**
 * 流量检测
 */
public class TrafficStatsUtil {

    // 速度显示格式
    private static DecimalFormat showFloatFormat = new DecimalFormat("0.00");
    // 上一总量
    private static long lastTotalRxBytes = 0;

    /**
     * Call with the current getTotalRxBytes value before the first updateViewData; otherwise the
     * first delta is the whole counter.
     */
    public static void setLastTotalRxBytes(long total){
        lastTotalRxBytes = total;
    }

    public static String updateViewData(Context mContext, long mInterval) {
        long totalRxBytes = getTotalRxBytes(mContext);
        // mInterval is in milliseconds: 512000 bytes over 500 ms gives 1024000 bytes/s, shown as
        // 1000.00KB/s. A zero interval throws ArithmeticException.
        long speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / mInterval);
        //将最后一次的接收的总数据保存
        lastTotalRxBytes = totalRxBytes;
        return showSpeed(speed);
    }

    // 显示网速
    private static String showSpeed(double speed) {

        String ui_text = null;
        // At or above 1048576 bytes/s the unit switches to MB/s.
        if (speed >= 1024 * 1024) {
            ui_text = showFloatFormat.format(speed / (1024 * 1024)) + "MB/s";
        } else {
            ui_text = showFloatFormat.format(speed / (1024)) + "KB/s";
        }

        return ui_text;
    }

    // 获得设备的总流量（接收加发送），不支持统计时返回0
    public static long getTotalRxBytes(Context mContext) {
        return TrafficStats.getUidRxBytes(getAppUid(mContext)) ==
                TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
    }

    // 获取当前应用程序的uid
    private static int getAppUid(Context mContext) {
        int uid = -1;
        try {
            uid = mContext.getApplicationInfo().uid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uid;
    }
}
