/*
 * Shows a full-screen login dialog where the user picks QQ or WeChat through YSDK, but only after
 * ticking a privacy-agreement checkbox. The constructor sizes the window to fill the screen and
 * reads the game id. onCreate reads an optional bottom-margin ratio and calls initCommView.
 * initCommView inflates the layout, places the login row, wires the clicks, builds the agreement
 * views via initPrivateView, and restores the saved checkbox state. The shared agreePrivacy flag,
 * kept in sync with the stored "gup_ysdk_privacy_checked" value, decides whether onClick starts a
 * login or only shows a toast.
 */
package com.galbevel.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.sdk.view.GAPopupUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

public class YSDKLoginDialog extends Dialog implements View.OnClickListener{
	
	private RelativeLayout rel_giantysdk_bg_lay;
	private ImageView img_giantysdk_qq;
	private ImageView img_giantysdk_wechat;
	private ImageView img_login_bg;
	private LinearLayout lin_login_sel;
	private YSDKLoginDialog loginDialog;
	private Context context;
	private String gameId;
	/** 协议勾选框 */
	protected CheckBox privacyCheckBox = null;
	/** 协议封装 */
	protected TextView privacyTextView = null;
	private LinearLayout gasdk_ysdk_login_privacy;

	protected boolean agreePrivacy = false;



	/**
	 * Resolves a view or resource id by its name in the host app's package at runtime, so the
	 * dialog works without compile-time R references; Resources.getIdentifier returns 0 when the
	 * name is not found.
	 */
	private int getResourceId(Context context, String type, String name){
		Resources resources = context.getResources();
        String packageName = context.getPackageName();
		return resources.getIdentifier(name, type, packageName);
	}

