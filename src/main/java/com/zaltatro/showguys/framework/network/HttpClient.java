/*
 * Wraps one shared OkHttpClient, with a 10-second connect timeout, in a lazily built singleton. It
 * offers three ways to reach a server: a blocking string fetch, an asynchronous API call, and a
 * raw-byte video upload. The API call hands the response body to the request's ResponseParser and
 * reports the result to a ResponseCallback. send reports failures as numeric error codes rather
 * than exceptions, while uploadVideo reports progress, completion and failure through
 * UploadListener.
 */
package com.zaltatro.showguys.framework.network;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.HashUtils;
import com.zaltatro.showguys.framework.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Every call in this class goes through this one client, and only the connect timeout differs
     * from the OkHttp defaults.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(10, TimeUnit.SECONDS).build();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * once and lazily, with JVM class initialization making that creation thread-safe.
     */
    static class SingletonHolder {
        private static HttpClient instance = new HttpClient();
    }

    /**
     * 从服务器读取数据
     *
     * @return 返回服务器响应的内容，如果发生错误则返回null
     */
    public String fetchString(String url) {
        String result;
        // Blocks the calling thread until the body is read. Any HTTP status returns the body text,
        // so a 404 error page comes back as a string, and only an IOException yields null.
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 异步发送请求，结果通过listener回调
     */
    public void send(final ApiRequest apiRequest, final ResponseCallback listener) {
        // A null request is dropped without invoking the listener.
        if (apiRequest != null) {
            client.newCall(apiRequest.getRequest()).enqueue(new Callback() {
                @Override
                public void onFailure(Call request, IOException e) {
					// Transport failures, such as a timeout or no route, are reported as code 256.
					Logger.debug("response","onFailure:"+e.getMessage());
                    if (listener != null)
                        listener.onError(256);
                }

                @Override
                public void onResponse(Call request, Response response) throws IOException {
					if (response != null) {
                        ResponseParser resp = apiRequest.getCallback();
						// string() consumes the body. The HTTP status is not checked, so an error
						// page is still handed to the parser.
						String result = response.body().string();
						Logger.debug("response","onResponse:"+result);
                        try {
                            // The request's base URL is what the parser receives as its
                            // securityKey argument.
                            resp.parse(result, apiRequest.getBaseUrl());
                            if (listener != null)
                                listener.onSuccess(resp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(259);
                        } catch (RequestException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onError(260);
                        }
                    } else {
						if (listener != null)
							listener.onError(258);
					}
                }
            });


        }
    }


    /**
     * onProgress is called from the thread that writes the request body; onComplete and onFailure
     * are called from OkHttp's callback thread.
     */
    public interface UploadListener {
        /**
         * 指示上传的进度
         *
         * @param totalBytes     文件大小
         * @param remainderBytes 未上传数据
         */
        void onProgress(long totalBytes, long remainderBytes);

        /**
         * 指示上传成功结束
         */
        void onComplete();

        /**
         * 指示上传失败结束
         */
        void onFailure(int code, String msg);
    }

    /**
     * Each read takes at most 2048 bytes, so onProgress fires about once per 2 KB; a 10 KB file
     * gives five calls.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 2;

    public enum HttpMethod {
        POST,
        GET,
        HEAD,
        UPDATE
    }

    /**
     * 上传本地视频到服务器
     * @param remoteUrl     目标上传服务端地址
     * @param file          需要上传的视频本地文件
     * @param authorization Http-Header Authorization
     * @param timestamp     Unix 时间戳
     * @param listener      监听回调
     */
    public void uploadVideo(final String remoteUrl, final File file, final String authorization, final int timestamp, final UploadListener listener) {

        // An empty or non-HTTP(S) URL returns immediately without any listener call.
        if (TextUtils.isEmpty(remoteUrl) || !URLUtil.isNetworkUrl(remoteUrl)) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                /*新建参数对象*/

                RequestBody requestBody = new RequestBody () {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream; charset=utf-8");
                    }

                    /**
                     * fileSize is the number of bytes that remain to be written.
                     * 使用 Square 提供的 Okio 库
                     * 这里是普通上传 没有实现断点上传
                     */
                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {
                        // Opens the file afresh each time the body is written and reads until Okio
                        // returns -1.
                        Source source = Okio.source(file);
                        Buffer buf = new Buffer();
                        long fileSize = FileUtils2.getFileSize(file.getPath());
                        long now = System.currentTimeMillis();
                        try {
                            for (long read; (read = source.read(buf, DEFAULT_BUFFER_SIZE)) != -1; ) {
                                bufferedSink.write(buf, read);
                                bufferedSink.flush();
                                // The first argument is the file size, read again on each call;
                                // the second is the remaining byte count after subtracting this
                                // chunk. For a 5000-byte file, reads of 2048, 2048 and 904 report
                                // 2952, 904 and 0 remaining.
                                listener.onProgress(FileUtils2.getFileSize(file.getPath()), fileSize -= read);
                            }
                        } finally {
                            source.close();
                        }
                    }
                };

                // fileSize is taken when the URL is built; appID and extName are fixed values.
                String requestPath = remoteUrl + "?appID=0023&extName=mp4&fileSize=" + FileUtils2.getFileSize(file.getPath());
                try {
                    // The digest of the whole file is computed before the upload starts, and it is
                    // sent lowercased in Content-MD5.
                    String digest = HashUtils.getFileMd5(file);
                    final Request request = new Request.Builder()
                            .url(requestPath)
                            .header("Content-MD5", digest.toLowerCase())
                            .header("Authorization", authorization)
                            .header("TimeStamp", String.valueOf(timestamp))
                            .post(requestBody)
                            .build();
                    Logger.info("Upload Header", request.toString());
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            listener.onFailure(-1, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            Logger.info("Upload", result);

                            try {
                                JSONObject json = new JSONObject(result);
                                int status = json.optInt("status");
                                int errorCode = json.optInt("errorCode");
                                // Success needs both status 1 and errorCode 0 in the JSON. Any
                                // other pair reports errorCode with a fixed message, and the HTTP
                                // status is not checked.
                                if (status == 1 && errorCode == 0) {
                                    String fileName = json.optString("fileName");
                                    listener.onComplete();
                                } else {
                                    String msg = "上传失败！";
                                    listener.onFailure(errorCode, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not JSON is reported as -1 with the parser's
                                // message.
                                listener.onFailure(-1, e.getMessage());
                            }
                        }
                    });

                } catch (IOException e) {
                    // An IOException while hashing the file is reported as -1, and no request is
                    // sent.
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            }
        };

        // run() executes on the caller's thread, so hashing the file blocks the caller. Only the
        // network transfer is asynchronous, through enqueue.
        runnable.run();
    }

}
