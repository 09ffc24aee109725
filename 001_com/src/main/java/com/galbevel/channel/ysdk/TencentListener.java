/*
 * Callback for queryWithHttp results and a real-name window close notice.
 */
package com.galbevel.channel.ysdk;

import org.json.JSONObject;

public interface TencentListener {
    void onSuccess(JSONObject rst);
    void onFailure();
    void realNameWindowsClose();
}
