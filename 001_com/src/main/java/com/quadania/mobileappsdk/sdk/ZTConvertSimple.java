/*
 * Callback for ZTSDK.convertAccount: channels supply onSuccess, and the default onFailure tells
 * the game that the login failed.
 */
package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * The answer to an account conversion. A failure is reported to the game as login message 1 with
 * errcode -1.
 */
public abstract class ZTConvertSimple {

    public abstract void onSuccess(ZTSDK sdk, IZTLibBase base);

    public void onFailure(Throwable e, String msg, IZTLibBase base) {
        ZTMessage message = new ZTMessage();
        message.errcode = -1;
        // As ZTSDK passes them, msg is the server's body or the I/O error text, and e is null when
        // the request itself failed.
        message.put("msg", msg);
        base.sendMessage(1, message);
    }
}
