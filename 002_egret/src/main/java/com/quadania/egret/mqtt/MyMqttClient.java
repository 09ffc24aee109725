/*
 * Wraps one shared Paho MqttAndroidClient and turns its connection events and incoming messages
 * into JSON strings for a MyMqttClientImpl receiver. initMqtt creates or reuses the client,
 * installs the callback, rebuilds the connect options, stores the receiver and then connects if
 * needed. The connect listener and the callback both pass through the two OnMqttAndroidClient
 * overloads, which send every event as type "JsOnMqttClient" with a JSON value holding
 * connectType, connectState and connectMsg. publishMessage and subscribeToTopic read
 * mqttAndroidClient without a null check, so they need initMqtt to have run first and
 * removeMqttClient not to have run since.
 */
package com.quadania.egret.mqtt;

import android.content.Context;
import android.util.Base64;

import com.quadania.egret.constant.MqttConstant;
import com.quadania.egret.utils.LogUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMqttClient {

    private static final String TAG = "MqttAndroidClient";
    /**
     * Single shared instance, created on first getInstance call.
     */
    private static MyMqttClient mInstance;
    /**
     * Receiver for every event; replaced on each initMqtt call.
     */
    private MyMqttClientImpl mqttClientBase;
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Rebuilt on every initMqtt call and read by doClientConnection.
     */
    private MqttConnectOptions mqttConnectOptions;


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static MyMqttClient getInstance() {
        if (mInstance == null) {
            synchronized (MyMqttClient.class) {
                if (mInstance == null) {
                    mInstance = new MyMqttClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * The existing client is reused only when both serverUri and clientId match; otherwise it is
     * disconnected, its service binding released, and a new client replaces it. The callback and
     * the connect options are replaced on every call.
     */
    public void initMqtt(Context context, String serverUri, String clientId, MyMqttClientImpl mqttClientImpl) {
        if (mqttAndroidClient == null) {
            mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);
        } else {
            if (!mqttAndroidClient.getServerURI().equals(serverUri) || !mqttAndroidClient.getClientId().equals(clientId)) {

                LogUtil.d(TAG, "Mqtt=======initMqtt getServerURI: " + mqttAndroidClient.getServerURI());
                LogUtil.d(TAG, "Mqtt=======initMqtt getClientId: " + mqttAndroidClient.getClientId());
                // Disconnect is issued before unregisterResources, while the old client is still
                // bound to its service.
                disconnect();
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);
            }
        }

        mqttAndroidClient.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // A first connect is not forwarded here, because doClientConnection's onSuccess
                // already reports it; forwarding it here as well would notify the receiver twice.
                if (reconnect) {
                    LogUtil.d(TAG, "Mqtt=======connectComplete reconnect: " + reconnect + " serverURI: " + serverURI);
                    // An automatic reconnect is reported as the connect type with state true,
                    // since reconnect is true on this path.
                    OnMqttAndroidClient(MqttConstant.connect, reconnect);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                LogUtil.d(TAG, "Mqtt=======connectionLost: The Connection was lost");
                // Sent with state false and the empty connectMsg from the two-argument overload.
                OnMqttAndroidClient(MqttConstant.connectionLost, false);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                try {
                    JSONObject jsonMsg = new JSONObject();
                    jsonMsg.put("destinationName", topic);
                    // Base64 lets a binary payload travel as JSON text; DEFAULT wraps lines and
                    // ends with a newline, so a 3-byte payload becomes 4 characters plus "\n".
                    jsonMsg.put("payloadBytes", Base64.encodeToString(message.getPayload(), Base64.DEFAULT));
                    LogUtil.d(TAG, "Mqtt=======messageArrived : payloadBytes  " + Base64.encodeToString(message.getPayload(), Base64.DEFAULT));
                    // connectMsg carries this JSON object as a string, so the receiver has to
                    // parse connectMsg a second time.
                    OnMqttAndroidClient(MqttConstant.messageArrived, false, jsonMsg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogUtil.d(TAG, "Mqtt=======deliveryComplete: ");
                // The delivery token is not passed on, so the receiver cannot tell which publish
                // finished.
                OnMqttAndroidClient(MqttConstant.deliveryComplete, false);
            }
        });

        // MqttConnectOptions 网络通讯层操作参数
        mqttConnectOptions = new MqttConnectOptions();
        //该回话不用清除Cookie
        mqttConnectOptions.setCleanSession(false);

        //向Mqtt服务器发送心跳包
        mqttConnectOptions.setKeepAliveInterval(30);

        // 连接超时时间,单位为秒
        mqttConnectOptions.setConnectionTimeout(3);

        // Assigned before connecting so the connect result from doClientConnection reaches the new
        // receiver.
        mqttClientBase = mqttClientImpl;

        // When a reused client is already connected, no connect event is sent, and the options
        // built above only take effect on a later connect.
        if (!mqttAndroidClient.isConnected()) {
            doClientConnection();
        }
    }

    // 连接MQTT服务器
    private void doClientConnection() {
        try {
            // The connect runs asynchronously; its outcome arrives only in this listener, and the
            // null argument means no user context is attached.
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.d(TAG, "Mqtt======= onSuccess: connect");
                    // Success and failure share the connect type; only connectState tells them
                    // apart.
                    OnMqttAndroidClient(MqttConstant.connect, true);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.d(TAG, "Mqtt======= Failed to connect to: " + exception.getMessage());
                    OnMqttAndroidClient(MqttConstant.connect, false);
                }
            });
        } catch (MqttException e) {
            // An exception thrown before the attempt starts is only logged, so the receiver gets
            // no connect event at all.
            LogUtil.d(TAG, "Mqtt=======doClientConnection: Error doClientConnection: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * connectMsg is a string holding {"destinationName":"","payloadBytes":""}, so status events
     * have the same shape as messageArrived events.
     */
    private void OnMqttAndroidClient(int connectType, boolean connectState) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connectType", connectType);
            jsonObject.put("connectState", connectState);

            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("destinationName", "");
            jsonMsg.put("payloadBytes", "");
            jsonObject.put("connectMsg", jsonMsg.toString());

            LogUtil.d(TAG, "Mqtt=======111====OnMqttAndroidClient: " + jsonObject.toString());
            mqttClientBase.callExternalInterface("JsOnMqttClient", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope, but the caller supplies connectMsg as a ready-made JSON string.
     */
    private void OnMqttAndroidClient(int connectType, boolean connectState, String connectMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connectType", connectType);
            jsonObject.put("connectState", connectState);
            jsonObject.put("connectMsg", connectMsg);

            LogUtil.d(TAG, "Mqtt=======222====OnMqttAndroidClient: " + jsonObject.toString());
            mqttClientBase.callExternalInterface("JsOnMqttClient", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //发布消息
    public void publishMessage(String publishTopic, byte[] publishMessage) {
        try {
            // While disconnected the message is dropped without any event; a MqttMessage keeps
            // Paho's defaults of QoS 1 and not retained.
            if (mqttAndroidClient.isConnected()) {
                MqttMessage message = new MqttMessage();
                message.setPayload(publishMessage);
                mqttAndroidClient.publish(publishTopic, message);
                LogUtil.d(TAG, "Mqtt=======publishMessage publishTopic: " + publishTopic + " Message: " + message.toString());
            }
        } catch (MqttException e) {
            LogUtil.d(TAG, "Mqtt=======publishMessage: Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //订阅某个topic
    public void subscribeToTopic(String subscribeTopic) {
        try {
            // Subscribes at QoS 0, at most once, and does not check the connection first; the
            // outcome is only logged and never reaches the receiver.
            mqttAndroidClient.subscribe(subscribeTopic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.d(TAG, "onSuccess: Subscribed");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.d(TAG, "onFailure: Failed to subscribe");
                }
            });
        } catch (MqttException e) {
            LogUtil.d(TAG, "subscribeToTopic: Exception whilst subscribing");
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            // The null and connection checks make this a no-op before initMqtt or after the link
            // is already down.
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                LogUtil.d(TAG, "Mqtt=======disconnect: disconnect");
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException e) {
            LogUtil.d(TAG, "Mqtt=======disconnect: Exception disconnect");
            e.printStackTrace();
        }
    }

    /**
     * Releases the service binding, then disconnects even if not connected; an exception here is
     * only logged. The service then forgets this client, so the reference is dropped and a later
     * initMqtt creates a new client.
     */
    public void removeMqttClient() {
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.disconnect();
                LogUtil.d(TAG, "Mqtt=======removeMqttClient: removeMqttClient");
                // Skipped when unregisterResources or disconnect throws, so the old client then
                // stays referenced.
                mqttAndroidClient = null;
            }
        } catch (MqttException e) {
            LogUtil.d(TAG, "Mqtt=======removeMqttClient: Exception disconnect");
            e.printStackTrace();
        }
    }
}
