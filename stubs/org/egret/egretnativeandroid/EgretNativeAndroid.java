// Stand-in for the Egret native runtime (not available here): it runs no JS. It keeps the
// interfaces that native code registers for the game's JS to call, and logs and keeps what
// native code sends to JS.
package org.egret.egretnativeandroid;

import android.util.Log;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new ConcurrentHashMap<>();
    /** What was sent to JS, each as {name, value}. */
    public final List<String[]> sentToJs = new CopyOnWriteArrayList<>();

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String value) {
        Log.d(TAG, "to JS " + name + ": " + value);
        sentToJs.add(new String[]{name, value});
    }
}
