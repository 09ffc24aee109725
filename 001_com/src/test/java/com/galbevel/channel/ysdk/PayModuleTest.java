/*
 * Robolectric tests of the YSDK channel's pay path, run through the GameRun harness. pay builds a
 * fixed order and calls payQuadaNia. The assertions read the stub YSDKApi.told (call name to
 * arguments), GameServer.requests and its balance, toasts and the recharge dialog. The tests cover
 * a balance below the price, failed and expired payments, notifying an order the server never
 * created, and paying, refreshing and cancelling in the dialog.
 */
package com.galbevel.channel.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.quadania.egret.GameRun;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/** Paying through the order, YSDK recharge, the server and the recharge dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    /**
     * Fixed order of 600 fen in zone 1. Clearing runtime.sentToJs first drops what was sent to the
     * game before this payment.
     */
    private static ZTPayInfo pay(GameRun game) {
        ZTPayInfo info = new ZTPayInfo();
        info.setZoneId("1");
        info.setAmount(600);
        info.setProductName("宝石");
        info.setExtra("ext-1");
        game.runtime.sentToJs.clear();
        game.sdk.payQuadaNia(info);
        return info;
    }

    private static String lastRequest() {
        // Throws if no request was recorded, since the index becomes -1.
        return GameServer.requests.get(GameServer.requests.size() - 1);
    }

    @Test
    public void balanceBelowThePriceGoesToYsdkRecharge() throws Exception {
        GameRun game = GameRun.start();
        game.loginWith(YSDKLoginTest.QQ);
        pay(game);
        // With the default balance the pay message fails and YSDK recharge is called instead.
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));
        Object[] recharge = YSDKApi.told.get("recharge");
        assertEquals("1", recharge[0]);
        // The amount of 600 fen reaches recharge as "60", so a change in how amount is scaled
        // breaks this line.
        assertEquals("60", recharge[1]);
        assertEquals(false, recharge[2]);
        assertTrue(((byte[]) recharge[3]).length > 0);
        assertEquals("ext-1", recharge[4]);
        UserLoginRet login = new UserLoginRet();
        YSDKApi.getLoginRecord(login);
        // The order request is URL-decoded before the search because ysdk_openid sits inside an
        // encoded JSON value.
        assertTrue(GameServer.requests.stream().anyMatch(request -> request.startsWith("/order/create?")
                && URLDecoder.decode(request, StandardCharsets.UTF_8).contains("\"ysdk_openid\":\"" + login.open_id)));

        // setNextRechargePaid makes the next recharge succeed. The notify request must then carry
        // this order's id, the login's pay token and type=qq.
        YSDKApi.setNextRechargePaid();
        ZTPayInfo paid = pay(game);
        assertEquals(0, game.awaitMessage(3).getInt("errcode"));
        assertTrue(lastRequest().startsWith("/service/notify/ysdk2/5273?"));
        assertTrue(lastRequest().contains("order_id=" + paid.getOrderId()));
        assertTrue(lastRequest().contains("pay_token=" + login.getPayToken()));
        assertTrue(lastRequest().contains("type=qq"));

        game.runtime.sentToJs.clear();
        PayRet expired = new PayRet();
        expired.ret = 1;
        expired.flag = 3100;
        ((PayListener) YSDKApi.told.get("recharge")[5]).OnPayNotify(expired);
        assertEquals("登录态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, game.awaitMessage(7).getInt("errcode"));
        assertNotNull(YSDKApi.told.get("setAntiAddictGameEnd"));
        assertFalse(game.sdk.isLogined());

        game.runtime.sentToJs.clear();
        PayRet refused = new PayRet();
        refused.ret = 1;
        refused.flag = 1;
        ((PayListener) YSDKApi.told.get("recharge")[5]).OnPayNotify(refused);
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));
    }

    @Test
    public void payFailures() throws Exception {
        GameRun game = GameRun.start();
        // Paying before any login fails with pay message -1.
        pay(game);
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));

        game.loginWith(YSDKLoginTest.QQ);
        // Ending the YSDK login while the SDK still holds accid makes pay send logout message 7
        // with errcode -1 and show the same toast.
        YSDKApi.logout();
        pay(game);
        assertEquals(-1, game.awaitMessage(7).getInt("errcode"));
        assertEquals("登录态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(game.sdk.isLogined());

        ZTPayInfo unknown = new ZTPayInfo();
        unknown.setOrderId("404");
        GameServer.requests.clear();
        game.runtime.sentToJs.clear();
        // Notifying order 404, which the server never created, ends in pay message -1 after
        // exactly seven requests. Changing how often the notify is sent breaks this count.
        new PayModule(unknown, game.activity, "openid", "token", "paytoken", "pf", "pfkey", 2).notifyPayWithHttp();
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));
        assertEquals(7, GameServer.requests.size());
    }

    private static Dialog awaitRechargeDialog(Dialog previous) throws Exception {
        // Requiring a dialog other than previous stops an old dialog that is still the latest from
        // satisfying the wait after the next pay.
        GameRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof YSDKRechargeDialog
                && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(GameRun game, Dialog dialog, String name) {
        // Finds the view by resource name through game.id, so renaming a layout id breaks these
        // lookups.
        return ((TextView) dialog.findViewById(game.id(name))).getText().toString();
    }

    @Test
    public void rechargeDialogPaysFromTheBalance() throws Exception {
        GameRun game = GameRun.start();
        game.loginWith(YSDKLoginTest.QQ);
        GameServer.setBalance("100");
        pay(game);
        Dialog dialog = awaitRechargeDialog(null);
        assertEquals("购买商品：宝石", text(game, dialog, "tv_ysdk_product_name"));
        // 600 fen shows as 6.0 and a balance of "100" as 100.0. A balance above the price only
        // asks for confirmation.
        assertEquals("商品价格：6.0元", text(game, dialog, "tv_ysdk_amount"));
        assertEquals("腾讯账户余额：100.0元", text(game, dialog, "tv_ysdk_balance"));
        assertEquals("是否确认购买该商品？", text(game, dialog, "tv_ysdk_tip"));
        dialog.findViewById(game.id("btn_ysdk_ok")).performClick();
        // OK pays from the balance, giving pay message 0 and a notify request.
        assertEquals(0, game.awaitMessage(3).getInt("errcode"));
        assertTrue(lastRequest().startsWith("/service/notify/ysdk2/5273?"));

        pay(game);
        Dialog refreshed = awaitRechargeDialog(dialog);
        GameServer.setBalance("1");
        // The recharge button reloads the balance, which is now "1" on the server, and the tip
        // changes to the insufficient-balance text.
        refreshed.findViewById(game.id("btn_ysdk_recharge")).performClick();
        GameRun.waitUntil(() -> text(game, refreshed, "tv_ysdk_balance").equals("腾讯账户余额：1.0元"));
        assertEquals("账户余额不足，是否充值后再次购买？", text(game, refreshed, "tv_ysdk_tip"));
        // told is cleared so that a recharge entry after OK proves this click made the call.
        YSDKApi.told.clear();
        refreshed.findViewById(game.id("btn_ysdk_ok")).performClick();
        assertNotNull(YSDKApi.told.get("recharge"));
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));

        GameServer.setBalance("100");
        pay(game);
        Dialog cancelled = awaitRechargeDialog(refreshed);
        // Cancel closes the dialog and reports a failed payment.
        cancelled.findViewById(game.id("btn_ysdk_cancel")).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(-1, game.awaitMessage(3).getInt("errcode"));

        PayModule module = new PayModule(new ZTPayInfo(), game.activity, "openid", "token", "paytoken", "pf", "pfkey", 2);
        // Built directly with an empty pay info and the texts "abc" and "1". The product and
        // balance labels stay without values, the tip asks to recharge, and OK still calls
        // recharge.
        Dialog odd = new YSDKRechargeDialog(game.activity, module, "abc", "1");
        odd.show();
        assertEquals("购买商品：", text(game, odd, "tv_ysdk_product_name"));
        assertEquals("腾讯账户余额：", text(game, odd, "tv_ysdk_balance"));
        assertEquals("账户余额不足，是否充值后再次购买？", text(game, odd, "tv_ysdk_tip"));
        YSDKApi.told.clear();
        odd.findViewById(game.id("btn_ysdk_ok")).performClick();
        assertNotNull(YSDKApi.told.get("recharge"));
    }
}
