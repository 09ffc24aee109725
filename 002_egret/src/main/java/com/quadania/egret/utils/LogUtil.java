/*
 * Static d and e methods taking a tag and message; both bodies are empty.
 */
package com.quadania.egret.utils;

public class LogUtil {

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
