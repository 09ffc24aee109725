/*
 * Small helpers: a short toast that can be shown from any thread, and a debug log under the tag
 * giant.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class ZTGiantCommonUtils {
    public static class ZTToast {
        public static void showShort(final Activity activity, final String text) {
            // runOnUiThread runs the toast at once when already on the UI thread and posts it
            // there from any other thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static class ZTLog {
        public static void d(String msg) {
            Log.d("giant", msg);
        }
    }
}
