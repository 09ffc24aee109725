package com.quadania.egret.utils.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.quadania.egret.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The CG video over the game and the ringing sound. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static long finishes(GameRun game) {
        return game.runtime.sentToJs.stream().filter(call -> call[0].equals("JsOnCGVideoFinish")).count();
    }

    @Test
    public void videoPlaysOverTheGameUntilTappedEndedOrFailed() throws Exception {
        GameRun game = GameRun.start();
        ViewGroup decor = (ViewGroup) game.activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        CGVideoHelper video = CGVideoHelper.getInstance();
        String json = "{\"url\":\"file:///sdcard/cg.mp4\",\"volume\":0.5}";
        for (int ending = 0; ending < 4; ending++) {
            video.play(game.activity, json);
            video.play(game.activity, json);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(views + 1, decor.getChildCount());
            ViewGroup overlay = (ViewGroup) decor.getChildAt(views);
            VideoView view = (VideoView) overlay.getChildAt(0);
            assertEquals("file:///sdcard/cg.mp4", shadowOf(view).getVideoURIString());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
            game.runtime.sentToJs.clear();
            if (ending == 0) {
                overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            } else if (ending == 1) {
                shadowOf(view).getOnCompletionListener().onCompletion(null);
            } else if (ending == 2) {
                shadowOf(view).getOnErrorListener().onError(null, 1, 0);
            } else {
                video.close();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(views, decor.getChildCount());
            assertEquals(ending == 3 ? 0 : 1, finishes(game));
        }
    }

    @Test
    public void ringingPlaysOnceUntilStopped() throws Exception {
        GameRun game = GameRun.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<String> played = new ArrayList<>();
        CallMediaPlayer.setPlayResultCallBack(new CallMediaPlayer.PlayResultCallBack() {
            @Override
            public void onStarPlay() {
                played.add("start");
            }

            @Override
            public void onStopPlay() {
                played.add("stop");
            }
        });
        CallMediaPlayer.startCallRinging(game.activity);
        CallMediaPlayer.startCallRinging(game.activity);
        assertEquals(Arrays.asList("start"), played);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start", "stop"), played);

        CallMediaPlayer.startCallRinging(game.activity);
        CallMediaPlayer.stopCallRinging();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start", "stop", "start"), played);
    }
}
