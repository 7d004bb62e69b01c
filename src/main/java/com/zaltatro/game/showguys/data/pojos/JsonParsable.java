/*
 * Contract for objects that fill their own fields in place from an already parsed JSONObject.
 */
package com.zaltatro.game.showguys.data.pojos;

import org.json.JSONObject;

public interface JsonParsable<T> {
    void parseJson(JSONObject root);
}
