/*
 * Builds an OkHttp Request from a chain of builder calls and pairs it with the ResponseParser that
 * will read the reply. RequestBuilder collects the URL, command, method, parameter objects and an
 * optional multipart form. build() turns the parameters into a body through buildData and
 * serialize, then passes the builder to the ApiRequest constructor, which reads its fields to
 * create the Request. For POST the body is wrapped in a Header/Body envelope; the header carries
 * device and account fields, an RSA-encrypted random nonce, a Unix timestamp and a hash signature
 * over them. For GET the plain JSON is turned into a URL query string instead.
 */
package com.zaltatro.showguys.framework.network;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.zaltatro.showguys.framework.util.encoding.RsaUtils;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.showguys.framework.util.HashUtils;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * Set once by buildRequest; it stays null when the method is neither GET nor POST.
     */
    private Request request;
    private ResponseParser callback;

    /**
     * Receives the builder's nonce, which toSignedJson fills during a POST build; for a GET build
     * it keeps whatever the builder held, which is empty by default.
     */
    private String baseUrl;


    /**
     * Setters return this so calls can be chained, and build() must come last because it computes
     * the body and the nonce and timestamp that the ApiRequest constructor reads.
     */
    public static class RequestBuilder {
        protected String url;
        private String cmd;
        protected ArrayList<RequestParams> params = new ArrayList<>();
        /**
         * POST by default, which makes serialize produce the signed envelope.
         */
        protected HttpClient.HttpMethod method = HttpClient.HttpMethod.POST;
        /**
         * Holds either a String from buildData or an OkHttp RequestBody from the form;
         * buildRequest checks which one it got.
         */
        protected Object body;
        /**
         * Has no setter here and is protected, so only subclasses or same-package code can set it;
         * when it is non-null, build() sends multipart instead of JSON.
         */
        protected MultipartForm form;
        private ResponseParser callback;

        /**
         * Joined with charset as contentType + "; " + charset, giving "application/json;
         * charset=utf-8" as the MediaType for String POST bodies.
         */
        protected String contentType = "application/json";
        protected String charset = "charset=utf-8";
        /**
         * Incremented in buildData once for each param whose isEncrypted() is true; nothing in
         * this class resets it.
         */
        protected int encryptedCount = 0;

        /**
         * Filled by toSignedJson and read by sign(); sign() returns an empty string while nonce is
         * empty or timestamp is zero.
         */
        protected String nonce = "";
        protected String randomValue = "";
        protected long timestamp = 0;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public RequestBuilder setCallback(ResponseParser callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder setMethod(HttpClient.HttpMethod method) {
            this.method = method;
            return this;
        }

        /**
         * Params are kept in insertion order and are only read when build() calls buildData.
         */
        public RequestBuilder addParam(RequestParams request) {
            params.add(request);
            if (request.isEncrypted()) {

            }
            return this;
        }

        /**
         * Set at the start of each buildData call.
         */
        private long startTime;

        /**
         * With a form, the serialized text is parsed back into key/value pairs, those pairs are
         * appended as plain-text parts, and the form's RequestBody becomes the body; without a
         * form the serialized String is the body.
         */
        public ApiRequest build() {

            if (form != null) {
                String textData = buildData();
                // An empty string, for example after buildData caught an exception, skips the
                // merge so only the form's own parts are sent.
                if (!TextUtils.isEmpty(textData)) {
                    form = mergeForm(textData, form);
                }
                Log.d("Form", "size=" + form.getSize());
                body = form.toRequestBody();
            } else {
                body = buildData();
            }

            // The constructor reads body, method, url, cmd, callback and nonce from this builder,
            // so they must all be set before this point.
            ApiRequest pak = new ApiRequest(this);

            return pak;
        }

        /**
         * Adds one text/plain part for each top-level key, using getString so that nested objects
         * become their JSON text. For a POST build the keys are Header and Body, so each becomes a
         * single part. A JSONException stops the loop and keeps the parts already added.
         */
        private MultipartForm mergeForm(String jsonParam, MultipartForm form) {
            try {
                JSONObject obj = new JSONObject(jsonParam);
                Iterator it = obj.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = obj.getString(key);

                    form.addElement(new MultipartForm.FormElement(MediaType.parse(MimeTypes.MimeType.PLAIN.getMimeType()), key, value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return form;
        }


        /**
         * Puts the params' JSON under "data" in a wrapper object and serializes that wrapper
         * according to the method. Exceptions are printed and swallowed, so callers always get a
         * String back.
         */
        protected String buildData() {
            String result = "";
            try {
                JSONObject reqData = new JSONObject();
                JSONArray data = new JSONArray();
                startTime = System.currentTimeMillis();

                for (RequestParams req : params) {
                    reqData.put("data", req.getJson());

                    encryptedCount += req.isEncrypted() ? 1 : 0;
                }

                if (encryptedCount > 0) {
                    Logger.log("req", "加密请求==>请求明文数据 : \n" + data.toString());
                } else {
                    result = data.toString();
                }



                result = serialize(reqData);

                Logger.log("req", "请求==>请求数据 : \n" + result);
            } catch (Exception e) {

                e.printStackTrace();
            }

            return result;
        }

        /**
         * POST gets the signed envelope. Any other method gets the wrapper's plain JSON, which
         * buildRequest later turns into query pairs.
         */
        protected String serialize(JSONObject reqData) throws JSONException, UnsupportedEncodingException {
            String result;

            if(method == HttpClient.HttpMethod.POST) {
                result = toSignedJson(reqData);
            } else {
                result = toPlainJson(reqData);
            }

            return result;
        }

        /**
         * For params {"id":5} the output is {"data":{"id":5}}, which toQueryString turns into
         * ?data=%7B%22id%22%3A5%7D.
         */
        public String toPlainJson(JSONObject reqData) throws JSONException {
            StringBuffer buffer = new StringBuffer();

            return reqData.toString();
        }

        /**
         * 转换为经过加密后上传的json
         */
        public String toSignedJson(JSONObject reqData) throws JSONException{
            JSONObject postForm = new JSONObject();

            JSONObject headData = new JSONObject();
            headData.put("LoginAppId", Components.appInfo.getLoginAppId());
            headData.put("KugouId", Components.appInfo.getKugouId());
            headData.put("Token", Components.appInfo.getToken());
            headData.put("AppPlatform", 1);
            headData.put("AppImei", Components.manager.getImei());
            headData.put("AppUuid", Components.manager.getUuid());
            headData.put("AppModel", Components.manager.getModel());
            headData.put("AppOs", "Android " + Components.manager.getOsVersion());
            headData.put("AppNetWork", Components.helper.getNetworkType());

            headData.put("AppNetWorkSpid", Components.helper.getCarrier().getSpid());

            // nonce and timestamp must be assigned before sign() runs, because sign() reads these
            // fields and returns "" while either is unset.
            nonce = randomString(10);
            // The 10-character nonce is encrypted with the embedded key string and sent as
            // AppRandom, while the plain nonce stays in the builder for signing.
            String random = encryptRandom(nonce);
            randomValue = random;
            headData.put("AppRandom", random);
            // Seconds, not milliseconds: 1234567 ms becomes 1234.
            timestamp = System.currentTimeMillis() / 1000;
            headData.put("AppTime", timestamp);
            headData.put("AppSign", sign());
            headData.put("AppVersion", Components.appInfo.getVersion());
            headData.put("AppChannel", Components.appInfo.getChannel());

            postForm.put("Header", headData);
            // get throws JSONException when reqData has no "data" key, for example when no param
            // was added.
            postForm.put("Body", reqData.get("data"));
            return postForm.toString();
        }

        /**
         * 签名
         */
        public String sign() {
            //在有签名的情况下
            if (TextUtils.isEmpty(nonce) || timestamp <= 0 || TextUtils.isEmpty(Components.appInfo.getAppKey()) || TextUtils.isEmpty(cmd)) {
                // Any missing input yields an empty signature rather than an exception.
                return "";
            }
            // The hash input is a plain concatenation. For nonce "ab12cd34ef", time 1234 and cmd
            // "User/Info" it is "ab12cd34ef1234" + app key + "user/info".
            return HashUtils.hash(nonce + timestamp + Components.appInfo.getAppKey() + cmd.toLowerCase());
        }

        /**
         * 随机数加密
         */
        public String encryptRandom(String randomStr) {
            // Stays null if any listed crypto exception is thrown; on Android, putting null into
            // the header removes the AppRandom key.
            String AppRandom = null;
            try {
                AppRandom = RsaUtils.encrypt(randomStr, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvg68oda7oE84hE/oWCwx\nb7JLL7tCqHtwUh/F74TBDwUc+bdRAtyU3DUuEhY63cn9GQIMtKkZdPrPwdyaUeY2\nvZMJ6W8GltJM6cTwuZ3u1o9HR2ZNuZxiXDR7/h14+CZ28GktqR31dRYpuDpCIdPX\n7ZPwaT9xqslpFLG0Arkwc4TZr88JoA8kMlK/UHckQPnh+X2gbY4Tm9Q6MHySt43+\nh67RoLbmbfGA6JNFB9t5NVOXPqPQr5+wAfyGx/BaPBnhVLRbKL4DACtGPHsXGvu8\npTj+4Mql56htyyu/I4R0XhOB5yEqfi+TjAe7UpBXKTWR/Jjk10Cw6edCObP8ooZK\nqwIDAQAB\n");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            return AppRandom;
        }

        /**
         * 产生随机字符串
         */
        public static String randomString(int length) {
            String base = "abcdefghijklmnopqrstuvwxyz0123456789";
            Random random = new SecureRandom();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                // nextInt(36) gives an index from 0 to 35, so each character is drawn uniformly
                // from lowercase letters and digits; a length of 0 returns "".
                int number = random.nextInt(base.length());
                sb.append(base.charAt(number));
            }
            return sb.toString();
        }
    }


    /**
     * Everything the request needs is copied out of the builder here, so later changes to the
     * builder do not affect this ApiRequest.
     */
    protected ApiRequest(ApiRequest.RequestBuilder creator) {
        this.callback = creator.callback;
        baseUrl = creator.nonce;
        buildRequest(creator);
    }

    /**
     * GET appends a query string built from the body text to url. POST appends cmd to url and uses
     * either the multipart RequestBody or a JSON body. Other methods leave request null.
     */
    private void buildRequest(ApiRequest.RequestBuilder creator) {
        HttpClient.HttpMethod method = creator.method;
        switch (method) {
            case GET:
                // If the body text is not a JSON object, toQueryString returns "" and the bare url
                // is requested.
                String url = creator.url + toQueryString(creator.body.toString());

                Logger.log("request", "Get:" + url);
                request = new Request.Builder()
                        .url(url)
                        .build();
                break;
            case POST:
                RequestBody body;
                if (creator.body instanceof RequestBody) {
                    body = (RequestBody) creator.body;
                } else {
                    // The String cast holds because build() sets body to either the form's
                    // RequestBody or buildData's String.
                    body = RequestBody.create(MediaType.parse(creator.contentType + "; " + creator.charset), (String) creator.body);
                }
                request = new Request.Builder()
                        .url(creator.url + creator.cmd)
                        .method(creator.method.name(), body)
                        .build();

                Logger.log("request", "POST:" + creator.url + creator.cmd + "?" + creator.body.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Produces "?k1=v1&k2=v2" with URL-encoded values and raw keys; the "&" is left off once i
     * reaches length - 1. An empty object gives "?" and a parse failure gives "".
     */
    private String toQueryString(String jsonParam) {
        String param = "";
        try {
            int index=1;
            StringBuffer paramBuffer = new StringBuffer();
            JSONObject obj = new JSONObject(jsonParam);
            Iterator it = obj.keys();
            int i=0;
            int length = obj.length();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = URLEncoder.encode(obj.getString(key), "UTF-8");
                if(i==(length-index)){
                    paramBuffer.append(key+"="+value);

                }else {
                    paramBuffer.append(key + "=" + value + "&");
                }
                i++;
            }
            param = "?"+paramBuffer.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    public Request getRequest() {
        return request;
    }

    public ResponseParser getCallback() {
        return callback;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
