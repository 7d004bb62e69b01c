package com.zaltatro.showguys.framework.network;

import org.json.JSONException;

/**
 * @param <T> json解析后的类型
 */
public interface ResponseParser<T> {
    /**
     * 解析响应信息
     *
     * @param json json字符串
     * @param securityKey 安全码
     * @throws JSONException
     * @throws RequestException
     */
    public void parse(String json,String securityKey)throws JSONException,
            RequestException;
}
