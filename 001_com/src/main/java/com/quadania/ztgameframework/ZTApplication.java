/*
 * Application start-up reads two settings from a properties file in the app's assets and only logs
 * whether both are non-empty.
 */
package com.quadania.ztgameframework;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.ZTBaseApplication;

import java.io.InputStream;
import java.util.Properties;

public class ZTApplication extends ZTBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Properties props = new Properties();
        // If the asset is missing or unreadable, the error is printed and props stays empty, so
        // both lookups return null.
        try (InputStream is = getAssets().open("ztsdk_config.properties")) {
            props.load(is);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        String appId = (String) props.get("config.sdk.gdt_appid");
        String appkey = (String) props.get("config.sdk.gdt_appkey");

        // Null and empty values both take the else branch.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appkey)) {
            Log.d("giant", "onCreate: gdt init");
        } else {
            Log.d("giant", "appid or appkey is null");
        }

    }

}
