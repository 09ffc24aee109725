// Stand-in for the Egret native runtime (not available here): the type of a native interface
// that the game's JS calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String value);
    }
}
