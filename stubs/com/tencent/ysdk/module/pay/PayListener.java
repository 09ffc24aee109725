// Stand-in for Tencent YSDK (not available here): the billing callback.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
