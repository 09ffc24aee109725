/*
 * Defines outgoing MQTT command codes 1 to 5, incoming callback event codes 1 to 4 and the broker
 * address over plain TCP; the two code groups overlap, so each value is read only in its own
 * context.
 */
package com.quadania.egret.constant;

public class MqttConstant {

    public static final int EGRET_CONNECT = 1;
    public static final int EGRET_SEND = 2;
    public static final int EGRET_DISCOUNT = 3;
    public static final int EGRET_CLOSE_MQTT = 4;
    public static final int EGRET_MQTT_LOG = 5;

    public static final int connect = 1;
    public static final int connectionLost = 2;
    public static final int messageArrived = 3;
    public static final int deliveryComplete = 4;


    public static final String serverMqttUri = "tcp://api.game-server.example:3563";

}
