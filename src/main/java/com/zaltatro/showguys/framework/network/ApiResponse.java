/*
 * Base class for JSON API responses. parse logs the raw body and, if it is not empty, hands it to
 * parseJson. parseJson records the RespCode and Errmsg fields and passes the Data string to the
 * subclass's handleData only when RespCode is 1. Subclasses implement handleData to fill their own
 * fields from that string.
 */
package com.zaltatro.showguys.framework.network;

import android.text.TextUtils;

import com.zaltatro.showguys.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse implements ResponseParser {
    /** 请求命令 */
    private String command;
    /** 返回码 */
    private int code = -1;
    /** 返回码描述信息 */
    private String message;

    public String getCommand() {

        return command;
    }

    public void setCommand(String command) {

        this.command = command;
    }

    public int getCode() {

        return code;
    }

    public void setCode(int code) {

        this.code = code;
    }

    public String getMessage() {

        return message;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    @Override
    public void parse(String result, String securityKey) throws JSONException,
            RequestException {
        String response = result;
        Logger.debug("resp", "请求响应==>原始响应 : " + response);
        // An empty or null body skips parsing, so code, message and command keep their previous
        // values.
        if (!TextUtils.isEmpty(response)) {
            parseJson(response, securityKey);
        }
    }

    /**
     * 解析通用响应格式（RespCode、Errmsg和Data字段）
     * 
     * @throws RequestException
     */
    public void parseJson(String result, String securityKey)
            throws JSONException, RequestException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("RespCode");
        setCode(code);
        setMessage(json.optString("Errmsg"));
        // optString gives "" when Data is absent, so handleData is skipped then. For example,
        // RespCode 0 with a non-empty Data also skips it.
        String data = json.optString("Data");
        // 仅在返回码为1时处理Data
        if (!TextUtils.isEmpty(data)
                && code == 1) {
            handleData(data);
        }
    }

    /**
     * 解析普通返回数据
     * 
     * @throws JSONException
     */
    protected abstract void handleData(String data) throws JSONException;
}
