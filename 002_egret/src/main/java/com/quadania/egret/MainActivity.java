/*
 * Sets up the game screen in a fixed order. The Egret runtime comes first, since the voice
 * recorder and the video helper both reach JS through it; ZTLibYsdk follows, given the Activity
 * before its init. Every SDK message is forwarded to JS as one JSON string, and a successful
 * message 8 starts the login.
 */
package com.quadania.egret;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galbevel.channel.ysdk.ZTLibYsdk;
import com.quadania.egret.constant.CommonConstant;
import com.quadania.egret.gme.AudioRecorderManager;
import com.quadania.egret.utils.widget.CGVideoHelper;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.UUID;

/**
 * The game's Activity: starts the Egret runtime, its native helpers and the SDK, hands the SDK's
 * messages to the game's JS and logs in once the SDK is initialised.
 */
public class MainActivity extends Activity {
    EgretNativeAndroid nativeAndroid;
    ZTLibYsdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid();
        // Each launch hands the recorder a new random UUID string.
        new AudioRecorderManager().init(this, nativeAndroid, UUID.randomUUID().toString());
        CGVideoHelper.getInstance().setJsBridge(nativeAndroid::callExternalInterface);

        sdk = new ZTLibYsdk();
        sdk.setActivity(this);
        sdk.initQuadaNia(CommonConstant.m_gameid, CommonConstant.m_gamename, true, new IZTListener() {
            @Override
            public void onFinished(int what, ZTMessage message) {
                // For what 8, errcode 0 and data {} the game gets
                // {"what":8,"errcode":0,"data":{}}; data is inserted as the object's JSON text,
                // unquoted.
                nativeAndroid.callExternalInterface("JsOnSDKMessage", "{\"what\":" + what
                        + ",\"errcode\":" + message.errcode + ",\"data\":" + message.getJson_obj() + "}");
                if (what == 8 && message.errcode == 0) {
                    // Login starts only after message 8 with errcode 0, so a failed init never
                    // opens the login dialog.
                    sdk.loginQuadaNia("1", "1", false);
                }
            }
        });
        sdk.onCreateGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume is passed to the SDK, which logs it.
        sdk.onResumeQuadaNia();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on after the platform's own handling, with the same request code,
        // result and Intent.
        sdk.onActivityResultQuadaNia(requestCode, resultCode, data);
    }
}
