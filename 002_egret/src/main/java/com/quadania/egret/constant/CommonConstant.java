/*
 * Gathers app-wide constants: a fixed game name and id, the choice of base address for the web
 * game, endpoints for version checks and plugin manifests, key strings for plugin version records,
 * network state messages, and several groups of small integer codes. Each group is its own code
 * space, so equal values in different groups carry no relation.
 */
package com.quadania.egret.constant;

public class CommonConstant {

    public static final String m_gamename = "王者征途";

    public static final String m_gameid = "5273";

    public static final boolean isUseAndroidMqtt = true;

    /**
     * Picks the base path from loadtype alone: 6 gives the web_jianghu path, 144 the web_wx path,
     * and any other value, including 0 or a negative, the default web path. For example,
     * GetBaseUrl(1, 144) returns the web_wx address.
     */
    public static  String GetBaseUrl(int platform, int loadtype){
        String ret = "";
        if (loadtype == 6) {
            ret = "https://h5.game-web.example/web_jianghu/";
        }
        else if (loadtype == 144) {
            ret = "https://h5.game-web.example/web_wx/";
        }
        else {
            ret = "https://h5.game-web.example/web/";
        }
        return ret;
    }

    public static final boolean isReviewPackage = true;
    /**
     * The three version endpoints share one host and differ only in the android query value: 1, 3
     * or 99.
     */
    public static final String serverVersionUri = "https://api.game-server.example:5000/app?android=1";
    public static final String serverVersionXFUri = "https://api.game-server.example:5000/app?android=3";
    public static final String serverVersionChannelUri = "https://api.game-server.example:5000/app?android=99";
    public static final String serverLoadingUrl = "https://oss.game-cdn.example/web/nativemqtt_client.json";
    public static final String serverPluginHotUrl = "https://oss.game-cdn.example/web/game/load/android/plugin/plugin.json";
    public static final String serverPluginJHHotUrl = "https://oss.game-cdn.example/web/game/load/android/plugin_jh/plugin_jh.json";
    public static final String serverPluginChannelHotUrl = "https://oss.game-cdn.example/web/game/load/android/plugin_channel/plugin_channel.json";
    /**
     * Key strings for plugin, native library and font version records; code that writes a record
     * and code that reads it must use the same constant.
     */
    public static final String WZ_PLUGIN_CFG = "wz_plugin_cfg";
    public static final String PLUGIN_LATEST_VERSION = "plugin_latest_version";
    public static final String PLUGIN_CURRENT_VERSION = "plugin_current_version";
    public static final String PLUGIN_CURRENT_VERSION_SIZE = "plugin_current_version_size";
    public static final String PLUGIN_SO_FILE_LAST_VERSION = "plugin_so_file_last_version";
    public static final String PLUGIN_SO_FILE_CURRENT_VERSION = "plugin_so_file_current_version";
    public static final String PLUGIN_SO_FILE_VERSION_SIZE = "plugin_so_file_version_size";
    public static final String PLUGIN_FONT_VERSION = "plugin_font_version";
    /**
     * The stage codes from START_GAME (1) to UPDATE_RESTAR_APP (10) are all distinct, so one
     * switch can take them all; a new stage needs an unused value.
     */
    public static final int CHECK_VERSION = 2;
    public static final int DOWNLOAD_GAME = 3;
    public static final String NETWORK_STATE_WIFI = "当前正在使用 WiFi";
    public static final String NETWORK_STATE_MOBILE = "当前正在使用数据流量";
    public static final String NETWORK_STATE_NONE = "当前无网络连接";
    public static final int UPDATE_VERSION = 7;
    public static final int UPDATE_OK = 6;
    public static final int UPDATE_FAILED = 5;
    public static final int UNZIP_GAME = 4;
    public static final int START_GAME = 1;
    /**
     * Plugin kinds: APK is 2, font is 3 and native library is 4.
     */
    public static final int PLUGIN_APK_TYPE = 2;
    public static final int PLUGIN_SO_FILE_TYPE = 4;
    public static final int UPDATE_LOADING = 8;
    public static final int UPDATE_PLUGIN_HOT = 9;
    public static final int UPDATE_RESTAR_APP = 10;
    /**
     * App update progress codes run from 1 to 7, from showing to installing, and each value is
     * used once.
     */
    public static final int UseUpdateAppShow = 1;
    public static final int UseUpdateAppDownload = 2;
    public static final int UseUpdateAppStar = 3;
    public static final int UseUpdateAppRunning = 4;
    public static final int UseUpdateAppSuccess = 5;
    public static final int UseUpdateAppFail = 6;
    public static final int UseUpdateAppInstall = 7;
    public static final int PLUGIN_FONT_TYPE = 3;
}
