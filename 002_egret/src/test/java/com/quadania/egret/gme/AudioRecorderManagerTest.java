/*
 * Drives voice messages as the game's JS does. js() calls the NativeGMERecord interface with a
 * JSON record_state and reads the record_state of the JsOnVoiceRecordEvent answer. Here 0 starts
 * recording, 1 stops and uploads, 2 cancels, 5 plays a file_id and 6 stops play. The answers 2 and
 * 6 also stand for failed recording and failed playback. Downloads land in the cache dir and are
 * counted through GameServer's requests.
 */
package com.quadania.egret.gme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;

import com.quadania.egret.GameRun;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import gameserver.GameServer;

/** The game's JS records, uploads, cancels and plays voice messages through NativeGMERecord. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderManagerTest {
    /**
     * Written as the recording and expected back byte for byte from the download.
     */
    private static final byte[] VOICE = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    /** Sends record_state (and file_id) as the game's JS does and waits for that event. */
    private static JSONObject js(GameRun game, String call, String event) throws Exception {
        game.runtime.sentToJs.clear();
        INativePlayer.INativeInterface record = game.runtime.externalInterfaces.get("NativeGMERecord");
        record.callback(call);
        // Waits for any call to JS, then expects the first one to be the voice event with the
        // given state.
        GameRun.waitUntil(() -> !game.runtime.sentToJs.isEmpty());
        JSONObject sent = game.sent("JsOnVoiceRecordEvent").get(0);
        assertEquals(event, sent.getString("record_state"));
        return sent;
    }

    private static File[] cached(GameRun game) {
        // Cached downloads are named by 32 lowercase hex digits plus .m4a, which keeps
        // tempRecord.m4a out of the list.
        return game.activity.getCacheDir().listFiles((dir, name) -> name.matches("[0-9a-f]{32}\\.m4a"));
    }

    private static long downloads() {
        // Each fetch of a voice file is a server request under /voice/, so the count shows whether
        // playback downloaded again.
        return GameServer.requests.stream().filter(request -> request.startsWith("/voice/")).count();
    }

    /** Starts recording, and the microphone's bytes land where the recorder writes them. */
    private static File record(GameRun game) throws Exception {
        File recorded = new File(game.activity.getCacheDir(), "tempRecord.m4a");
        js(game, "{\"record_state\":0}", "0");
        Files.write(recorded.toPath(), VOICE);
        return recorded;
    }

    @Test
    public void recordUploadAndPlayBack() throws Exception {
        GameRun game = GameRun.start();
        File recorded = record(game);
        // The recording reports 2345 ms, which the upload answer gives as the whole seconds "2".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(recorded.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2345");
        JSONObject uploaded = js(game, "{\"record_state\":1}", "1");
        String url = uploaded.getString("file_id");
        assertTrue(url.startsWith("https://voice.game-server.example:5000/voice/"));
        assertEquals("", uploaded.getString("recognize_msg"));
        assertEquals("2", uploaded.getString("file_length"));

        // Every played source lasts 1500 ms with no prepare delay, so idling 2 s lets playback
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        String play = "{\"record_state\":5,\"file_id\":\"" + url + "\"}";
        js(game, play, "5");
        // The first play downloads the file into the cache with the recorded bytes intact.
        assertArrayEquals(VOICE, Files.readAllBytes(cached(game)[0].toPath()));
        assertEquals(1, downloads());
        game.runtime.sentToJs.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Playback ending on its own sends state 6.
        assertEquals("6", game.sent("JsOnVoiceRecordEvent").get(0).getString("record_state"));

        // Playing again uses the cached copy, and a stop from JS is answered with 6; the download
        // count stays 1.
        js(game, play, "5");
        js(game, "{\"record_state\":6}", "6");
        assertEquals(1, downloads());

        js(game, play, "5");
        // A second play started over the first leaves a single end event within the 2 s.
        js(game, play, "5");
        game.runtime.sentToJs.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, game.sent("JsOnVoiceRecordEvent").size());
    }

    @Test
    public void cancelAndFailures() throws Exception {
        GameRun game = GameRun.start();
        File recorded = record(game);
        // Cancel answers 2 and deletes the recording.
        js(game, "{\"record_state\":2}", "2");
        assertFalse(recorded.exists());

        js(game, "{\"record_state\":0}", "0");
        // Stopping a recording that wrote no bytes answers 2 instead of uploading.
        js(game, "{\"record_state\":1}", "2");
        // An empty file_id and a voice file the server lacks both end play at once with 6.
        js(game, "{\"record_state\":5,\"file_id\":\"\"}", "6");
        js(game, "{\"record_state\":5,\"file_id\":\"https://voice.game-server.example:5000/voice/none\"}", "6");

        // A one-shot server on a free loopback port promises 100 bytes and sends only the 8 of
        // VOICE. It waits up to 5 s (500 × 10 ms) for a cache file to appear, then resets the
        // connection through zero linger.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(VOICE);
                    for (int i = 0; i < 500 && cached(game).length == 0; i++) {
                        Thread.sleep(10);
                    }
                    client.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            js(game, "{\"record_state\":5,\"file_id\":\"http://127.0.0.1:" + server.getLocalPort() + "/cut\"}", "6");
        }
        // The cut download answers 6 and leaves no partial file in the cache.
        assertEquals(0, cached(game).length);
    }

    /** A microphone that another app holds: starting the recorder fails, as it does on a device. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Throwing from start() makes record_state 0 answer with 2.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void busyMicrophone() throws Exception {
        js(GameRun.start(), "{\"record_state\":0}", "2");
    }
}
