// Stand-in for Tencent YSDK (not available here): a login record. A fresh one holds no login.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public int ret = -1;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
