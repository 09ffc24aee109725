/*
 * Drives the login flow end to end through GameRun: each test starts the program afresh, works the
 * YSDK login dialog or fires YSDK's callbacks directly, then checks three things together. These
 * are the SDK message the game's JS received, the calls recorded in YSDKApi.told and the requests
 * GameServer saw. start() resets the server, the YSDK login and the privacy choice, while launch()
 * keeps them, so state carries across launches within one test.
 */
package com.galbevel.channel.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.egret.GameRun;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/** Logging in through the dialog, a stored login and the failures. */
@RunWith(RobolectricTestRunner.class)
public class YSDKLoginTest {
    /**
     * Resource names of the dialog's two login buttons, resolved through GameRun.id; ZTLibYsdkTest
     * reuses them.
     */
    static final String QQ = "img_giantysdk_qq";
    static final String WX = "img_giantysdk_wechat";

    @Test
    public void storedLoginIsUsedWithoutTheDialog() throws Exception {
        for (String button : new String[]{QQ, WX}) {
            GameRun.start().loginWith(button);
            // Clearing accid, as start() does, leaves the YSDK login record as the only login
            // carried into the relaunch.
            IZTLibBase.getUserInfo().set("accid", null);
            // Counted before the relaunch so the check below proves the relaunch opened no dialog.
            int dialogs = ShadowDialog.getShownDialogs().size();

            GameRun game = GameRun.launch();
            // The relaunch logs in on its own: message 1 arrives without any tap, and its
            // data.tencent block is compared field by field with the record YSDK holds.
            JSONObject tencent = game.awaitMessage(1).getJSONObject("data").getJSONObject("tencent");
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            // QQ and WeChat differ in three fields. QQ sends the pay token as userkey, with
            // kp_actoken and openid, while WeChat sends the access token with wc_actoken and
            // hy_gameid.
            boolean qq = button.equals(QQ);
            assertEquals(ret.open_id, tencent.getString("openid"));
            assertEquals(ret.getAccessToken(), tencent.getString("accesstoken"));
            assertEquals(ret.getPayToken(), tencent.getString("paytoken"));
            assertEquals(ret.pf, tencent.getString("pf"));
            assertEquals(ret.pf_key, tencent.getString("pfkey"));
            assertEquals(qq ? ret.getPayToken() : ret.getAccessToken(), tencent.getString("userkey"));
            assertEquals(qq ? "kp_actoken" : "wc_actoken", tencent.getString("sessiontype"));
            assertEquals(qq ? "openid" : "hy_gameid", tencent.getString("sessionid"));
            assertTrue(game.sdk.isLogined());
            assertNotNull(YSDKApi.told.get("setAntiAddictGameStart"));
        }
    }

    @Test
    public void loginDialogNeedsThePrivacyChoice() throws Exception {
        GameRun game = GameRun.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.height);

        // With the privacy box unticked, either button only shows the toast asking the player to
        // read and accept both agreements, and YSDK's login is never called.
        for (String button : new String[]{QQ, WX}) {
            dialog.findViewById(game.id(button)).performClick();
            assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        }
        assertNull(YSDKApi.told.get("login"));

        TextView policy = dialog.findViewById(game.id("gasdk_ysdk_id_privacy_check_text"));
        // The second and third clickable spans of the privacy text each start an Activity viewing
        // a page, the user agreement and then the privacy policy, checked through the started
        // intent's data.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[1].onClick(policy);
        assertEquals("https://h5.game-web.example/policy/user.html", shadowOf(game.activity).getNextStartedActivity().getDataString());
        links[2].onClick(policy);
        assertEquals("https://h5.game-web.example/policy/privacy.html", shadowOf(game.activity).getNextStartedActivity().getDataString());

        // A ticked box and a QQ tap log in with errcode 0 through ePlatform.QQ, close the dialog
        // and send the game server a last request containing type=qq.
        assertEquals(0, game.loginWith(QQ).getInt("errcode"));
        assertEquals(ePlatform.QQ, YSDKApi.told.get("login")[0]);
        assertFalse(dialog.isShowing());
        assertTrue(GameServer.requests.get(GameServer.requests.size() - 1).contains("type=qq"));

        // Switching account puts the dialog back up, so the same helper can log in again through
        // WeChat.
        game.sdk.switchAccountQuadaNia();
        assertEquals(0, game.loginWith(WX).getInt("errcode"));
        assertEquals(ePlatform.WX, YSDKApi.told.get("login")[0]);
        assertTrue(GameServer.requests.get(GameServer.requests.size() - 1).contains("type=wx"));

