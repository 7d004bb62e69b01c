package com.zaltatro.showguys.framework.network;

/**
 * In HttpClient, errcode is 256 for transport failure, 258 for null response, 259 for JSON errors
 * and 260 for RequestException.
 */
public interface ResponseCallback<T extends ResponseParser> {
    /**
     * 当请求成功时调用
     *
     * @param t
     */
    public void onSuccess(T t);
    /**
     * 当发生异常时调用
     *
     * @param errcode
     */
    public void onError(int errcode);
}
