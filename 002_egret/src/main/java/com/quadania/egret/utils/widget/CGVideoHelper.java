/*
 * Plays a full-window video over the current activity and reports its end to script code through a
 * JsBridge. play parses a JSON string with url and volume, then replaces any earlier overlay with
 * a transparent FrameLayout holding a VideoView, added to the window's decor view. Completion, a
 * playback error or a tap on the overlay tears it down through closeInternal and sends
 * JsOnCGVideoFinish; close() tears it down without that event. The activity, overlay and view are
 * kept in the shared instance and changed from runnables posted to the main looper and from view
 * and player listeners.
 */
package com.quadania.egret.utils.widget;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.json.JSONObject;

public class CGVideoHelper {

    /**
     * Receives the finish event; the event name is JsOnCGVideoFinish and the data is always empty.
     */
    public interface JsBridge {
        void callExternalInterface(String eventName, String data);
    }

    /**
     * Created lazily by getInstance; every caller shares its overlay and bridge.
     */
    private static CGVideoHelper sInstance;

    /**
     * Both play and close post their work here, so they may be invoked from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JsBridge jsBridge;

    private Activity activity;
    private FrameLayout overlay;
    private VideoView videoView;

    public static CGVideoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CGVideoHelper();
        }
        return sInstance;
    }

    public void setJsBridge(JsBridge bridge) {
        this.jsBridge = bridge;
    }

    public void play(final Activity act, final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removes a previous overlay first without firing finish, so only the new video's
                // end is reported.
                closeInternal(false);


                try {
                    JSONObject data = new JSONObject(json);
                    final String url = data.optString("url", "");
                    final float volume = (float) data.optDouble("volume", 1.0);
                    // An empty or missing url fires finish at once and adds no overlay.
                    if (TextUtils.isEmpty(url)) {
                        notifyJsFinish();
                        return;
                    }

                    activity = act;

                    ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
                    overlay = new FrameLayout(act);
                    overlay.setBackgroundColor(Color.TRANSPARENT);
                    // The overlay consumes every touch, so nothing underneath receives input while
                    // it is shown; lifting a finger closes it and fires finish.
                    overlay.setClickable(true);
                    overlay.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                closeInternal(true);
                            }
                            return true;
                        }
                    });

                    videoView = new VideoView(act);
                    videoView.setBackgroundColor(Color.TRANSPARENT);

                    FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER
                    );
                    overlay.addView(videoView, vlp);

                    FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    decor.addView(overlay, olp);

                    videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(android.media.MediaPlayer mp) {
                            // The volume from JSON, default 1.0, is applied to both channels once
                            // the player is prepared.
                            mp.setVolume(volume, volume);
                        }
                    });
                    videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(android.media.MediaPlayer mp) {
                            closeInternal(true);
                        }
                    });
                    videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                            closeInternal(true);
                            // Returning true marks the error handled, so MediaPlayer does not also
                            // call the completion listener and finish fires once.
                            return true;
                        }
                    });

                    videoView.setVideoURI(Uri.parse(url));
                    videoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyJsFinish();
                }
            }
        });
    }

    public void close() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closeInternal(false);
            }
        });
    }

    /**
     * With nothing shown it only clears activity and, if asked, fires finish. The overlay is
     * removed before activity is cleared because the decor view is taken from that activity;
     * stopPlayback errors are ignored.
     */
    private void closeInternal(boolean triggerCallback) {
        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception ignore) {
            }
            videoView = null;
        }

        if (overlay != null && activity != null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.removeView(overlay);
            overlay = null;
        }

        activity = null;

        if (triggerCallback) {
            notifyJsFinish();
        }
    }

    private void notifyJsFinish() {
        if (jsBridge != null) {
            jsBridge.callExternalInterface("JsOnCGVideoFinish", "");
        }
    }
}
