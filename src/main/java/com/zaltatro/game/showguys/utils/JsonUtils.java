/*
 * Builds a typed list from a JSONArray by creating each element with its no-argument constructor
 * and letting it fill itself from the matching JSONObject.
 */
package com.zaltatro.game.showguys.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.zaltatro.game.showguys.data.pojos.JsonParsable;

public class JsonUtils {
    /**
     * T must have an accessible no-argument constructor and implement JsonParsable, or the
     * instantiation or cast fails. An empty array gives an empty list, and an element that is not
     * an object throws JSONException.
     */
    public static <T> ArrayList<T> parseList(Class<T> cls, JSONArray jsonArray) throws JSONException, IllegalAccessException, InstantiationException {
        ArrayList<T> arr = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            T ins = cls.newInstance();
            JsonParsable<T> parsable = (JsonParsable<T>) ins;
            parsable.parseJson(jsonArray.getJSONObject(i));
            arr.add(ins);
        }
        return arr;
    }
}