        // After a YSDK logout a relaunch builds a new dialog whose box is already ticked: the
        // privacy choice outlives the login and is cleared only by start().
        YSDKApi.logout();
        GameRun.launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        assertTrue(((CheckBox) again.findViewById(game.id("gasdk_ysdk_id_privacy_check_box"))).isChecked());
    }

    @Test
    public void backAndBackgroundCloseTheDialogOnlyForTheNamedGames() throws Exception {
        GameRun game = GameRun.start();
        // Each row is a game_id, whether the back key closes the dialog and whether tapping the
        // background closes it; 5201, for example, closes on back but not on the background.
        String[][] closes = {{"5273", "false", "false"}, {"5199", "true", "true"}, {"5201", "true", "false"}};
        for (String[] game_closes : closes) {
            // game_id is set before both dialogs are built, and each check gets its own freshly
            // shown dialog.
            IZTLibBase.getUserInfo().set("game_id", game_closes[0]);
            YSDKLoginDialog back = new YSDKLoginDialog(game.activity);
            back.show();
            back.onBackPressed();
            assertEquals(game_closes[1], String.valueOf(!back.isShowing()));
            YSDKLoginDialog background = new YSDKLoginDialog(game.activity);
            background.show();
            background.findViewById(game.id("rel_giantysdk_bg_lay")).performClick();
            assertEquals(game_closes[2], String.valueOf(!background.isShowing()));
        }
    }

    @Test
    public void loginFailuresAreReported() throws Exception {
        GameRun game = GameRun.start();
        // Each row is a YSDK flag, the text expected both in data.msg and in the toast, and the
        // msgcode: flag 1002 gives its own text and msgcode 1002, while 9999 gives an empty text
        // and msgcode 0.
        Object[][] failures = {{1002, "QQ登录失败，请重试", 1002}, {9999, "", 0}};
        for (Object[] failure : failures) {
            // Both records are cleared per row so each row's message and logout are its own.
            game.runtime.sentToJs.clear();
            YSDKApi.told.clear();
            UserLoginRet ret = new UserLoginRet();
            ret.flag = (int) failure[0];
            YSDKApi.userListener.OnLoginNotify(ret);
            JSONObject message = game.awaitMessage(1);
            // Every such failure reaches the game as message 1 with errcode -1 and logs YSDK out.
            assertEquals(-1, message.getInt("errcode"));
            assertEquals(failure[1], message.getJSONObject("data").getString("msg"));
            assertEquals(failure[2], message.getJSONObject("data").getInt("msgcode"));
            assertEquals(failure[1], ShadowToast.getTextOfLatestToast());
            assertNotNull(YSDKApi.told.get("logout"));
        }
        // These flags also log YSDK out but send the game no message 1 at all.
        for (int flag : new int[]{3100, 3103}) {
            game.runtime.sentToJs.clear();
            YSDKApi.told.clear();
            UserLoginRet ret = new UserLoginRet();
            ret.flag = flag;
            YSDKApi.userListener.OnLoginNotify(ret);
            assertNotNull(YSDKApi.told.get("logout"));
            assertTrue(game.messages(1).isEmpty());
        }

        // Without a game_id a dialog login answers errcode -1, YSDK's record keeps a nonzero flag
        // and the SDK reports no login.
        IZTLibBase.getUserInfo().set("game_id", null);
        assertEquals(-1, game.loginWith(QQ).getInt("errcode"));
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertNotEquals(0, record.flag);
        assertFalse(game.sdk.isLogined());
    }

    @Test
    public void realNameWindowClosedWithoutLoginShowsTheDialog() throws Exception {
        GameRun game = GameRun.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is dismissed first so that its reappearance can only come from the
        // window-close callback.
        dialog.dismiss();
        // Closing that window while nobody is logged in logs YSDK out and shows the login dialog
        // again.
        YSDKApi.windowCloseListener.onWindowClose();
        assertNotNull(YSDKApi.told.get("logout"));
        assertTrue(dialog.isShowing());

        game.loginWith(QQ);
        YSDKApi.told.clear();
        // Once logged in, the same callback neither logs out nor reopens the dialog.
        YSDKApi.windowCloseListener.onWindowClose();
        assertNull(YSDKApi.told.get("logout"));
        assertFalse(dialog.isShowing());
    }
}
