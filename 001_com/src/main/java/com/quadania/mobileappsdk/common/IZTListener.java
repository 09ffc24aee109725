/*
 * Callback interface that the game implements; IZTLibBase.sendMessage calls it with a message code
 * and the ZTMessage.
 */
package com.quadania.mobileappsdk.common;

/**
 * The game's receiver of SDK messages: 1 login, 3 pay, 7 logout, 8 init.
 */
public interface IZTListener {
    void onFinished(int what, ZTMessage message);
}
