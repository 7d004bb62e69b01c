/*
 * Wraps one JSON object of request fields and an encrypted flag. put() adds entries and swallows
 * JSON errors, such as a null key or a non-finite number, while setJson replaces the whole object.
 * Nothing in this class sets encrypted, so it reads false.
 */
package com.zaltatro.showguys.framework.network;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    private boolean encrypted = false;
    private JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public JSONObject getJson() {
        return json;
    }
}
