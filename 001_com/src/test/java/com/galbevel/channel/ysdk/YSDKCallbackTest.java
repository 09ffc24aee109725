/*
 * Robolectric tests of the YSDK channel's callbacks, driven by calling the listeners that the stub
 * YSDKApi captured. Wakeup notices keep, question or end the login. Anti-addiction instructions
 * appear one at a time as alerts or a web popup, and some log out. Relation data is logged and
 * crash extras are supplied. Outcomes are read from isLogined, logout message 7, YSDKApi.told and
 * the shown dialogs.
 */
package com.galbevel.channel.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.quadania.egret.GameRun;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Vector;

/** YSDK's wakeup, anti-addiction, relation and crash callbacks. */
@RunWith(RobolectricTestRunner.class)
public class YSDKCallbackTest {

    /**
     * Waits until the alert has closed, so the asserts that follow see the state after the click.
     */
    private static void tap(AlertDialog alert, int button) throws Exception {
        alert.getButton(button).performClick();
        GameRun.waitUntil(() -> !alert.isShowing());
    }

    @Test
    public void wakeupKeepsAsksOrLogsOut() throws Exception {
        GameRun game = GameRun.start();
        game.loginWith(YSDKLoginTest.QQ);
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
        // Flag 3302 leaves the login as it is.
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertTrue(game.sdk.isLogined());

        // Flag 3303 asks through an alert; its positive button keeps the account and calls
        // switchUser(false).
        wakeup.flag = 3303;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(alert).getTitle());
        tap(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(false, YSDKApi.told.get("switchUser")[0]);
        assertTrue(game.sdk.isLogined());

        // Once YSDK's own login has ended, the neutral button calls switchUser(true) and logs out
        // with message 7 errcode 0.
        YSDKApi.logout();
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(true, YSDKApi.told.get("switchUser")[0]);
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));
        assertFalse(game.sdk.isLogined());

        game.sdk.switchAccountQuadaNia();
        game.loginWith(YSDKLoginTest.QQ);
        // Flag 3301 after a fresh login logs out at once, with no alert tapped.
        wakeup.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));
        assertFalse(game.sdk.isLogined());
    }

    /**
     * Builds an instruction with the given type and modal and a fixed title, content and address.
     */
    private static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已到";
        ret.url = "https://h5.game-web.example/anti.html";
        return ret;
    }

    @Test
    public void antiAddictionShowsOneInstructionAtATime() throws Exception {
        GameRun game = GameRun.start();
        game.loginWith(YSDKLoginTest.QQ);
        AntiAddictRet tip = instruction(1, 0);
        // Type 1 with modal 0 shows an alert with the instruction's title and content and reports
        // that same object as executed.
        YSDKApi.antiAddictListener.onTimeLimitNotify(tip);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(alert).getTitle());
        assertEquals("今日游戏时间已到", shadowOf(alert).getMessage());
        assertSame(tip, YSDKApi.told.get("reportAntiAddictExecute")[0]);

        YSDKApi.told.clear();
        // A second instruction while the alert is open is neither reported nor shown.
        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(2, 1));
        assertNull(YSDKApi.told.get("reportAntiAddictExecute"));
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        // Confirming the modal 0 alert keeps the login.
        tap(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.sdk.isLogined());

        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(2, 1));
        // Confirming a type 2, modal 1 alert logs out with message 7 errcode 0.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));
        assertFalse(game.sdk.isLogined());

        game.runtime.sentToJs.clear();
        // Type 3 opens a popup whose web view loads the instruction's address. An instruction that
        // arrives meanwhile is not reported, and closing the popup logs out.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(3, 1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView page = popup.getContentView().findViewById(game.id("pop_window_webview"));
        assertEquals("https://h5.game-web.example/anti.html", shadowOf(page).getLastLoadedUrl());
        YSDKApi.told.clear();
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 0));
        assertNull(YSDKApi.told.get("reportAntiAddictExecute"));
        popup.getContentView().findViewById(game.id("pop_window_close")).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, game.awaitMessage(7).getInt("errcode"));

        AntiAddictRet refused = instruction(1, 0);
        // An instruction with ret 1 is not reported either; told has recorded no report since it
        // was last cleared.
        refused.ret = 1;
        YSDKApi.antiAddictListener.onTimeLimitNotify(refused);
        assertNull(YSDKApi.told.get("reportAntiAddictExecute"));
    }

    @Test
    public void relationIsLoggedAndCrashReportsGetTheirExtra() throws Exception {
        GameRun.start();
        PersonInfo person = new PersonInfo();
        person.nickName = "小明";
        UserRelationRet relation = new UserRelationRet();
        relation.persons = new Vector<>();
        relation.persons.add(person);
        YSDKApi.userListener.OnRelationNotify(relation);
        // The relation callback logs each person's nickname under the tag giant_YSDKCallback.
        assertTrue(ShadowLog.getLogsForTag("giant_YSDKCallback").stream().anyMatch(log -> log.msg.contains("nick_name: 小明")));

        // The crash extra message must end in a timestamp of the form yyyy-MM-dd HH:mm:ss, and the
        // extra data must be null.
        assertTrue(YSDKApi.buglyListener.OnCrashExtMessageNotify().matches(
                "new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(YSDKApi.buglyListener.OnCrashExtDataNotify());
    }
}
