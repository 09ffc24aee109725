/*
 * Adapts the YSDK channel to the IZTLibBase lifecycle. init registers one callback object with
 * YSDK, and login, payment and pre-order read the stored YSDK login record into shared fields
 * (openId, tokens, pf, pfKey) through loginSuccessByRet. Login either reuses that record or shows
 * a YSDKLoginDialog; convertAccount then passes the openid and token to the game listener and, on
 * success, sends message 1 carrying a "tencent" JSON of those fields. letUserLogout,
 * switchAccountQuadaNia and an expired login at payment time clear "accid" and send message 7.
 * Role events are parsed into numbers and reported to YSDK.
 */
package com.galbevel.channel.ysdk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibYsdk extends IZTLibBase {

    private String LOG_TAG = "ZTLibYsdk";
    /**
     * Filled by loginSuccessByRet: for QQ records mAccessToken and mPayToken both come from the
     * record, while for WX records mPayToken is set to "". Other platform values leave both tokens
     * as they were.
     */
    private String mAccessToken;
    private String mPayToken;
    private String pf;
    private String pfKey;
    /**
     * Never assigned anywhere else, so the "acctype" entry in the login JSON always carries this
     * empty string.
     */
    private String acctType = "";
    private String openId;
    private String userKey;
    private String sessionId;
    private String sessionType;
    private String gameID;
    private boolean isFirst = false;

    public void onCreateGame() {
        Log.d(LOG_TAG, "onCreateGame:" + mActivity.getLocalClassName());
        // YSDK is given the activity's local class name, not the activity object itself.
        YSDKApi.setMainActivity(mActivity.getLocalClassName());
    }

    @Override
    protected void postPayQuadaNia() {
        Log.d(LOG_TAG, "postPayQuadaNia");
        // A platform other than None means YSDK still holds a login record with flag 0, so the
        // fields are refreshed from that record before they are copied into PayModule.
        ePlatform platform = getYdkPlatform();
        if (ePlatform.None != platform) {
            loginSuccess();
            ZTPayInfo payinfo = getPayInfo();
            // mTencentLoginType (2 for QQ, 1 for WX, as set in loginSuccessByRet) tells PayModule
            // which of the tokens applies.
            PayModule payModule = new PayModule(payinfo, getContext(), openId, mAccessToken, mPayToken, pf, pfKey, mTencentLoginType);
            payModule.doOrderResult(payinfo.getJsonExtra());
        } else {
            ZTGiantCommonUtils.ZTToast.showShort(mActivity, "登录态过期，请重新登录");
            YSDKApi.logout();
            // With no login record the user is logged out, "accid" is cleared and message 7 is
            // sent with errcode -1, unlike the errcode 0 sent by a normal logout.
            getUserInfo().set("accid", null);
            ZTMessage message = new ZTMessage();
            message.errcode = -1;
            getInstance().sendMessage(7, message);
        }

    }


    @Override
    public void onResumeQuadaNia() {
        Log.d(LOG_TAG, "onResumeQuadaNia");
        super.onResumeQuadaNia();
        if(getAdapter().equals("ysdkguangdiantong")){
            Log.i("giant","GADCGdt:onResume-"+isFirst);
            // Under the ysdkguangdiantong adapter, the first resume only sets isFirst and returns;
            // later resumes pass straight through.
            if(!isFirst){
                isFirst = true;
                return;
            }
        }

    }

    @Override
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResultQuadaNia,requestCode:" + requestCode + ",resultCode:" + resultCode + ",isSwitch = " + isSwitch);
        super.onActivityResultQuadaNia(requestCode, resultCode, data);
        // Only for request code 11101 and game 5256 can a result be held back from YSDK; every
        // other result reaches YSDKApi.onActivityResult.
        if (requestCode == 11101) {
            try {
                if ("5256".equals(gameID)) {
                    // The static int field actionType is read by reflection on another SDK's
                    // class; if the class or field is missing, the exception is printed and the
                    // result is forwarded as usual.
                    Class<?> clazz = Class.forName("com.gasdk.gup.sharesdk.controller.MPlatform");
                    Field actionTypeField = clazz.getDeclaredField("actionType");
                    int actionType = actionTypeField.getInt(null);
                    Log.e(LOG_TAG, "onActivityResultQuadaNia: " + actionType);
                    // When actionType is 1 and no account switch is in progress, the method
                    // returns early and YSDK never sees this result.
                    if (actionType == 1) {
                        if (!isSwitch) {
                            Log.e(LOG_TAG, "onActivityResultQuadaNia: QQ  power login lite ");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initGASDKChannelBack(String gameId, String appName, boolean isLandScape) {
        super.initGASDKChannelBack(gameId, appName, isLandScape);
        try {
            init(gameId);
            Log.d(TAG, "initGASDKChannelBack: gameId:"+gameId+", appName:"+appName+", isLandSc"+isLandScape);
        }catch (Exception e){
            Log.i(LOG_TAG,"initQuadaNia Exception："+e.getMessage());
            // If the first init throws, init runs once more outside any try, so a second failure
            // propagates to the caller.
            init(gameId);
        }
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        Log.d(LOG_TAG, "initQuadaNia,gameId:" + gameId + ",appName:" + appName);
        super.initQuadaNia(gameId, appName, isLandScape, listener);
    }

    private void init(String gameId) {
        gameID = gameId;
        YSDKApi.init(true);
        // One YSDKCallback instance serves as the bugly, user, anti-addiction and anti-register
        // window listener, and all of them report to mTencentListener.
        YSDKCallback ysdkCallback = new YSDKCallback(mActivity, mTencentListener);
        YSDKApi.setBuglyListener(ysdkCallback);
        YSDKApi.setUserListener(ysdkCallback);
        YSDKApi.setAntiAddictListener(ysdkCallback);
        YSDKApi.setAntiRegisterWindowCloseListener(ysdkCallback);
        YSDKApi.setSensitivePermissionSwitchStatus(true);
        // Each init clears the switch flag that onActivityResultQuadaNia checks, and then reports
        // init with message 8, errcode 0.
        isSwitch = false;
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        sendMessage(8, message);
    }

    TencentListener mTencentListener = new TencentListener() {

        @Override
        public void onSuccess(JSONObject data) {
            try {
                Log.d(LOG_TAG, "mTencentListener  onSuccess isLogin : " + isLogined());
                loginSuccess();
                if (!getInstance().isLogined()) {
                    Log.d(LOG_TAG, "mTencentListener  onSuccess......重新登录");
                    convertAccount(openId, mAccessToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            Log.d(LOG_TAG, "mTencentListener  onFailure......");
        }

        @Override
        public void realNameWindowsClose() {
            Log.d(LOG_TAG, "mTencentListener  realNameWindowsClose......");
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            Log.d(LOG_TAG, "mTencentListener  realNameWindowsClose......UserLoginRet: " + ret.toString());
            // After the real-name window closes, a record with a nonzero ret counts as failed:
            // YSDK logs out and the shared login dialog is shown again, created on first use and
            // left alone if already visible.
            if (ret.ret != 0) {
                YSDKApi.logout();
                if (mYsdkLoginDialog == null || !mYsdkLoginDialog.isShowing()) {
                    if (mYsdkLoginDialog == null) {
                        mYsdkLoginDialog = new YSDKLoginDialog(mActivity);
                    }
                    mYsdkLoginDialog.show();
                }
            }
        }
    };

    /**
     * Gives other classes the same listener instance that init registers with YSDK.
     */
    public TencentListener getmTencentListener() {
        return mTencentListener;
    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean shouldAutoLoginSuccess) {
        Log.d(LOG_TAG, "loginQuadaNia,zoneId:" + zoneId + ",zoneName:" + zoneName + ",isAutoLogin:" + shouldAutoLoginSuccess);
        super.loginQuadaNia(zoneId, zoneName, shouldAutoLoginSuccess);
        UserLoginRet ret = new UserLoginRet();

        // When ret.flag is 0, its fields go through loginSuccessByRet and then convertAccount; any
        // Throwable is swallowed and the method returns without the platform check below.
        if (ret.flag == 0) {
            Log.d(LOG_TAG, "getLoginRecordWithFreeLogin");
            try {
                loginSuccessByRet(ret);
                convertAccount(openId, mAccessToken);
            } catch (Throwable e) {

            }
            return;
        }

        ePlatform platform = getYdkPlatform();
        if (ePlatform.None != platform) {
            Log.d(LOG_TAG, "loginQuadaNia ePlatform.None != platform");
            loginSuccess();
            convertAccount(openId, mAccessToken);
        } else {
            // With no usable record the login dialog is created once and reused; show is skipped
            // if the dialog is already visible.
            if (mYsdkLoginDialog == null || !mYsdkLoginDialog.isShowing()) {
                if (mYsdkLoginDialog == null) {
                    mYsdkLoginDialog = new YSDKLoginDialog(mActivity);
                }
                mYsdkLoginDialog.show();
            }
        }


    }

    public ePlatform getYdkPlatform () {   //这里可以查询之前的登录态。这样就二次登录。
        Log.d(LOG_TAG, "getYdkPlatform");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d(LOG_TAG, "getYdkPlatform,ret:" + ret.toString());
        if (ret.flag == 0) //存在登录态， 二次登录成功。
        {
            return ePlatform.getEnum(ret.platform);
        } else {
            return ePlatform.None;
        }
    }

    /**
     * Reads the current YSDK login record and applies it. It also ends any account switch, so
     * later results for game 5256 with actionType 1 are held back again.
     */
    private void loginSuccess() {
        Log.d(LOG_TAG, "loginSuccess");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d(LOG_TAG, "UserLoginRet: " + ret.toString());
        loginSuccessByRet(ret);
        isSwitch = false;

    }

    private void loginSuccessByRet(UserLoginRet ret) {
        // A nonzero ret logs the user out through letUserLogout and leaves every stored field
        // unchanged.
        if (ret.ret != 0) {
            letUserLogout();
            return;
        }

        openId = ret.open_id.trim();
        pf = ret.pf.trim();
        pfKey = ret.pf_key.trim();
        // Record platform 1 maps to login type 2 (QQ) and platform 2 maps to login type 1 (WX).
        // For example, a WX record sets userKey to the access token, sessionId to "hy_gameid" and
        // login type 1; a QQ record uses the pay token as userKey instead.
        if (ret.platform == 1) {
            mAccessToken = ret.getAccessToken().trim();
            mPayToken = ret.getPayToken().trim();

            userKey = mPayToken;
            sessionId = "openid";
            sessionType = "kp_actoken";
            Log.e(LOG_TAG, "PLATFORM_ID_QQ loginSuccess");
            getInstance().setTencentLoginType(2);  //"qq";
        } else if (ret.platform == 2) {
            mAccessToken = ret.getAccessToken().trim();
            mPayToken = "";
            userKey = mAccessToken;
            sessionId = "hy_gameid";
            sessionType = "wc_actoken";
            Log.e(LOG_TAG, "PLATFORM_ID_WX loginSuccess");
            getInstance().setTencentLoginType(1);// "wx";
        }

    }

    /**
     * Sends message 7 with errcode 0 after clearing "accid", the same signal switchAccountQuadaNia
     * sends.
     */
    public void letUserLogout() {
        Log.d(LOG_TAG, "logout  letUserLogout");
        YSDKApi.logout();
        getUserInfo().set("accid", null);
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        getInstance().sendMessage(7, message);
    }

    public void convertAccount(String openid, String accessToken) {
        Log.d(LOG_TAG, "convertAccount");
        // An empty openid or token ends the call silently: no conversion request is made and no
        // message is sent.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
            return;
        }

        HashMap<String, Boolean> extra = new HashMap<>();
        extra.put("account", true);
        extra.put("send_message", true);


        HashMap<String, Object> logininfo = new HashMap<>();
        logininfo.put("openid", openid);
        logininfo.put("token", accessToken);
        // A login type other than 1 or 2 leaves "type" out of the login info entirely.
        if (mTencentLoginType == 2 /*qq*/) {
            logininfo.put("type", "qq");
        } else if (mTencentLoginType == 1 /*wx*/) {
            logininfo.put("type", "wx");
        }
        mGameListener.convertAccount(mActivity, this,
                logininfo, extra,
                new ZTConvertSimple() {
                    @Override
                    public void onSuccess(ZTSDK sdk, IZTLibBase base) {
                        try {
                            int version = mGameListener.getCurrentVersion();
                            if (version != 4) {
                                version = mGameListener.getCurrentVersion();
                            }
                            // On success the login dialog, if showing, is closed before the result
                            // message is built.
                            if (mYsdkLoginDialog != null && mYsdkLoginDialog.isShowing()) {
                                mYsdkLoginDialog.dismiss();
                            }
                            ZTMessage message = sdk.message;

                            // The JSON is built from the stored fields, not from the openid and
                            // token arguments, so it reflects the last applied login record.
                            JSONObject json = new JSONObject();
                            json.put("openid", openId);
                            json.put("accesstoken", mAccessToken);
                            json.put("paytoken", mPayToken);
                            json.put("pf", pf);
                            json.put("pfkey", pfKey);
                            json.put("userkey", userKey);
                            json.put("acctype", acctType);
                            json.put("sessiontype", sessionType);
                            json.put("sessionid", sessionId);
                            message.put("tencent", json);
                            // Message 1 goes out before YSDK is told the game has started for
                            // anti-addiction tracking.
                            sendMessage(1, message);
                            YSDKApi.setAntiAddictGameStart();
                            Log.d(LOG_TAG, "setAntiAddictGameStart");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String msg, IZTLibBase base) {
                        // A failed conversion logs YSDK out first, then lets the base handler
                        // report the failure.
                        YSDKApi.logout();
                        super.onFailure(e, msg, base);
                    }

                });


    }

    @Override
    public void logoutQuadania() {
        Log.d(LOG_TAG, "logoutQuadania");
        super.logoutQuadania();
        YSDKApi.logout();
    }

    @Override
    public boolean isHasSwitchAccountQuadaNia() {
        return true;
    }

    private boolean isSwitch = false;
    @Override
    public void switchAccountQuadaNia() {
        Log.d(LOG_TAG, "switchAccountQuadaNia");
        super.switchAccountQuadaNia();
        YSDKApi.logout();
        getUserInfo().set("accid", null);
        // While this flag is true, onActivityResultQuadaNia forwards results for game 5256 even when
        // actionType is 1. It is reset by init and loginSuccess.
        isSwitch = true;
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        sendMessage(7, message);
        // Game 5218 gets message 7 but no login dialog; for every other game the dialog is created
        // if needed and shown unless already visible.
        if ("5218".equals(gameID)) {
            //该游戏切换账号时不弹出登录框
        } else {
            if (mYsdkLoginDialog == null) {
                mYsdkLoginDialog = new YSDKLoginDialog(mActivity);
            }
            if (mYsdkLoginDialog != null && !mYsdkLoginDialog.isShowing()) {
                mYsdkLoginDialog.show();
            }
        }

    }

    @Override
    public String getAdapter() {
        return "ysdk2";
    }

    /**
     * One dialog instance is shared by the login, switch and real-name paths and is dismissed when
     * an account conversion succeeds.
     */
    private YSDKLoginDialog mYsdkLoginDialog;

    @Override
    public void loginOkQuadaNia(String roleID, String roleName,
                              String roleLevel, String zoneID, String zoneName) {
        Log.d(LOG_TAG, "loginOkQuadaNia");
        super.loginOkQuadaNia(roleID, roleName, roleLevel, zoneID, zoneName);
        // Both the base five-argument call above and this map overload run, and the overload calls
        // its own base method again with a null map.
        loginOkQuadaNia(roleID, roleName, roleLevel, zoneID, zoneName, null);
    }


    @Override
    public void loginOkQuadaNia(String roleID, String roleName, String roleLevel, String zoneID, String zoneName, Map<String, Object> map) {
        Log.d(LOG_TAG, "loginOkQuadaNia,map");
        super.loginOkQuadaNia(roleID, roleName, roleLevel, zoneID, zoneName, map);
        try {
            Long create_role_time = 0L;
            if (map != null) {
                // A map without "login_ok_create_roletime" throws on toString; the catch below
                // then logs it and no role info is reported.
                String createTimeStr = map.get("login_ok_create_roletime").toString();
                if (!TextUtils.isEmpty(createTimeStr)) {
                    create_role_time = Long.parseLong(createTimeStr);
                }
            }
            // For example, a map entry "1234" and roleLevel "12" report creation time 1234, level
            // 12 and balance 0. A non-numeric level throws NumberFormatException and nothing is
            // reported; a null map gives creation time 0.
            Long roleLevel_Long = Long.parseLong(roleLevel);
            submitRoleInfo(zoneID, zoneName, roleID, roleName, create_role_time, roleLevel_Long, 0L, null);
        } catch (Exception e) {
            Log.d(LOG_TAG, "loginOkQuadaNia,map,exception:" + e.getMessage());
        }
    }

    @Override
    public void roleLevelUpQuadaNia(String roleID, String roleName,
                                  String zoneID, String zoneName, int level) {
        Log.d(LOG_TAG, "roleLevelUpQuadaNia");
        super.roleLevelUpQuadaNia(roleID, roleName, zoneID, zoneName, level);
        // The int level is turned into a string only so that the map overload can parse it back
        // with Long.parseLong.
        roleLevelUpQuadaNia(roleID, roleName, zoneID, zoneName, String.valueOf(level), null);
    }


    @Override
    public void roleLevelUpQuadaNia(String roleID, String roleName, String zoneID, String zoneName, String level, Map<String, Object> map) {
        Log.d(LOG_TAG, "roleLevelUpQuadaNia,map");
        super.roleLevelUpQuadaNia(roleID, roleName, zoneID, zoneName, level, map);
        try {
            Long create_role_time = 0L;
            if (map != null) {
                // Same parsing as in loginOkQuadaNia: a missing key or a non-numeric value ends in
                // the catch, and nothing reaches YSDK.
                String createTimeStr = map.get("login_ok_create_roletime").toString();
                if (!TextUtils.isEmpty(createTimeStr)) {
                    create_role_time = Long.parseLong(createTimeStr);
                }
            }
            Long roleLevel_Long = Long.parseLong(level);
            submitRoleInfo(zoneID, zoneName, roleID, roleName, create_role_time, roleLevel_Long, 0L, null);
        } catch (Exception e) {
            Log.d(LOG_TAG, "roleLevelUpQuadaNia,map,exception:" + e.getMessage());
        }
    }

    /**
     * 向YSDK上报角色信息
     *
     * @param zoneID         游戏的区服id
     * @param zoneName       游戏的区服名称
     * @param roleID         角色id
     * @param roleName       角色名
     * @param create_role_time 角色创建时间
     * @param roleLevel      角色等级
     * @param balance        游戏币，无则为0
     * @param ext            扩展信息
     */
    private void submitRoleInfo(String zoneID, String zoneName, String roleID, String roleName, long create_role_time, long roleLevel, long balance, HashMap<String, String> ext) {
        Log.d(LOG_TAG, "submitRoleInfo");
        YSDKApi.reportGameRoleInfo(zoneID, zoneName, roleID, roleName, create_role_time, roleLevel, balance, ext);
    }


    @Override
    public int getPlatform() {
        return 57;
    }


    public void PreOrder(RequestParams postParams ) {
        JSONObject vendor_params_json = new JSONObject();
        try {
            vendor_params_json.put("pf", pf);
            vendor_params_json.put("pfkey", pfKey);
            vendor_params_json.put("ysdk_openid", openId);
            // The "adapter" entry is added only when the SDK instance reports platform 111.
            if(getInstance().getPlatform() == 111){
                vendor_params_json.put("adapter", "ysdkguangdiantong");
            }
            // QQ orders send the pay token as openkey and WX orders send the access token,
            // matching the userKey chosen in loginSuccessByRet.
            if (mTencentLoginType == 2 /*qq*/) {
                vendor_params_json.put("openkey", mPayToken);
                vendor_params_json.put("type", "qq");
            } else if (mTencentLoginType == 1 /*wx*/) {
                vendor_params_json.put("openkey", mAccessToken);
                vendor_params_json.put("type", "wx");
            }
        } catch (Exception e) {
        }
        // Any exception while filling the JSON is swallowed, so vendor_params is still posted with
        // whatever entries were added before it.
        postParams.put("vendor_params", vendor_params_json.toString());
    }
}
