/*
 * Runs the real MainActivity under Robolectric and reads what it sent to the game's JS from the
 * runtime's sentToJs list of [function name, argument] pairs. start() resets the server, YSDK and
 * user info before calling launch(). The wait helpers idle the main looper, so callbacks posted by
 * the SDK and by background threads get delivered.
 */
package com.quadania.egret;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;

import com.galbevel.channel.ysdk.ZTLibYsdk;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.tencent.ysdk.api.YSDKApi;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The program as Android starts it, with the stand-ins fresh, and what its game's JS receives. */
public class GameRun {
    public final MainActivity activity;
    public final EgretNativeAndroid runtime;
    public final ZTLibYsdk sdk;

    /**
     * The runtime and SDK are taken from the Activity that created them in onCreate, so tests
     * drive those same objects.
     */
    private GameRun(MainActivity activity) {
        this.activity = activity;
        runtime = activity.nativeAndroid;
        sdk = activity.sdk;
    }

    /** A first start of the program: no login held anywhere, the server's balance 0. */
    public static GameRun start() throws Exception {
        GameServer.start();
        GameServer.setBalance("0");
        GameServer.requests.clear();
        // Logging YSDK out and clearing accid and the privacy flag make the next launch behave as
        // a first start: login dialog shown, box unticked.
        YSDKApi.logout();
        YSDKApi.told.clear();
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.getUserInfo().set("gup_ysdk_privacy_checked", null);
        return launch();
    }

    /** The launcher Activity started again in the same process, the stand-ins as they are. */
    public static GameRun launch() {
        // setup() runs create, start and resume, so the SDK init and the resume forwarding have
        // both happened on return.
        return new GameRun(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Ticks the privacy box of the login dialog on screen and taps a login button, then waits for login message 1. */
    public JSONObject loginWith(String buttonName) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(id("gasdk_ysdk_id_privacy_check_box"))).setChecked(true);
        // Cleared before the tap so awaitMessage returns the message this login produced, not an
        // older message 1.
        runtime.sentToJs.clear();
        dialog.findViewById(id(buttonName)).performClick();
        return awaitMessage(1);
    }

    public int id(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById then returns null.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** What the game's JS received under this name, in order. */
    public List<JSONObject> sent(String name) throws JSONException {
        List<JSONObject> values = new ArrayList<>();
        // call[0] is the JS function name and call[1] its argument, parsed here as JSON.
        for (String[] call : runtime.sentToJs) {
            if (call[0].equals(name)) {
                values.add(new JSONObject(call[1]));
            }
        }
        return values;
    }

    /** The SDK messages with this number that the game received. */
    public List<JSONObject> messages(int what) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : sent("JsOnSDKMessage")) {
            if (message.getInt("what") == what) {
                found.add(message);
            }
        }
        return found;
    }

    /** Waits for an SDK message with this number; clear runtime.sentToJs first to wait for a new one. */
    public JSONObject awaitMessage(int what) throws Exception {
        waitUntil(() -> {
            try {
                return !messages(what).isEmpty();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        List<JSONObject> found = messages(what);
        // The newest match is returned when several were received.
        return found.get(found.size() - 1);
    }

    /** Runs the main thread until the condition holds, for up to 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Posted work runs before each check, and the 20 ms sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once 10 s have passed, checked only after the condition.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
