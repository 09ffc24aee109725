// Stand-in for Tencent YSDK (not available here): the result of a wakeup from QQ or WeChat.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public int platform;
}
