/*
 * Bridges Tencent YSDK callbacks for login, wakeup, relation queries, crash reporting and
 * anti-addiction into the host SDK. A successful login goes to TencentListener.onSuccess. A failed
 * login logs out of YSDK and, for most flags, sends an errcode -1 message of type 1 through
 * IZTLibBase and shows a toast. Wakeups can ask the user to pick an account or log out, which
 * clears accid and sends a type 7 message. Anti-addiction notices open a web popup or a dialog,
 * and mAntiAddictExecuteState lets only one be on screen at a time.
 */
package com.galbevel.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YSDKCallback implements UserListener, BuglyListener, AntiAddictListener, AntiRegisterWindowCloseListener {

	private String            LOG_TAG        = "giant_YSDKCallback";
	private Context           mContext       = null;
	/**
	 * Static, so every instance shares it; only OnWakeupNotify writes it, and it starts as
	 * ePlatform.None.
	 */
	protected static int      platform       = ePlatform.None.val();
	private TencentListener   mTencentListener;
	/**
	 * Set true when an anti-addiction popup or dialog opens, and set back to false through
	 * changeExecuteState when the user closes it.
	 */
	public boolean            mAntiAddictExecuteState = false;

	/**
	 * The context must really be an Activity, because OnLoginNotify and showDiffLogin cast it to
	 * one.
	 */
	public YSDKCallback(Context activity, TencentListener listener) {
		mContext = activity;
		mTencentListener = listener;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.d(LOG_TAG,"OnLoginNotify: " + ret.toString());
		ZTMessage message = new ZTMessage();
		// Every failure message carries errcode -1; on success the method returns before the
		// message is used.
		message.errcode = -1;
		//登录成功
		if (ret.flag == 0) {
			letUserLogin();
			return;
		}
		// Each known flag gets its own text and a msgcode equal to the flag, so flag 1004 gives
		// msgcode 1004 and the install-QQ text; any unlisted flag gets an empty msg and msgcode 0.
		switch (ret.flag) {
		case 3100:
			message.put("msg", "您尚未登录或者之前的登录已过期，请重试");
			message.put("msgcode", 3100);
			break;
		case 2002:
			message.put("msg", "用户取消授权，请重试");
			message.put("msgcode", 2002);
			break;
		case 2003:
			message.put("msg", "用户拒绝了授权，请重试");
			message.put("msgcode", 2003);
			break;
		case 2004:
			message.put("msg", "微信登录失败，请重试");
			message.put("msgcode", 2004);
			break;
		case 2000:
			message.put("msg", "手机未安装微信，请安装后重试");
			message.put("msgcode", 2000);
			break;
		case 2001:
			message.put("msg", "手机微信版本太低，请升级后重试");
			message.put("msgcode", 2001);
			break;
		case 1001:
			message.put("msg", "用户取消授权，请重试");
			message.put("msgcode", 1001);
			break;
		case 1002:
			message.put("msg", "QQ登录失败，请重试");
			message.put("msgcode", 1002);
			break;
		case 1003:
			message.put("msg", "QQ登录异常，请重试");
			message.put("msgcode", 1003);
			break;
		case 1004:
			message.put("msg", "手机未安装手Q，请安装后重试");
			message.put("msgcode", 1004);
			break;
		case 1005:
			message.put("msg", "手机手Q版本太低，请升级后重试");
			message.put("msgcode", 1005);
			break;
		case 3101:
			message.put("msg", "您的账号没有进行实名认证，请实名认证后重试");
			message.put("msgcode", 3101);
			break;
		case 3103:
			message.put("msg", "您的账号没有进行实名认证，请实名认证后重试");
			message.put("msgcode", 3103);
			break;

		case 3104:
			message.put("msg","免登录校验失败，请重启重试");
			message.put("msgcode", 3104);
			break;

        case 3105:
            message.put("msg", "您已退出登录，请重新登录");
            message.put("msgcode", 3105);
            break;

		default:
			message.put("msg", "");
			message.put("msgcode", 0);
			break;
		}
		// Logout runs for every failed flag, including the two filtered out just below.
		YSDKApi.logout();
		// For flags 3100 and 3103 the method stops after logout, so no message is sent and no
		// toast is shown.
		if(ret.flag == 3103 || ret.flag == 3100) {
			Log.e("ysdk","OnLoginNotify: ignore  realName -> " + ret.flag);
			return;
		}
		IZTLibBase.getInstance().sendMessage(1, message);
		// The toast reads msg back from the message JSON, so an unlisted flag shows an empty
		// toast.
		ZTGiantCommonUtils.ZTToast.showShort(((Activity)mContext), message.getJson_obj().optString("msg"));
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(LOG_TAG,"YSDKCallback OnWakeupNotify:" + ret.toString());
		// The platform is stored before the flag is checked, so even a wakeup that is otherwise
		// ignored updates it.
		platform = ret.platform;
		// Flag 3302 does nothing, 3303 asks the user which account to keep, and every other flag,
		// 3301 included, logs the user out.
		if (3302 == ret.flag) {
		} else if (ret.flag == 3303) {
			showDiffLogin();
		} else if (ret.flag == 3301) {
			letUserLogout();
		}else{
			letUserLogout();
		}

	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {
		String strInfo = "";
		strInfo += "flag:" + relationRet.flag + "\n";
		strInfo += "msg:" + relationRet.msg + "\n";
		strInfo += "platform:" + relationRet.platform + "\n";
		// Only the first person is used; a null or empty list logs a placeholder line instead.
		if (relationRet.persons != null && relationRet.persons.size() > 0) {
			PersonInfo personInfo = relationRet.persons.firstElement();

			String nick_name = "nick_name: " + personInfo.nickName + "\n";
			String open_id = "open_id: " + personInfo.openId + "\n";
			String userId = "userId: " + personInfo.userId + "\n";
			String gender = "gender: " + personInfo.gender + "\n";
			String picture_small = "picture_small: "
					+ personInfo.pictureSmall + "\n";
			String picture_middle = "picture_middle: "
					+ personInfo.pictureMiddle + "\n";
			String picture_large = "picture_large: "
					+ personInfo.pictureLarge + "\n";
			String provice = "provice: " + personInfo.province + "\n";
			String city = "city: " + personInfo.city + "\n";
			String country = "country: " + personInfo.country + "\n";

			String strRet = "UserInfoResponse json: \n" + nick_name + open_id
					+ userId + gender + picture_small + picture_middle
					+ picture_large + provice + city + country;
			strInfo += strRet;


		} else {
			strInfo += "relationRet.persons is bad";
		}
		Log.d(LOG_TAG,"OnRelationNotify" + strInfo);
	}

	/**
	 * Calls onSuccess with null rather than the login result, and does nothing when no listener is
	 * set.
	 */
	public void letUserLogin(){
		Log.d(LOG_TAG, "YSDKCallback logout  letUserLogin");
		if(mTencentListener!=null){
			mTencentListener.onSuccess(null);
		}
	}

	/**
	 * 切换
	 */
	public void showDiffLogin() {
		Log.d(LOG_TAG, "showDiffLogin");
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("异账号提示");
				dialog.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
				dialog.setPositiveButton("本地账号",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// false keeps the local account; if the switch returns false, the user
							// is logged out.
							boolean ret = YSDKApi.switchUser(false);
							if (!ret) {
								letUserLogout();
							}
						}
					});
				dialog.setNeutralButton("拉起账号",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// true switches to the launched account, with the same logout if the
							// switch returns false.
							boolean ret = YSDKApi.switchUser(true);
							if (!ret) {
								letUserLogout();
							}
						}
					});
				dialog.show();
			}
		});
	}


	public void letUserLogout() {
		Log.d(LOG_TAG, "YSDKCallback logout  letUserLogout");
		YSDKApi.logout();
		// Clears accid in the shared user info before sending a type 7 message with errcode 0.
		IZTLibBase.getUserInfo().set("accid", null);
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		IZTLibBase.getInstance().sendMessage(7, msg);
	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		// No binary extra data is attached to crash reports.
		return null;
	}


	@Override
	public String OnCrashExtMessageNotify() {
		Log.d(LOG_TAG, "OnCrashExtMessageNotify called");
		Date currentTime = new Date();
		// Stamps the crash message with the local time, to the second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return "new Upload extra crashing message for bugly on " + dateString;
	}

	/**
	 * 防沉迷限制通知
	 * @param antiAddictRet 限制详情 @see {@link AntiAddictRet}
	 */
	@Override
	public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
		Log.d(LOG_TAG, "onLoginLimitNotify antiAddictRet:" + antiAddictRet.toString());
		// Only notices with ret 0 are acted on. Every ruleFamily case is empty, so each rule
		// family reaches executeInstruction the same way.
		if (antiAddictRet.ret == 0) {
			String ruleFamily = antiAddictRet.ruleFamily;
			switch (ruleFamily) {
				case "xg_work_tip":
					break;
				case "xg_holiday_tip":
					break;
				case "xg_work_noplay":
					break;
				case "xg_holiday_noplay":
					break;
				case "xg_guset":
					break;
				case "xg_alltime_noplaytime":
					break;
			}
			executeInstruction(antiAddictRet);
		}
	}

	/**
	 * 防沉迷时间限制通知
	 * @param antiAddictRet 限制详情 @see {@link AntiAddictRet}
	 */
	@Override
	public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
		Log.d(LOG_TAG, "onTimeLimitNotify antiAddictRet:" + antiAddictRet.toString());
		// Handled exactly like onLoginLimitNotify: ret 0 notices go to executeInstruction whatever
		// their rule family.
		if (antiAddictRet.ret == 0) {
			String ruleFamily = antiAddictRet.ruleFamily;
			switch (ruleFamily) {
				case "xg_work_tip":
					break;
				case "xg_holiday_tip":
					break;
				case "xg_work_noplay":
					break;
				case "xg_holiday_noplay":
					break;
				case "xg_guset":
					break;
				case "xg_alltime_noplaytime":
					break;
			}
			executeInstruction(antiAddictRet);
		}
	}

	/**
	 * 实名窗口关闭时回调
	 */
	@Override
	public void onWindowClose() {
		Log.d(LOG_TAG, "onWindowClose");
		// Forwards the close of the real-name window to the listener, if there is one.
		if(mTencentListener != null){
			mTencentListener.realNameWindowsClose();
		}
	}


	/**
	 * Type 3 opens a web popup, types 1 and 2 open a dialog, and other types are ignored. A notice
	 * that arrives while mAntiAddictExecuteState is true is dropped, not queued. The execution is
	 * reported to YSDK with the current time only when something is actually shown. Any exception
	 * is logged and swallowed.
	 */
	private void executeInstruction(final AntiAddictRet antiAddictRet) {
		try {
			// Copied into a final local so the click handlers can read it; a modal of 1 means
			// closing the window also logs the user out.
			final int modal = antiAddictRet.modal;
			switch (antiAddictRet.type) {
				case 3:
					if (!this.mAntiAddictExecuteState) {
						this.mAntiAddictExecuteState = true;
						View view = View.inflate(mContext, ResourceUtil.getLayoutId(mContext,"pop_window_web_layout"), null);
						WebView webWindow = view.findViewById(ResourceUtil.getId(mContext,"pop_window_webview"));
						Button button = view.findViewById(ResourceUtil.getId(mContext,"pop_window_close"));
						webWindow.getSettings().setJavaScriptEnabled(true);
						webWindow.setWebViewClient(new WebViewClient());
						webWindow.loadUrl(antiAddictRet.url);
						// A fixed 1000 by 1000 pixel popup, shown centered further down.
						final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);
						popupWindow.setTouchable(true);
						popupWindow.setOutsideTouchable(false);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (modal == 1) {
									letUserLogout();
								}

								// The popup is dismissed and the flag cleared, so the next notice
								// can be shown.
								popupWindow.dismiss();
								changeExecuteState(false);
							}
						});
						popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
						YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
					}
					break;
				case 2:
				case 1:
					if (!this.mAntiAddictExecuteState) {
						this.mAntiAddictExecuteState = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(antiAddictRet.title);
						builder.setMessage(antiAddictRet.content);
						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (modal == 1) {
									letUserLogout();
								}
								changeExecuteState(false);
							}
						});
						// The dialog can't be cancelled, so the button is the only way to close
						// it, and the flag is always reset in its handler.
						builder.setCancelable(false);
						builder.show();
						YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "onTimeLimitNotify antiAddictRet Exception:" + e.getMessage());
		}
	}

	/**
	 * The only place that clears the flag; both close handlers call it with false.
	 */
	private void changeExecuteState(boolean b) {
		this.mAntiAddictExecuteState = b;
	}
}
