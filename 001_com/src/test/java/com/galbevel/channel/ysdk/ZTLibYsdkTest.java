/*
 * Checks the SDK calls that follow login. Each test starts the program, drives ZTLibYsdk directly
 * through GameRun.sdk and reads the outcome from YSDKApi.told, from the SDK's messages to JS and
 * from the login dialog captured at start.
 */
package com.galbevel.channel.ysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quadania.egret.GameRun;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** Logout, switching account, role reports, activity results and resume. */
@RunWith(RobolectricTestRunner.class)
public class ZTLibYsdkTest {

    @Test
    public void logoutEndsBothSessions() throws Exception {
        GameRun game = GameRun.start();
        game.loginWith(YSDKLoginTest.QQ);
        // Logout ends both the YSDK session and the SDK's own, and tells the game with message 7,
        // errcode 0.
        game.sdk.logoutQuadania();
        assertNotNull(YSDKApi.told.get("logout"));
        assertFalse(game.sdk.isLogined());
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));
    }

    @Test
    public void switchAccountShowsTheLoginDialogExceptForGame5218() throws Exception {
        GameRun game = GameRun.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        game.loginWith(YSDKLoginTest.QQ);
        assertTrue(game.sdk.isHasSwitchAccountQuadaNia());
        YSDKApi.told.clear();
        // Switching logs out the same way, sends message 7 and then shows the very dialog captured
        // at start again.
        game.sdk.switchAccountQuadaNia();
        assertNotNull(YSDKApi.told.get("logout"));
        assertFalse(game.sdk.isLogined());
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));
        assertTrue(dialog.isShowing());

        // Once the channel callback names game 5218, switching leaves the dismissed dialog closed.
        game.sdk.initGASDKChannelBack("5218", "", true);
        dialog.dismiss();
        game.sdk.switchAccountQuadaNia();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roleReportsReachYsdk() throws Exception {
        GameRun game = GameRun.start();
        game.sdk.loginOkQuadaNia("r1", "角色", "30", "z1", "一区");
        // The report's arguments run zone id, zone name, role id, role name, then numbers: the
        // string level "30" arrives as 30L, and with no create time given that slot is 0L.
        assertArrayEquals(new Object[]{"z1", "一区", "r1", "角色", 0L, 30L, 0L, null}, YSDKApi.told.get("reportGameRoleInfo"));
        game.sdk.loginOkQuadaNia("r1", "角色", "31", "z1", "一区",
                Collections.singletonMap("login_ok_create_roletime", "1700000000"));
        assertArrayEquals(new Object[]{"z1", "一区", "r1", "角色", 1700000000L, 31L, 0L, null}, YSDKApi.told.get("reportGameRoleInfo"));
        // A level-up passes its int level into the same level slot, 32 becoming 32L.
        game.sdk.roleLevelUpQuadaNia("r1", "角色", "z1", "一区", 32);
        assertEquals(32L, YSDKApi.told.get("reportGameRoleInfo")[5]);

        YSDKApi.told.clear();
        // A level that is not a decimal number, such as "三十三", produces no report at all rather
        // than a zero.
        game.sdk.roleLevelUpQuadaNia("r1", "角色", "z1", "一区", "三十三", null);
        assertNull(YSDKApi.told.get("reportGameRoleInfo"));
    }

    @Test
    public void activityResultsAndResumeReachTheSdk() throws Exception {
        GameRun game = GameRun.start();
        Intent data = new Intent("qq.answer");
        // The request code, the result and the same Intent object reach YSDK unchanged.
        shadowOf(game.activity).callOnActivityResult(11101, Activity.RESULT_OK, data);
        assertArrayEquals(new Object[]{11101, Activity.RESULT_OK, data}, YSDKApi.told.get("onActivityResult"));
        // The resume is seen only through the log line ZTLibYsdk writes under its own tag.
        assertTrue(ShadowLog.getLogsForTag("ZTLibYsdk").stream().anyMatch(log -> log.msg.equals("onResumeQuadaNia")));
    }
}
