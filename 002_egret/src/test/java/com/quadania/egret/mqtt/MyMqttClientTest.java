/*
 * Runs MyMqttClient against a real Mosquitto process and Paho's MqttService under Robolectric.
 * Events go to the runtime's callExternalInterface as JSON, and connectType tells them apart: 1 is
 * a connect attempt with connectState, 2 a disconnect, 3 an arrived message and 4 follows a
 * publish. One singleton client is walked through connect, repeated connect, disconnect, removal
 * and a failed connect. The order matters because each step starts from the state the previous one
 * left.
 */
package com.quadania.egret.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.quadania.egret.GameRun;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** MQTT through MyMqttClient against a Mosquitto broker on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MyMqttClientTest {

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is free once this socket closes, and the broker is started on it right
            // after.
            return socket.getLocalPort();
        }
    }

    private static boolean accepts(int port) {
        // A successful TCP connect means the broker is listening.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits for an event of this connectType and takes it. */
    private static JSONObject await(GameRun game, int connectType) throws Exception {
        // The raw argument is searched for "connectType":n before parsing, and the matching event
        // is removed so a later await for the same type waits for a new one.
        GameRun.waitUntil(() -> game.runtime.sentToJs.stream().anyMatch(call -> call[1].contains("\"connectType\":" + connectType)));
        for (String[] call : game.runtime.sentToJs) {
            JSONObject event = new JSONObject(call[1]);
            if (event.getInt("connectType") == connectType) {
                game.runtime.sentToJs.remove(call);
                return event;
            }
        }
        throw new AssertionError();
    }

    /** Runs the main thread a while and tells whether no event came. */
    private static boolean quiet(GameRun game) throws Exception {
        long end = System.currentTimeMillis() + 500;
        // The main looper keeps running for 500 ms so any late event is delivered before the
        // check.
        GameRun.waitUntil(() -> System.currentTimeMillis() > end);
        return game.runtime.sentToJs.isEmpty();
    }

    @Test
    public void connectSubscribePublishAndDisconnect() throws Exception {
        int port = freePort();
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).start();
        try {
            GameRun.waitUntil(() -> accepts(port));
            Application app = RuntimeEnvironment.getApplication();
            MqttService service = Robolectric.setupService(MqttService.class);
            // Makes binding to MqttService return the binder of the service set up here.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    service.onBind(new Intent(app, MqttService.class)));
            GameRun game = GameRun.start();
            game.runtime.sentToJs.clear();
            MyMqttClient mqtt = MyMqttClient.getInstance();
            String uri = "tcp://127.0.0.1:" + port;

            mqtt.initMqtt(app, uri, "player-1", game.runtime::callExternalInterface);
            assertTrue(await(game, 1).getBoolean("connectState"));
            mqtt.subscribeToTopic("room/1");
            mqtt.publishMessage("room/1", "你好".getBytes(StandardCharsets.UTF_8));
            await(game, 4);
            // The arrived message is itself JSON: the topic in destinationName and the payload in
            // Base64 under payloadBytes, decoded back to UTF-8.
            JSONObject arrived = new JSONObject(await(game, 3).getString("connectMsg"));
            assertEquals("room/1", arrived.getString("destinationName"));
            assertEquals("你好", new String(Base64.decode(arrived.getString("payloadBytes"), Base64.DEFAULT), StandardCharsets.UTF_8));

            // A second initMqtt with the same URI and client id while connected sends no event.
            mqtt.initMqtt(app, uri, "player-1", game.runtime::callExternalInterface);
            assertTrue(quiet(game));
            mqtt.disconnect();
            await(game, 2);
            // After disconnect a publish produces no event.
            mqtt.publishMessage("room/1", new byte[]{1});
            assertTrue(quiet(game));

            mqtt.initMqtt(app, uri, "player-2", game.runtime::callExternalInterface);
            assertTrue(await(game, 1).getBoolean("connectState"));
            mqtt.removeMqttClient();
            // Removing the client unbinds the service and sends no event; a later initMqtt with
            // the same id connects again.
            assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
            assertTrue(quiet(game));
            mqtt.initMqtt(app, uri, "player-2", game.runtime::callExternalInterface);
            assertTrue(await(game, 1).getBoolean("connectState"));

            // A port with no broker gives a connect event with connectState false.
            mqtt.initMqtt(app, "tcp://127.0.0.1:" + freePort(), "player-3", game.runtime::callExternalInterface);
            assertFalse(await(game, 1).getBoolean("connectState"));
        } finally {
            // Stopping the broker in finally keeps a failed assertion from leaving the process
            // running.
            broker.destroy();
        }
    }
}
