// Stand-in for Tencent YSDK (not available here): the answer of a recharge.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
}
