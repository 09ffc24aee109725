/*
 * Converts a channel login into the game's accid. convertAccount sends the login fields, game_id
 * and platform to the server's /account/convert. On a JSON answer carrying accid it stores accid
 * in the shared UserInfo, builds message and calls the callback. Any failure goes to
 * callback.onFailure instead.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.galbevel.channel.http.HttpManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's account side: turns a channel login into the ZT account of the game.
 */
public class ZTSDK {
    /** The login message of the last conversion, carrying accid. */
    public ZTMessage message;

    public int getCurrentVersion() {
        return 4;
    }

    /**
     * Asks the server for the account of the channel login in loginInfo; on success sets accid and
     * message, then calls onSuccess.
     */
    public void convertAccount(Activity activity, final IZTLibBase base, HashMap<String, Object> loginInfo,
                               HashMap<String, Boolean> extra, final ZTConvertSimple callback) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : loginInfo.entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than an empty value,
            // and a number 123 into "123".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Put after the login fields, so these two win over keys of the same name in loginInfo.
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("platform", String.valueOf(base.getPlatform()));
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/account/convert?", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // org.json's getString also coerces a non-string accid, so a number 42
                            // becomes "42". A missing key throws and goes to onFailure.
                            String accid = new JSONObject(result).getString("accid");
                            // Set before the callback, so isLogined is already true inside
                            // onSuccess.
                            IZTLibBase.getUserInfo().set("accid", accid);
                            // Replaced only on success; after a failure the field keeps the
                            // previous conversion's message.
                            message = new ZTMessage();
                            message.errcode = 0;
                            message.put("accid", accid);
                            callback.onSuccess(ZTSDK.this, base);
                        } catch (JSONException e) {
                            callback.onFailure(e, result, base);
                        }
                    }

                    @Override
                    public void onFailed(String result, int code) {
                        // No exception here; result is the body of the non-200 answer or the I/O
                        // error text.
                        callback.onFailure(null, result, base);
                    }
                });
    }
}
