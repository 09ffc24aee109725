/*
 * Plain data holder for one loading configuration: a hot update's version, address and flags, its
 * native library and font packages, the game page address and a native MQTT switch, read and
 * written only through the accessors below.
 */
package com.quadania.egret.bean;

public class LoadingInfo {

    /**
     * Numeric fields are plain ints, so an unset one reads as 0 and an unset String as null; a
     * caller cannot tell a missing value from an explicit 0.
     */
    private int hotVersionCode;
    private String hotUrl;
    /**
     * hotShowDialog and hotForce are ints rather than booleans, so any number set here is kept as
     * given, with no range check.
     */
    private int hotShowDialog;
    private String hotVersionContent;
    private int hotForce;
    private int hotSoFileType;
    private int hotSoFileVersion;
    private String hotSoFileUrl;
    private int hotFontVersion;
    private int hotFontType;
    private String hotFontUrl;
    private String gameUrl;
    private int hotType;
    /**
     * Stays false until setUsenativemqtt is called.
     */
    private boolean usenativemqtt;

    /**
     * The boolean getter uses the is prefix, so JavaBeans-style tools see a readable and writable
     * property named usenativemqtt.
     */
    public boolean isUsenativemqtt() {
        return usenativemqtt;
    }

    public void setUsenativemqtt(boolean usenativemqtt) {
        this.usenativemqtt = usenativemqtt;
    }

    public int getHotType(){
        return hotType;
    }


    public void setHotType(int hotType) {
        this.hotType = hotType;
    }

    public int getHotVersionCode() {
        return hotVersionCode;
    }

    public void setHotVersionCode(int hotVersionCode) {
        this.hotVersionCode = hotVersionCode;
    }

    public String getHotUrl() {
        return hotUrl;
    }

    public void setHotUrl(String hotUrl) {
        this.hotUrl = hotUrl;
    }

    public int getHotShowDialog() {
        return hotShowDialog;
    }

    public void setHotShowDialog(int hotShowDialog) {
        this.hotShowDialog = hotShowDialog;
    }

    public String getHotVersionContent() {
        return hotVersionContent;
    }

    public void setHotVersionContent(String hotVersionContent) {
        this.hotVersionContent = hotVersionContent;
    }

    public int getHotForce() {
        return hotForce;
    }

    public void setHotForce(int hotForce) {
        this.hotForce = hotForce;
    }

    public int getHotSoFileType() {
        return hotSoFileType;
    }

    public void setHotSoFileType(int hotSoFileType) {
        this.hotSoFileType = hotSoFileType;
    }

    public int getHotSoFileVersion() {
        return hotSoFileVersion;
    }

    public void setHotSoFileVersion(int hotSoFileVersion) {
        this.hotSoFileVersion = hotSoFileVersion;
    }

    public String getHotSoFileUrl() {
        return hotSoFileUrl;
    }

    public void setHotSoFileUrl(String hotSoFileUrl) {
        this.hotSoFileUrl = hotSoFileUrl;
    }

    public int getHotFontVersion() {
        return hotFontVersion;
    }

    public void setHotFontVersion(int hotFontVersion) {
        this.hotFontVersion = hotFontVersion;
    }

    public int getHotFontType() {
        return hotFontType;
    }

    public void setHotFontType(int hotFontType) {
        this.hotFontType = hotFontType;
    }

    public String getHotFontUrl() {
        return hotFontUrl;
    }

    public void setHotFontUrl(String hotFontUrl) {
        this.hotFontUrl = hotFontUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
