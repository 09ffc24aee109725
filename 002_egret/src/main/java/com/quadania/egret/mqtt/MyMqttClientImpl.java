/*
 * Receives event type and JSON string payload from MyMqttClient.
 */
package com.quadania.egret.mqtt;

public interface MyMqttClientImpl {
    void callExternalInterface(final String type,final String value);
}
