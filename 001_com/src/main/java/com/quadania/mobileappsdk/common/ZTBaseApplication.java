package com.quadania.mobileappsdk.common;

import android.app.Application;

/**
 * The SDK's Application; the game's Application extends it.
 */
public class ZTBaseApplication extends Application {
}
