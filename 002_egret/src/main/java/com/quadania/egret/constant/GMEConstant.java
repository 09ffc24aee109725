/*
 * Holds voice SDK settings and the record_state codes 0 to 9 that AudioRecorderManager reads from
 * the game script and sends back to it.
 */
package com.quadania.egret.constant;

public class GMEConstant {

    public static final String GME_SDK_APPID = "YOUR_GME_APP_ID";

    public static final String GME_SDK_APPKEY = "";

    public static final int GME_START_RECORD = 0;

    public static final int GME_STOP_RECORD = 1;

    public static final int GME_CANCEL_RECORD = 2;

    public static final int GME_PAUSE_RECORD = 3;

    public static final int GME_RESUME_RECORD = 4;

    public static final int GME_PLAY_RECORD = 5;

    public static final int GME_STOP_PLAY_RECORD = 6;

    public static final int GME_FAIL_RECORD = 7;

    public static final int GME_CHECK_PERMISSION_RECORD = 8;

    public static final int VOICE_CHECK_PERMISSION = 9;

    /**
     * Permission request code, a separate space from the record_state codes even though it shares
     * value 0 with GME_START_RECORD.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 0;

}
