/*
 * Gives an ApiResponse subtype whose handleData ignores the payload, so no data from the response
 * body is kept on it.
 */
package com.zaltatro.game.showguys.data.pojos;

import org.json.JSONException;

public class PlaceholderEntity extends com.zaltatro.showguys.framework.network.ApiResponse {

    private int placeholderValue = 888888;

    @Override
    protected void handleData(String data) throws JSONException {
    }
}
