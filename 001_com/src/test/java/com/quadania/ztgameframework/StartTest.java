/*
 * Checks the first launch. The application class and its startup log come first. Then come the SDK
 * singleton, its message 8, the user info it fills, YSDK's setup calls and listeners, and the
 * login dialog that MainActivity opens after message 8.
 */
package com.quadania.ztgameframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galbevel.channel.ysdk.YSDKLoginDialog;
import com.quadania.egret.GameRun;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.wxapi.WXEntryActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startInitialisesTheSdkAndShowsTheLoginDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZTApplication);
        // This line is logged while the application starts, before GameRun creates any Activity.
        assertTrue(ShadowLog.getLogsForTag("giant").stream().anyMatch(l -> l.msg.equals("appid or appkey is null")));

        GameRun game = GameRun.start();
        // The SDK that MainActivity built is the one IZTLibBase hands out.
        assertSame(game.sdk, IZTLibBase.getInstance());
        assertEquals(0, game.awaitMessage(8).getInt("errcode"));
        assertEquals("5273", IZTLibBase.getUserInfo().get("game_id"));
        assertEquals("giantysdk_pay_icon", IZTLibBase.getUserInfo().get("config.ysdk.icon"));
        assertEquals("com.quadania.egret.MainActivity", YSDKApi.told.get("setMainActivity")[0]);
        assertNotNull(YSDKApi.userListener);
        assertNotNull(YSDKApi.antiAddictListener);
        assertNotNull(YSDKApi.buglyListener);
        assertNotNull(YSDKApi.windowCloseListener);
        // The dialog is up without any tap, because MainActivity logs in as soon as message 8
        // reports errcode 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof YSDKLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatEntryStartsAndHandsOn() {
        // WXEntryActivity finishes itself already during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
