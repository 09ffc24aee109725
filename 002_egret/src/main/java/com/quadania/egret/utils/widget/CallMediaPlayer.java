/*
 * Plays the bundled loading.mp3 asset once through one static MediaPlayer and reports start and
 * stop to a static callback. startCallRinging ignores calls while already playing. When playback
 * completes, the player is stopped, released and cleared, then onStopPlay is called.
 */
package com.quadania.egret.utils.widget;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 来电铃声
 */
public class CallMediaPlayer {
    private static MediaPlayer mediaPlayer;
    private static PlayResultCallBack playResultCallBack;

    // 开始实现来电铃声
    public static void startCallRinging(Activity context){
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()){
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopCallRinging();
                if (playResultCallBack != null){
                    playResultCallBack.onStopPlay();
                }
            }
        });

        try (AssetFileDescriptor fd = context.getResources().getAssets().openFd("loading.mp3")) {
            // reset returns a reused player to the idle state so a new data source can be set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
            // start() below needs the player to be prepared already
            mediaPlayer.prepare();


        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        if (playResultCallBack != null){
            playResultCallBack.onStarPlay();
        }
    }
    // 停止播放
    public static void stopCallRinging() {
        // After release the field is set to null, so the next startCallRinging builds a fresh
        // player. Calling this method directly does not call onStopPlay.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared by all calls; null turns off notifications.
     */
    public static void setPlayResultCallBack(PlayResultCallBack playResultCallBack) {
        CallMediaPlayer.playResultCallBack = playResultCallBack;
    }

    /**
     * The interface Play result call back.
     */
    public interface PlayResultCallBack{

        /**
         * On star play.
         */
        void onStarPlay();

        /**
         * On stop play.
         */
        void onStopPlay();
    }
}
