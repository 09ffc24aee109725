/*
 * Looks up resource ids by name and type in the app's own package, so the SDK can find the
 * layouts, views, strings, colors and styles that the app ships. getIdentifier returns 0 when
 * nothing matches.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class ResourceUtil {
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static String getStringForResName(Context context, String name) {
        // With no string of that name the id is 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }
}
