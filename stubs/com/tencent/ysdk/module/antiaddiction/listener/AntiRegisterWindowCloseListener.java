// Stand-in for Tencent YSDK (not available here): called when the real-name window closes.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
