/*
 * Puts a window's decor view into sticky immersive mode, with content laid out behind the hidden
 * status and navigation bars. It can also reapply that mode on every system UI change.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.view.View;

/**
 * Immersive full screen for the SDK's windows.
 */
public class GAPopupUtils {
    /**
     * LAYOUT_STABLE and the two LAYOUT flags lay content out as if the bars were hidden, so it
     * doesn't move when they reappear.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideBottomUIMenu(View decorView) {
        decorView.setSystemUiVisibility(IMMERSIVE);
    }

    /** Hides the bars again whenever they come back. */
    public static void systemVisbleChange(final View decorView) {
        // A view holds one such listener, so this replaces any earlier one. Reapplying on each
        // change hides bars that a swipe brought back.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideBottomUIMenu(decorView);
            }
        });
    }
}