	public YSDKLoginDialog(Context context) {
		super(context);
		this.context = context;
		this.loginDialog=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen flag, transparent background, zero decor padding and MATCH_PARENT size
		// together make the dialog cover the whole screen with no default dialog frame.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (getWindow() != null) {
					WindowManager.LayoutParams cutoutParams = getWindow().getAttributes();
					// Lets the layout extend into a notch. It is wrapped in a catch so a failure
					// here doesn't abort construction.
					cutoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					getWindow().setAttributes(cutoutParams);
				}
			}
		}catch (Throwable e){
		}

		// Hides the navigation bar on the decor view; the follow-up visibility call runs only if
		// the dialog is already showing at this point.
		GAPopupUtils.hideBottomUIMenu(getWindow().getDecorView());
		if(isShowing()){
			GAPopupUtils.systemVisbleChange(getWindow().getDecorView());
		}

		// gameId is read once here and later decides whether background taps and back presses may
		// close the dialog.
		gameId = IZTLibBase.getUserInfo().get("game_id");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ratio comes from user info as text; an empty value or one that Float.valueOf rejects
		// leaves the default 0.1.
		String marginBottom = IZTLibBase.getUserInfo().get("config.ysdk.marginBottom");
		float marginBottomRatio =  0.1f;
		try {
			if (!TextUtils.isEmpty(marginBottom)) {
				marginBottomRatio = Float.valueOf(marginBottom);
			}
		} catch (Throwable e) {
			marginBottomRatio = 0.1f;
			e.printStackTrace();
		}
		// The layout is found by name, and the three size ratios are passed in along with the
		// configured bottom ratio.
		initCommView(ResourceUtil.getLayoutId(context, "com_galbevel_ysdk_login"),
				0.31f,
				0.22f,0.16f,marginBottomRatio);

	}

	/**
	 *
	 * @param resId
	 * @param img_login_qq_weibo_per_w  qq /weibo 宽度比例
	 * @param img_login_qq_weibo_per_h qq /weibo 高度比例
	 * @param mar_qq_left_per   qq距离左侧距离比例
	 * @param marginBottomRatio 登陆距离底部距离
	 */
	public void initCommView(int resId,
							 float img_login_qq_weibo_per_w,
							 float img_login_qq_weibo_per_h,
							 float mar_qq_left_per,
							 float marginBottomRatio ){
		// setContentView must run before every findViewById below, or each lookup returns null.
		setContentView(resId);
		int qq_login = getResourceId(context, "id", "img_giantysdk_qq");
		int wechat_login = getResourceId(context, "id", "img_giantysdk_wechat");
		int lin_login_sel_id = getResourceId(context, "id", "lin_login_sel");
		int gasdk_ysdk_login_privacy_id = getResourceId(context, "id", "gasdk_ysdk_login_privacy");
		int bg_id = getResourceId(context, "id", "rel_giantysdk_bg_lay");
		int img_login_bg_id = getResourceId(context, "id", "img_login_bg");

		img_giantysdk_qq = findViewById(qq_login);
		img_giantysdk_wechat = findViewById(wechat_login);
		lin_login_sel = findViewById(lin_login_sel_id);
		gasdk_ysdk_login_privacy = findViewById(gasdk_ysdk_login_privacy_id);
		rel_giantysdk_bg_lay = findViewById(bg_id);
		img_login_bg = findViewById(img_login_bg_id);

		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int screenheight = dm.heightPixels;
		int screenwidth = dm.widthPixels;

		ZTGiantCommonUtils.ZTLog.d("screenheight ： " + screenheight);
		ZTGiantCommonUtils.ZTLog.d("screenwidth ： " + screenwidth);

		// Example: a 2400px-wide screen gives 2400*0.31 = 744 for the width and 744*0.22 = 163 for
		// the height; these values are only logged.
		int imgqq_width = (int) (screenwidth * img_login_qq_weibo_per_w);
		int imgqq_height = (int) (imgqq_width *img_login_qq_weibo_per_h);

		ZTGiantCommonUtils.ZTLog.d("img-width ： " + imgqq_width);
		ZTGiantCommonUtils.ZTLog.d("img-height ： " + imgqq_height);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// Using the shorter side keeps the margin relative to the same dimension in both
		// orientations, e.g. 1080x2400 with ratio 0.1 gives 108px.
		int shorterSide = screenheight < screenwidth ? screenheight : screenwidth;
		int bottomPx = (int)(shorterSide * marginBottomRatio);
		params.bottomMargin = bottomPx;
		// The login row is pinned to the parent's bottom and centred, so bottomMargin lifts it off
		// the bottom edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		lin_login_sel.setLayoutParams(params);

		img_giantysdk_qq.setOnClickListener(this);
		img_giantysdk_wechat.setOnClickListener(this);

		// A tap on the background dismisses the dialog only when the game id is 5199; for any
		// other id it does nothing.
		rel_giantysdk_bg_lay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (loginDialog.isShowing() && !TextUtils.isEmpty(gameId)) {
					if ("5199".equals(gameId)) {
						loginDialog.dismiss();
					}
				}
			}

		});

		// For game id 5199 the background image is removed entirely (GONE, not just hidden).
		if (!TextUtils.isEmpty(gameId)) {
			if ("5199".equals(gameId)) {
				img_login_bg.setVisibility(View.GONE);
			}
		}


		// initPrivateView has to run first so the checkbox exists and its change listener is
		// registered before the saved state is applied below.
		initPrivateView();

		try {
			// Only the stored value "1" counts as agreed; a missing or any other value unticks the
			// box. setChecked(true) also fires the listener, which writes "1" back. If the
			// checkbox is null, the catch leaves agreePrivacy false.
			String ztprivacyChecked = IZTLibBase.getUserInfo().get("gup_ysdk_privacy_checked");
			if ("1".equals(ztprivacyChecked)) {
				privacyCheckBox.setChecked(true);
				agreePrivacy = true;
			} else {
				privacyCheckBox.setChecked(false);
				agreePrivacy = false;
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// Without agreement, a tap on either login icon only shows the need-to-agree toast and
		// starts no login.
		if(!agreePrivacy){
			ToastUtils.showToast(context , ResourceUtil.getStringId(context, "giantysdk_string_need_check_privacy"), Toast.LENGTH_SHORT);
			return ;
		}
		// The clicked view is matched by looking its id up by name again; QQ sets login type 2 and
		// WeChat type 1 before calling YSDKApi.login, and the dialog closes right after the call.
		if (v.getId() == this.getResourceId(context, "id", "img_giantysdk_qq")) {
			IZTLibBase.getInstance().setTencentLoginType(2);
			YSDKApi.login(ePlatform.QQ);
			this.dismiss();
		} else if (v.getId() == this.getResourceId(context, "id", "img_giantysdk_wechat")) {
			//微信登录
			IZTLibBase.getInstance().setTencentLoginType(1);
			YSDKApi.login(ePlatform.WX);
			this.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		ZTGiantCommonUtils.ZTLog.d("dialog stop  back----------gameId-"+gameId);
		// super.onBackPressed is never called, so back does nothing unless the game id is 5199 or
		// 5201, in which case it dismisses.
		if (isShowing() && !TextUtils.isEmpty(gameId)
				&& ("5199".equals(gameId) || "5201".equals(gameId))) {
			dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
	}


	/**
	 * T is inferred from the assignment target, so a view whose actual type differs throws
	 * ClassCastException where the result is assigned.
	 */
	public <T extends View> T findCastViewById(String resName) {
		return findViewById(ResourceUtil.getId(context, resName));
	}

	/**
	 * Builds the privacy row: extra board views that forward taps to the checkbox, a listener that
	 * mirrors the checkbox into agreePrivacy and user info, and the agreement text with clickable
	 * spans.
	 */
	protected void initPrivateView(){
		privacyTextView = findCastViewById("gasdk_ysdk_id_privacy_check_text");
		privacyCheckBox = findCastViewById("gasdk_ysdk_id_privacy_check_box");
		if (privacyTextView != null) {
			View privacyViewBoard = findCastViewById("gasdk_ysdk_privacy_view_board");
			if (privacyViewBoard != null) {
				privacyViewBoard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (privacyCheckBox != null) {
							// performClick toggles the box the same way a direct tap does, so the
							// change listener below runs and the flag and stored value stay in
							// step.
							privacyCheckBox.performClick();
						}
					}
				});
			}

			View privacy_view_board_end = findCastViewById("gasdk_ysdk_id_privacy_view_board_end");
			if (privacy_view_board_end != null) {
				privacy_view_board_end.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (privacyCheckBox != null) {
							privacyCheckBox.performClick();
						}
					}
				});
			}
		}
		if (privacyCheckBox != null) {
			privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both agreePrivacy and the persisted "gup_ysdk_privacy_checked" value follow
					// each change, so a reopened dialog restores the last choice.
					agreePrivacy = isChecked;
					if (isChecked) {
						//选中则同意
						IZTLibBase.getUserInfo().set("gup_ysdk_privacy_checked", "1");
					} else {
						IZTLibBase.getUserInfo().set("gup_ysdk_privacy_checked", "0");
					}
				}
			});
		}

		/** 设置协议内容 */
		if (privacyTextView != null) {
			String str1 = ResourceUtil.getStringForResName(context, "giantysdk_string_please_login_read");
			String str2 = ResourceUtil.getStringForResName(context, "giantysdk_string_privacy_user_policy");
			String str3 = ResourceUtil.getStringForResName(context, "giantysdk_string_private_separator");
			String str4 = ResourceUtil.getStringForResName(context, "giantysdk_string_privacy_policy");

			// The text is the concatenation str1+str2+str3+str4; the span offsets below come from
			// indexOf, which returns the first match, so if the text of str2 or str4 also appears
			// earlier, the span starts at that earlier spot.
			String allUrlString = str1 + str2 + str3 + str4;

			int str2StartIndex = allUrlString.indexOf(str2);
			int str4StartIndex = allUrlString.indexOf(str4);
			int[] ClickableStartIndexs = {str2StartIndex, str4StartIndex};
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allUrlString);
			try {
				// Tapping the leading str1 part toggles the checkbox rather than opening a
				// document; a failure setting this span is caught so the policy links below are
				// still set up.
				spannableStringBuilder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						if (privacyCheckBox != null) {
							privacyCheckBox.performClick();
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
						ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
					}
				}, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}

			// The user-policy span calls the host function "openUserPolicy". Its updateDrawState
			// turns off the link underline and applies the content colour.
			spannableStringBuilder.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					IZTLibBase.getInstance().callFunction("openUserPolicy", null);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
				}
			}, ClickableStartIndexs[0], ClickableStartIndexs[0] + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A separate UnderlineSpan over the same range puts the underline back, so the link is
			// underlined but drawn in the content colour, not the default link colour.
			spannableStringBuilder.setSpan(new android.text.style.UnderlineSpan(),
					ClickableStartIndexs[0],
					ClickableStartIndexs[0] + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Same pattern for the privacy-policy part, which calls "openPrivacyPolicy".
			spannableStringBuilder.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					IZTLibBase.getInstance().callFunction("openPrivacyPolicy", null);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
				}
			}, ClickableStartIndexs[1], ClickableStartIndexs[1] + str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.setSpan(new android.text.style.UnderlineSpan(),
					ClickableStartIndexs[1],
					ClickableStartIndexs[1] + str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置可点击，必须要加
			privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
			// 点击的背景颜色，设置成透明可以去除背景色
			privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
			// 设置协议内容
			privacyTextView.setText(spannableStringBuilder);
		}
	}

}
