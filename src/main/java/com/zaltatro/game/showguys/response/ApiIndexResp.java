/*
 * Batches several API commands into one request and splits the combined reply among per-command
 * response parsers. Callers add body parameters per command with addParam and register one
 * ApiResponse per command with addResponse, in the order the server answers. They then send the
 * params from buildRequest. When the reply arrives, parse passes the raw text to handleData, which
 * hands each piece to the registered responses by position or by command name.
 */
package com.zaltatro.game.showguys.response;

import android.util.Log;

import com.zaltatro.showguys.framework.network.ApiResponse;
import com.zaltatro.showguys.framework.network.RequestException;
import com.zaltatro.showguys.framework.network.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiIndexResp extends ApiResponse {
    public final String cmdName = "GetAPIndexResp";
    ArrayList<ApiResponse> responses;
    JSONObject requestJson;

    public ApiIndexResp() {
        super();
    }

    /**
     * Builds requestJson lazily as {cmd: {"Header": {}, "Body": {...}}}. For example,
     * addParam("A","id","7") then addParam("A","n","x") yields
     * {"A":{"Header":{},"Body":{"id":"7","n":"x"}}}. A repeated key overwrites the earlier value.
     */
    public void addParam(String cmd, String key, String value) {
        if (requestJson == null) {
            requestJson = new JSONObject();
        }
        try {
            if (requestJson.optJSONObject(cmd) == null) {
                JSONObject cmdObj=new JSONObject();
                JSONObject headerObj = new JSONObject();
                JSONObject paramObj = new JSONObject();
                cmdObj.put("Header",headerObj);
                cmdObj.put("Body",paramObj);
                requestJson.put(cmd,cmdObj);
            }
            JSONObject paramObj = requestJson.getJSONObject(cmd).getJSONObject("Body");
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if addParam was never called.
     */
    public RequestParams buildRequest() {
        RequestParams requestPackage = null;
        if (requestJson != null) {
            requestPackage = new RequestParams();
            requestPackage.setJson(requestJson);
        }
        return requestPackage;
    }

    /**
     * Tags the response with its command so an object-shaped reply can be matched by key. List
     * order matters for an array-shaped reply.
     */
    public void addResponse(String cmd, ApiResponse response) {
        if (responses == null) {
            responses = new ArrayList<ApiResponse>();
        }
        response.setCommand(cmd);
        responses.add(response);
    }

    public ArrayList<ApiResponse> getResponses() {
        return responses;
    }

    @Override
    public void parse(String json, String rsaKey) throws JSONException, RequestException {
        handleData(json);
    }

    @Override
    protected void handleData(String data) throws JSONException {
        Log.i(cmdName, "" + data);
        if (data != null && data.startsWith("[")) {
            JSONArray datas = new JSONArray(data);
            // Array replies are matched by index and parsed only when the counts agree; with 3
            // registered responses and 2 elements, nothing is parsed.
            if (responses != null && responses.size() == datas.length()) {
                try {
                    for (int i = 0; i < datas.length(); i++) {
                        responses.get(i).parse(datas.get(i).toString(), null);
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                }
            }
        } else if (data != null && data.startsWith("{")) {
            JSONObject datas = new JSONObject(data);
            if (responses != null && responses.size() > 0) {
                try {
                    for (int i = 0; i < responses.size(); i++) {
                        Log.i(cmdName,responses.get(i).getCommand());
                        // getJSONObject throws JSONException if a command key is missing, which
                        // ends the loop and leaves later responses unparsed. A RequestException
                        // from any response also stops the loop.
                        responses.get(i).parse(datas.getJSONObject(responses.get(i).getCommand()).toString(), null);
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Null or other data drops the registered responses, so getResponses then returns
            // null.
            responses = null;
        }
    }


}
