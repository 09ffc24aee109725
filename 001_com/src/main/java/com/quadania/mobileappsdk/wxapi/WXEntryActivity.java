package com.quadania.mobileappsdk.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

/**
 * 微信回调
 */
public class WXEntryActivity extends YSDKWXEntryActivity {
}
