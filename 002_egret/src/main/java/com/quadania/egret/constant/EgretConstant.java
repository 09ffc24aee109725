/*
 * Defines integer ids for three native features (0 MQTT, 1 payment, 2 notch) and paired strings:
 * appState and appError name a field, and the other strings are its values for engine states and
 * error kinds.
 */
package com.quadania.egret.constant;

public class EgretConstant {

    public static final int EGRET_MQTT = 0;

    public static final int EGRET_ZT_PAY = 1;

    public static final int EGRET_APP_NOTCH = 2;

    public static final String appState = "state";

    public static final String stateEngineStarted = "starting";

    public static final String stateEngineRunning = "running";

    public static final String appError = "error";

    public static final String errorJSCorrupted = "stopRunning";

    public static final String errorIndexLoadFailed = "load";

    public static final String errorJSLoadFailed = "start";

}
