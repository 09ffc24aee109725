// Stand-in for Tencent YSDK's API (sign-in, billing, anti-addiction, crash reports), which is not
// available here. login signs in a local user of the platform; recharge is billing and answers
// unpaid, unless a test's own call to setNextRechargePaid says otherwise; the rest is recorded in
// told and logged.
package com.tencent.ysdk.api;

import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class YSDKApi {
    private static final String TAG = "YSDKApi";

    /** The arguments each call was given last, by the call's name. */
    public static final Map<String, Object[]> told = new ConcurrentHashMap<>();
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;

    private static final Map<ePlatform, String> localUsers = new HashMap<>();
    private static UserLoginRet record;
    private static boolean nextRechargePaid;

    private static void tell(String call, Object... args) {
        Log.d(TAG, call + Arrays.toString(args));
        told.put(call, args);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static void init(boolean autoLogin) {
        tell("init", autoLogin);
    }

    public static void setMainActivity(String activityName) {
        tell("setMainActivity", activityName);
    }

    public static void setSensitivePermissionSwitchStatus(boolean on) {
        tell("setSensitivePermissionSwitchStatus", on);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static synchronized void login(ePlatform platform) {
        tell("login", platform);
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.ret = 0;
        ret.platform = platform.val();
        ret.open_id = localUsers.computeIfAbsent(platform, p -> token());
        ret.accessToken = token();
        ret.payToken = platform == ePlatform.QQ ? token() : "";
        ret.pf = "ysdk_" + platform.name().toLowerCase();
        ret.pf_key = token();
        record = ret;
        userListener.OnLoginNotify(ret);
    }

    public static synchronized void logout() {
        tell("logout");
        record = null;
    }

    public static synchronized void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            return;
        }
        ret.flag = record.flag;
        ret.ret = record.ret;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
    }

    public static synchronized boolean switchUser(boolean useLaunchedAccount) {
        tell("switchUser", useLaunchedAccount);
        return record != null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        tell("onActivityResult", requestCode, resultCode, data);
    }

    public static void setAntiAddictGameStart() {
        tell("setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        tell("setAntiAddictGameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        tell("reportAntiAddictExecute", ret, time);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long createTime, long level, long balance, HashMap<String, String> ext) {
        tell("reportGameRoleInfo", zoneId, zoneName, roleId, roleName, createTime, level, balance, ext);
    }

    /** Only a test's own call makes the next recharge paid. */
    public static synchronized void setNextRechargePaid() {
        nextRechargePaid = true;
    }

    public static void recharge(String zoneId, String amount, boolean canChange, byte[] icon, String ext,
                                PayListener listener) {
        tell("recharge", zoneId, amount, canChange, icon, ext, listener);
        PayRet ret = new PayRet();
        synchronized (YSDKApi.class) {
            ret.payState = nextRechargePaid ? 0 : 1;
            nextRechargePaid = false;
        }
        listener.OnPayNotify(ret);
    }
}
