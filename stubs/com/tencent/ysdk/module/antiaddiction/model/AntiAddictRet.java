// Stand-in for Tencent YSDK (not available here): one anti-addiction instruction.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String url;
    public String title;
    public String content;
}
