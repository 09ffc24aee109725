package com.quadania.egret;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program in its host here, Robolectric: Android creates ZTApplication and MainActivity, the
 * player ticks the privacy box on the login dialog and taps QQ, and what the game's JS received
 * is printed. Runs against the stand-in server and the YSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        GameRun game = GameRun.start();
        print(game);
        game.loginWith("img_giantysdk_qq");
        print(game);
    }

    private static void print(GameRun game) {
        for (String[] call : game.runtime.sentToJs) {
            System.out.println(call[0] + " " + call[1]);
        }
    }
}
