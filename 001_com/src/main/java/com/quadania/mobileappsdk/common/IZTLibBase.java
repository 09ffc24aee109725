/*
 * Shared base of the channel SDKs: it holds the game's Activity, a process-wide key-value store
 * and the game's listener, and turns game calls into messages. setActivity must run first, since
 * it registers the instance, fills UserInfo from ztsdk_config.properties and sets the server
 * address. initQuadaNia then stores the listener and game_id before calling the channel's init.
 * payQuadaNia creates the order through HttpManager and passes control to the channel's
 * postPayQuadaNia. Results and logout reach the game through sendMessage.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.channel.http.HttpManager;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.sdk.ZTSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's base, which each channel extends. The channel object that the game creates with its
 * Activity is the one getInstance() returns.
 */
public abstract class IZTLibBase {
    protected static final String TAG = "IZTLibBase";
    /**
     * Null until setActivity runs; the last instance to call it is the one getInstance returns.
     */
    private static IZTLibBase instance;
    /**
     * Static, so one store is shared by every instance and outlives a new Activity.
     */
    private static final UserInfo userInfo = new UserInfo();

    protected Activity mActivity;
    /** 2 for QQ, 1 for WeChat. */
    protected int mTencentLoginType;
    /**
     * Each instance gets its own ZTSDK, whose convertAccount turns a channel login into accid.
     */
    protected ZTSDK mGameListener = new ZTSDK();
    private IZTListener listener;
    private ZTPayInfo payInfo;

    /**
     * Keys and values of the SDK for the life of the process: the settings of ztsdk_config.properties, game_id, zoneId, accid
     * and the login dialog's choices. Setting null clears a key.
     */
    public static class UserInfo {
        /**
         * ConcurrentHashMap allows no null value, which is why set turns a null value into
         * removal.
         */
        private final Map<String, String> values = new ConcurrentHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void set(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }

    public static IZTLibBase getInstance() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Makes this channel the SDK's one instance, working on the game's Activity, and reads the
     * settings of ztsdk_config.properties.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        instance = this;
        Properties props = new Properties();
        // A missing or unreadable file is only logged; props then stays empty and UserInfo keeps
        // what it had.
        try (InputStream is = activity.getAssets().open("ztsdk_config.properties")) {
            props.load(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "ztsdk_config.properties: " + e.getMessage());
        }
        // Keys such as accid and game_id are never cleared here, only overwritten when the file
        // holds the same name.
        for (String key : props.stringPropertyNames()) {
            userInfo.set(key, props.getProperty(key));
        }
        // getProperty gives null when the key is absent. The order and account addresses then
        // start with "null", and their requests fail through onFailed.
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = props.getProperty("config.sdk.server_url");
    }

    public Context getContext() {
        return mActivity;
    }

    public ZTPayInfo getPayInfo() {
        return payInfo;
    }

    public void setTencentLoginType(int type) {
        mTencentLoginType = type;
    }

    public boolean isLogined() {
        // Logged in means a non-empty accid, which ZTSDK.convertAccount sets and logoutQuadania
        // clears.
        return !TextUtils.isEmpty(userInfo.get("accid"));
    }

    /** Hands the message to the game's listener: 1 login, 3 pay, 7 logout, 8 init. */
    public void sendMessage(int what, ZTMessage message) {
        // message must not be null, since its errcode is read here for the log.
        Log.d(TAG, "sendMessage " + what + ", errcode " + message.errcode + ": " + message.getJson_obj());
        // Messages sent before initQuadaNia stores a listener are logged and dropped.
        if (listener != null) {
            listener.onFinished(what, message);
        }
    }

    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        // The listener and game_id are stored before the channel's init, so that init can already
        // send message 8 and read game_id.
        this.listener = listener;
        userInfo.set("game_id", gameId);
        initGASDKChannelBack(gameId, appName, isLandScape);
    }

    /** The channel's init. */
    public void initGASDKChannelBack(String gameId, String appName, boolean isLandScape) {
    }

    public void loginQuadaNia(String zoneId, String zoneName, boolean shouldAutoLoginSuccess) {
        // Only the zone is recorded here; the rest of the login is left to overriding channels.
        userInfo.set("zoneId", zoneId);
    }

    public void logoutQuadania() {
        // Setting null removes accid, so isLogined is already false when the game hears message 7
        // with errcode 0.
        userInfo.set("accid", null);
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        sendMessage(7, message);
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    /** The channel's hooks. */
    public void switchAccountQuadaNia() {
    }

    public void onResumeQuadaNia() {
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
    }

    public void loginOkQuadaNia(String roleID, String roleName, String roleLevel, String zoneID, String zoneName) {
    }

    public void loginOkQuadaNia(String roleID, String roleName, String roleLevel, String zoneID, String zoneName,
                                Map<String, Object> map) {
    }

    public void roleLevelUpQuadaNia(String roleID, String roleName, String zoneID, String zoneName, int level) {
    }

    public void roleLevelUpQuadaNia(String roleID, String roleName, String zoneID, String zoneName, String level,
                                    Map<String, Object> map) {
    }

    /** The channel's own parameters of a new order. */
    public void PreOrder(RequestParams postParams) {
    }

    public abstract String getAdapter();

    public abstract int getPlatform();

    /** The channel's payment of the order that payQuadaNia created, in getPayInfo(). */
    protected abstract void postPayQuadaNia();

    /**
     * Creates the order on the server, keeps its id and answer in the pay info and hands over to
     * the channel. A failed order is reported as pay message 3 with errcode -1.
     */
    public void payQuadaNia(final ZTPayInfo info) {
        // Kept before the request so the channel finds this order through getPayInfo in
        // postPayQuadaNia; a newer payQuadaNia replaces it.
        payInfo = info;
        RequestParams params = new RequestParams();
        params.put("game_id", userInfo.get("game_id"));
        params.put("accid", userInfo.get("accid"));
        params.put("zone_id", info.getZoneId());
        params.put("amount", String.valueOf(info.getAmount()));
        params.put("product_name", info.getProductName());
        params.put("extra", info.getExtra());
        // The channel adds or overwrites parameters after the base ones. A null value, such as
        // accid when nobody is logged in, goes out as an empty value.
        PreOrder(params);
        // The answer comes back on the main thread, so postPayQuadaNia and sendMessage run there.
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/order/create?", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject answer = new JSONObject(result);
                            // getString throws when order_id is missing, before any field of info
                            // changes, and the order is then treated as failed.
                            info.setOrderId(answer.getString("order_id"));
                            info.setJsonExtra(answer);
                        } catch (JSONException e) {
                            // The 200 only reaches the log; the game sees the same errcode -1 as
                            // for a network failure.
                            onFailed(result, 200);
                            return;
                        }
                        postPayQuadaNia();
                    }

                    @Override
                    public void onFailed(String result, int code) {
                        Log.d(TAG, "order failed, " + code + ": " + result);
                        ZTMessage message = new ZTMessage();
                        // The message carries no detail; the status and body only go to the log.
                        message.errcode = -1;
                        sendMessage(3, message);
                    }
                });
    }

    /**
     * "openUserPolicy" and "openPrivacyPolicy" open the page that the setting config.sdk.NAME names.
     */
    public void callFunction(String name, Object param) {
        // For name "openUserPolicy" this reads the setting config.sdk.openUserPolicy. A missing or
        // empty setting does nothing.
        String url = userInfo.get("config.sdk." + name);
        if (!TextUtils.isEmpty(url)) {
            // Needs mActivity from setActivity; the page opens in whatever app handles ACTION_VIEW
            // for that URI.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
