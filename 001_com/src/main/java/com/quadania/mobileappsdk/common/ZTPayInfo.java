/*
 * Holds one payment. The game fills zone, amount, product and extra before IZTLibBase.payQuadaNia,
 * which sends them as order parameters. payQuadaNia later writes orderId and jsonExtra from the
 * server's answer. The channel reads the whole object through getPayInfo.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

public class ZTPayInfo {
    private String zoneId;
    /** In fen. */
    private int amount;
    private int exchangeRatio;
    private String extra;
    private String orderId;
    private String productName;
    /**
     * The full JSON answer of order creation, so the channel can read fields beyond order_id.
     */
    private JSONObject jsonExtra;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getExchangeRatio() {
        return exchangeRatio;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }
}
