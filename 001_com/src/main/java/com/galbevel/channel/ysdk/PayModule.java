/*
 * Runs one in-game purchase through the YSDK recharge flow and then confirms it with the game
 * server over HTTP. queryWithHttp asks the server for balance and zone data and hands the parsed
 * JSON to a TencentListener; doOrderResult takes such a result and either opens a
 * YSDKRechargeDialog, when the existing balance covers the price, or calls payTencent. A
 * successful recharge leads to notifyPayWithHttp, which retries through retryQuery on HTTP
 * failure. The outcome is reported by sending message type 3 (or 7 for a forced logout) through
 * IZTLibBase with errcode 0 for success and -1 otherwise. A single ProgressDialog is shared by
 * show and dismiss, and all UI work assumes mContext is an Activity.
 */
package com.galbevel.channel.ysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.channel.http.HttpManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayModule {
    private static final String TAG = "PayModule";

    private ZTPayInfo payInfo = null;
    private Context mContext;

    private ProgressDialog mProgress;
    /**
     * Login credentials supplied by the caller; which token is sent as openkey depends on
     * tencentLoginType.
     */
    private String openId;
    private String mAccessToken;
    private String mPayToken;
    private String pf;
    private String pfKey;
    private String gameId;
    /**
     * Selects the request shape: 2 sends type "qq" with the pay token, 1 sends type "wx" with the
     * access token, and any other value sends neither type nor openkey.
     */
    private int tencentLoginType;

    public ZTPayInfo getPayInfo() {
        return payInfo;
    }

    public PayModule(ZTPayInfo payInfo, Context context, String openId, String accessToken,
                     String paytoken, String pf, String pfKey, int tencentLoginType) {
        this.payInfo = payInfo;
        this.mContext = context;
        this.openId = openId;
        this.mAccessToken = accessToken;
        this.mPayToken = paytoken;
        this.pf = pf;
        this.pfKey = pfKey;
        this.tencentLoginType = tencentLoginType;
    }

    /**
     * A non-empty midas_zone_id in the result overrides the order's zone. When a balance is
     * present and reaches the price, the dialog is posted to the UI thread and the method returns
     * without recharging; otherwise payTencent runs with the chosen zone. Any exception, such as a
     * non-numeric balance, is reported as a failed payment (message 3, errcode -1).
     */
    public void doOrderResult(JSONObject rst) {
        try {
            String zoneId = payInfo.getZoneId();
            try {
                if (rst.has("midas_zone_id")){
                    if (!TextUtils.isEmpty(rst.optString("midas_zone_id"))){
                        zoneId = rst.optString("midas_zone_id");
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

            if (rst.has("balance") && !TextUtils.isEmpty(rst.optString("balance"))) {
                final String balance = rst.optString("balance");

                Float balanceFloat = Float.valueOf(balance);

                // The order amount is divided by 100 to compare in the balance's units, e.g.
                // amount 600 gives 6.0, so a balance of "6" opens the dialog and "5.5" goes
                // straight to payTencent.
                Float point = Float.valueOf(getPayInfo().getAmount()) / 100;

                if (rst.has("rate") && !TextUtils.isEmpty(rst.optString("rate"))) {
                    // The rate is stored only on this balance branch; payTencent later multiplies
                    // by whatever ratio payInfo holds.
                    getPayInfo().setExchangeRatio(rst.optInt("rate"));
                }

                if (balanceFloat >= point) {
                    final String dialogZoneId = zoneId;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new YSDKRechargeDialog(mContext, PayModule.this, balance, dialogZoneId)
                                    .show();
                        }
                    });
                    return;
                }
            }
            payTencent(zoneId);
        } catch (Exception e) {
            Log.d(LOG_TAG, "queryCallBack,exception:" + e.getMessage());
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }
    }

    private String LOG_TAG = "giant_ZTLibYsdk_PayModule";

    /**
     * Charge amount is amount * exchangeRatio / 100, e.g. 600 * 10 / 100 = 60. The isCanChange
     * flag is true only when the config value is exactly "1". The icon is the drawable named by
     * config.ysdk.icon, encoded as PNG; if lookup or decoding throws, an empty byte array is
     * passed and the recharge still goes ahead.
     */
    public void payTencent(String zoneId) {
        Log.d(LOG_TAG, "paytencent" + zoneId);
        String amt = String.valueOf(payInfo.getAmount() * payInfo.getExchangeRatio() / 100);
        Resources r = mContext.getResources();

        boolean canChange = false;
        if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.ysdk.isCanChange"))) {
            canChange = "1".equals(IZTLibBase.getUserInfo().get("config.ysdk.isCanChange"));
        }
        byte[] buf = new byte[0];
        try {
            int resId = r.getIdentifier(IZTLibBase.getUserInfo().get("config.ysdk.icon"), "drawable", mContext.getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(r, resId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            buf = baos.toByteArray();
        } catch (Exception e) {
            Log.d(LOG_TAG, "paytencent:" + e.getMessage());
        }

        String ysdkExt = payInfo.getExtra();
        Log.d(LOG_TAG, "ysdkExt:" + ysdkExt);


        YSDKApi.recharge(zoneId, amt, canChange, buf, ysdkExt, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                Log.d(LOG_TAG, "paytencent,OnPayNotify" + ret.toString());

                // A zero ret with payState 0 or -1 is treated as paid and handed to the server for
                // confirmation; every other combination ends the order as failed, except flag
                // 3100.
                if (ret.ret == 0) {

                    if (ret.payState == 0 || ret.payState == -1) {
                        // Resets the retry budget so each confirmation gets its full set of
                        // attempts from retryQuery.
                        queryPollingCount = 0;
                        notifyPayWithHttp();
                    } else if (ret.payState == 1) {
                        // 取消支付

                        Log.d("giant", "YSDKApi.recharge OnPayNotify PayRet.PAYSTATE_PAYCANCEL, Info : " + ret.toString());

                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    } else {
                        // 支付失败
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }
                } else {

                    Log.e("giant", "paytencent  YSDKApi.recharge OnPayNotify Error Info  : " + ret.toString());

                    if (ret.flag == 4001) {
                        //用户取消支付
                        Log.d("giant", "用户取消支付");
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    } else if (ret.flag == 3100) {
                        ZTGiantCommonUtils.ZTToast.showShort((Activity) mContext, "登录态过期，请重新登录");
                        YSDKApi.logout();
                        YSDKApi.setAntiAddictGameEnd();
                        IZTLibBase.getUserInfo().set("accid", null);
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(7, msg);
                    } else {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }
                }
            }
        });
    }


    /**
     * Tells the server to verify the order, sending order id, pf, pfkey and openid plus the
     * login-type credentials. Any response body that parses as JSON counts as success, whatever
     * its content; an unparseable body fails the payment, while a transport failure shows the
     * error text and goes to retryQuery.
     */
    public void notifyPayWithHttp() {
        show("", "请求中...");
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("order_id", payInfo.getOrderId());
        extras.put("pf", pf);
        extras.put("pfkey", pfKey);
        extras.put("openid", openId);
        if (tencentLoginType == 2) {
            extras.put("openkey", mPayToken);
            extras.put("type", "qq");
            extras.put("pay_token", mPayToken);
        } else if (tencentLoginType == 1) {
            extras.put("openkey", mAccessToken);
            extras.put("pay_token", "");
            extras.put("type", "wx");
            Log.d(TAG, "notifyPayWithHttp wx openid:" + openId);
        }

        String path = "/service/notify/ysdk2/";

        // Platform value 111 uses a separate notify path; every other platform uses the ysdk2
        // path.
        if (ZTLibYsdk.getInstance().getPlatform() == 111) {
            path = "/service/notify/ysdkguangdiantong/";
        }

        String gameId = IZTLibBase.getUserInfo().get("game_id");
        // The URL is the base order URL, then the path, then the game id, then "?" for HttpManager
        // to append the query parameters.
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + path + gameId + "?", extras, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                dismiss();
                try {
                    new JSONObject(result);

                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;// 支付成功
                    IZTLibBase.getInstance().sendMessage(3, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = -1;
                    IZTLibBase.getInstance().sendMessage(3, msg);
                }
            }

            @Override
            public void onFailed(String result, int code) {
                ZTGiantCommonUtils.ZTToast.showShort((Activity) mContext, result);
                dismiss();
                retryQuery();
            }
        });
    }

    private int queryPollingCount = 0;

    /**
     * Each failed notify increments the counter and retries while it stays below 7: failures 1
     * through 6 retry, the 7th reports failure, so at most seven requests are made after a reset.
     */
    private void retryQuery() {
        queryPollingCount++;
        if (queryPollingCount < 7) {
            notifyPayWithHttp();
        } else {
            dismiss();
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }
    }

    /**
     * Posts to the UI thread and reuses the existing dialog, dismissing it first if visible, so
     * only one progress dialog is ever on screen. Nothing is shown once the Activity is finishing.
     * The return value is always null.
     */
    private ProgressDialog show(final String title, final String msg) {
        try {
            if (null != mContext && !((Activity) mContext).isFinishing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            } else {
                                if (mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                            if (title != null) {
                                mProgress.setTitle(title);
                            }
                            mProgress.setMessage(msg);
                            mProgress.setCancelable(true);
                            mProgress.show();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("giant", "ProgressDialog  show exception :" + e.toString());
        }
        return null;
    }


    /**
     * Clears mProgress after dismissing so the next show builds a fresh dialog; skipped entirely
     * if the Activity is finishing, which leaves any visible dialog in place.
     */
    private void dismiss() {
        if (null != mContext && !((Activity) mContext).isFinishing()) {
            if (null != mContext && !((Activity) mContext).isFinishing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                                mProgress = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Queries the server for the player's state for this order and passes the parsed JSON to the
     * listener; parse errors and HTTP failures both call onFailure, the latter after a toast of
     * the error text. A null listener is tolerated.
     */
    public void queryWithHttp(final TencentListener mTencentListener) {
        Log.d(LOG_TAG, "queryWithHttp");
        show("", "请求中...");

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("openid", openId);
        // zone_id 为空时取用户信息中的 zoneId
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            extras.put("zone_id", IZTLibBase.getUserInfo().get("zoneId"));
        } else {
            extras.put("zone_id", payInfo.getZoneId());
        }

        extras.put("pf", pf);
        extras.put("pfkey", pfKey);
        if (tencentLoginType == 2) {
            extras.put("type", "qq");
            // The adapter parameter is added only for platform value 111, for either login type.
            if (ZTLibYsdk.getInstance().getPlatform() == 111) {
                extras.put("adapter", "ysdkguangdiantong");
            }

            extras.put("pay_token", mPayToken);
            extras.put("openkey", mPayToken);
        } else if (tencentLoginType == 1) {
            extras.put("type", "wx");
            extras.put("pay_token", "");
            if (ZTLibYsdk.getInstance().getPlatform() == 111) {
                extras.put("adapter", "ysdkguangdiantong");
            }
            extras.put("openkey", mAccessToken);
        }
        // Unlike notifyPayWithHttp, which uses a local, this stores the game id in the gameId
        // field.
        gameId = IZTLibBase.getUserInfo().get("game_id");
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/special/ysdk-query/" + gameId + "?", extras, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d(LOG_TAG, "queryWithHttp callback onSuccess result:" + result);
                dismiss();
                try {
                    JSONObject rst = new JSONObject(result);
                    if (mTencentListener != null) {
                        mTencentListener.onSuccess(rst);
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "queryWithHttp callback exception:" + e.getMessage());
                    if (mTencentListener != null) {
                        mTencentListener.onFailure();
                    }
                }
            }

            @Override
            public void onFailed(String result, int code) {
                Log.d(LOG_TAG, "queryWithHttp callback onFailed result:" + result + ",code:" + code);
                dismiss();
                ZTGiantCommonUtils.ZTToast.showShort((Activity) mContext, result);
                if (mTencentListener != null) {
                    mTencentListener.onFailure();
                }
            }
        });
    }
}
