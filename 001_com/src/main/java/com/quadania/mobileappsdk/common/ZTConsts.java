/*
 * Holds the SDK server's base address in a static field that IZTLibBase.setActivity fills from the
 * settings.
 */
package com.quadania.mobileappsdk.common;

public class ZTConsts {
    public static class Config {
        /** The SDK server's address, from config.sdk.server_url in ztsdk_config.properties. */
        public static String CONFIG_V4_CREATE_ORDER_URL;
    }
}
