/*
 * A result for the game: an errcode plus a JSON payload. In the shown senders 0 means success and
 * -1 means failure.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTMessage {
    public int errcode;
    private final JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            // org.json drops the key for a null value and throws for a NaN or infinite number;
            // that error is only printed here.
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }
}
