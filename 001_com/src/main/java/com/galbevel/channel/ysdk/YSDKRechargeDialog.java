/*
 * Shows a Tencent purchase confirmation dialog with the product name, the price and the account
 * balance. Comparing the balance to the price stores a mode in the OK button's tag: "1" when the
 * balance covers the price, "2" when it does not. OK then either notifies the payment over HTTP or
 * starts a Tencent payment for zoneId. Recharge re-queries the balance, and the callback refreshes
 * the tip and tag through initByBalance. Cancel reports errcode -1 as message type 3.
 */
package com.galbevel.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯支付弹出框
 *
 */
public class YSDKRechargeDialog extends Dialog implements View.OnClickListener{
	
	private TextView tv_ysdk_product_name;
	private TextView tv_ysdk_amount;
	private TextView tv_ysdk_balance;
	private TextView tv_ysdk_tip;
	private Button btn_ysdk_ok;
	private TextView btn_ysdk_recharge;
	private Button btn_ysdk_cancel;

	private PayModule mPayModule;
	/**
	 * balance arrives as text and is parsed in initByBalance; the callback replaces it with the
	 * queried value.
	 */
	private String zoneId = "";
	private String balance = "0";
	private Context context;
	
	private int getResourceId(Context context, String type, String name){
		Resources resources = context.getResources();
        String packageName = context.getPackageName();
		return resources.getIdentifier(name, type, packageName);
	}
	
	public YSDKRechargeDialog(Context context, PayModule payModule, String mBalance, String zoneId) {
		super(context, ResourceUtil.getStyleId(context, "com_galbevel_ysdk_login"));
		this.context = context;
		mPayModule = payModule;
		balance = mBalance;
		this.zoneId = zoneId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_ysdk_recharge"));
		tv_ysdk_product_name = findViewById(this.getResourceId(context, "id", "tv_ysdk_product_name"));
		tv_ysdk_amount = findViewById(this.getResourceId(context, "id", "tv_ysdk_amount"));
		tv_ysdk_balance = findViewById(this.getResourceId(context, "id", "tv_ysdk_balance"));
		tv_ysdk_tip = findViewById(this.getResourceId(context, "id", "tv_ysdk_tip"));
		btn_ysdk_ok = findViewById(this.getResourceId(context, "id", "btn_ysdk_ok"));
		btn_ysdk_recharge = findViewById(this.getResourceId(context, "id", "btn_ysdk_recharge"));
		btn_ysdk_cancel = findViewById(this.getResourceId(context, "id", "btn_ysdk_cancel"));
		btn_ysdk_cancel.setOnClickListener(this);
		btn_ysdk_recharge.setOnClickListener(this);
		btn_ysdk_ok.setOnClickListener(this);
		
		// If initData throws (for example a balance that Float.valueOf rejects), the labels show
		// no values and the tag falls back to "2", so OK goes to payTencent.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			tv_ysdk_product_name.setText("购买商品：");
			tv_ysdk_balance.setText("腾讯账户余额：");
			tv_ysdk_amount.setText("商品价格：");
			tv_ysdk_tip.setText("账户余额不足，是否充值后再次购买？");
			btn_ysdk_ok.setTag("2");
		}
	}

	public void initData() {
		tv_ysdk_product_name.setText("购买商品：" + mPayModule.getPayInfo().getProductName());
		// The amount is divided by 100f for display, e.g. 600 shows as 6.0.
		tv_ysdk_amount.setText("商品价格：" + (mPayModule.getPayInfo().getAmount()/100f)+"元");
		initByBalance();
	}
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before onClickOk runs the pay call chosen by the tag.
		if(v.getId() == this.getResourceId(context, "id", "btn_ysdk_ok")){
			this.dismiss();
			onClickOk();
		}else if(v.getId() == this.getResourceId(context, "id", "btn_ysdk_recharge")){
			// Recharge leaves the dialog open; the balance query result comes back through
			// queryCallBackListener.
			mPayModule.queryWithHttp(queryCallBackListener);
		}else if(v.getId() == this.getResourceId(context, "id", "btn_ysdk_cancel")){
			this.dismiss();
			ZTMessage msg = new ZTMessage();
			msg.errcode = -1;
			IZTLibBase.getInstance().sendMessage(3, msg);
		}
	}

	public void onClickOk() {
		// The tag set by initByBalance or the onCreate fallback picks the action; any other value
		// does nothing.
		if ("1".equals(btn_ysdk_ok.getTag().toString())) {
			mPayModule.notifyPayWithHttp();

		}else if ("2".equals(btn_ysdk_ok.getTag().toString())) {
			mPayModule.payTencent(zoneId);

		}

	}

	public void initByBalance(){
		// Example: balance "5" and amount 600 give 5.0 >= 6.0 false, so the tip asks to recharge
		// and the tag becomes "2"; a balance of "6" gives tag "1".
		Float fBalance = Float.valueOf(balance);
		tv_ysdk_balance.setText("腾讯账户余额：" + fBalance + "元");
		Float productAmount = mPayModule.getPayInfo().getAmount()/100f;
		if(fBalance >= productAmount){
			tv_ysdk_tip.setText("是否确认购买该商品？");
			btn_ysdk_ok.setTag("1");
		}else{
			tv_ysdk_tip.setText("账户余额不足，是否充值后再次购买？");
			btn_ysdk_ok.setTag("2");
		}
	}

	private TencentListener queryCallBackListener = new TencentListener() {

		@Override
		public void realNameWindowsClose() {

		}

		@Override
		public void onSuccess(JSONObject result) {
			try {
				// The balance is only replaced when code is 0 and a non-empty balance is present;
				// any other response leaves the dialog unchanged, and a non-integer code throws
				// the caught JSONException.
				if (result.has("code") && result.getInt("code") == 0
						&& result.has("balance") && !TextUtils.isEmpty(result.optString("balance"))) {
					balance = result.optString("balance");
					initByBalance();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure() {
			Log.e("giant","YSDKRechargeDialog  queryCallBackListener  onFailure......");
		}

	};
}
