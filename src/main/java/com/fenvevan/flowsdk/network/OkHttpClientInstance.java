/*
 * Wraps OkHttp behind one shared instance that sends form POSTs, query-string GETs, an ad-event
 * GET and image GETs, all asynchronously. Each public method builds a Request from an OkHttpInfo
 * (headers, read timeout, type, retry settings) and runs it on one lazily built static client. It
 * hands the result to an OkHttpClientCallBack, which retries by re-enqueuing the original request
 * on that same client and then posts the final success or failure to the main thread. Errors
 * raised while building a request are caught; except in adEventGetRequest, they are reported with
 * code -1 and a null Call is returned.
 */
package com.fenvevan.flowsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvevan.flowsdk.FlowSDKApplication;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.entity.OkHttpInfo;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求封装
 */
public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * Built on the first request and reused for every later one, so the read timeout of that first
     * request applies to all requests that follow.
     */
    private static OkHttpClient mOkHttpClient;
    public static HashMap<String, String> deviceIdMap = new HashMap<>();

    //得到OkHttpClient实例
    private OkHttpClient getOkHttpClient(long time, HashMap<String, String> map) {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        // Filled with nine fixed entries, each key equal to its value, only when the map is empty
        // and only on the call that first builds the client.
        if (deviceIdMap.size() == 0) {
            deviceIdMap.put("5fc7abd75a81fb84", "5fc7abd75a81fb84");
            deviceIdMap.put("dc0ab6c526d98ecd", "dc0ab6c526d98ecd");
            deviceIdMap.put("167a3688daa8ec81", "167a3688daa8ec81");
            deviceIdMap.put("dcd1a29caea47f0c", "dcd1a29caea47f0c");
            deviceIdMap.put("445ac80830e8949b", "445ac80830e8949b");
            deviceIdMap.put("3778d0ff837b3800", "3778d0ff837b3800");
            deviceIdMap.put("8a1c6e2f37f0bf05", "8a1c6e2f37f0bf05");
            deviceIdMap.put("00495dc6614a3019", "00495dc6614a3019");
            deviceIdMap.put("0c0f16a93a94594c", "0c0f16a93a94594c");
        }
        OkHttpClient.Builder mHttpClientBuilder = new OkHttpClient().newBuilder();
        setSSL(mHttpClientBuilder);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.getDeviceId(FlowSDKApplication.getMyApplicationContext());
        //超时设置
        mOkHttpClient = mHttpClientBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(time, TimeUnit.SECONDS).build();
        return mOkHttpClient;
    }

    //添加header参数
    private Request.Builder addHeaders(HashMap<String, Object> headerData) {
        Request.Builder request = new Request.Builder();
        if (headerData != null) {
            // Each header value goes through String.valueOf, so a null value is sent as the text
            // "null".
            for (String key : headerData.keySet()) {
                request.addHeader(key, String.valueOf(headerData.get(key)));
            }
        }
        return request;
    }

    public Call post(String url, HashMap<String, Object> paramData, OkHttpInterface.CallBack callBack) {
        return post(url, paramData, new OkHttpInfo(), callBack);
    }

    public Call post(String url, HashMap<String, Object> paramData, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        Call call = null;
        try {
            //数据体
            FormBody.Builder formBody = new FormBody.Builder();
            //数据
            if (paramData != null) {
                for (String key : paramData.keySet()) {
                    formBody.add(key, String.valueOf(paramData.get(key)));
                }
            }
            //创建请求body
            FormBody requestBody = formBody.build();
            //创建请求
            Request request = addHeaders(okHttpInfo.getHeaderData())
                    .url(url)
                    .post(requestBody)
                    .build();
            // Any exception before enqueue, such as a bad URL, lands in the catch below instead of
            // reaching OkHttp.
            call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
        } catch (Throwable tr) {
            tr.printStackTrace();
            // Reported straight from the calling thread rather than through the main looper, and
            // without the retry logic of OkHttpClientCallBack.
            callBack.onFailure(-1, null, "调用网络请求错误");
            return null;
        }
        return call;
    }

    public Call adEventGetRequest(String adUrl, final String data, OkHttpInterface.CallBack callBack) {
        Call call = null;
        try {
            OkHttpInfo okHttpInfo = new OkHttpInfo();
            // The whole payload travels as one query parameter named x. The single-argument encode
            // uses the platform default charset, while get encodes values as UTF-8.
            adUrl = adUrl + "?x=" + URLEncoder.encode(data);
            //创建请求
            Request request = addHeaders(okHttpInfo.getHeaderData())
                    .url(adUrl)
                    .build();
            call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
        } catch (Throwable tr) {
            // Unlike the other request methods, a failure here is only logged: the callback is
            // never told and the caller gets null.
            tr.printStackTrace();
            return null;
        }
        return call;
    }

    public Call get(String adUrl, HashMap<String, Object> paramData, OkHttpInterface.CallBack callBack) {
        return get(adUrl, paramData, new OkHttpInfo(), callBack);
    }

    /**
     * get请求调用
     *
     * @param url        地址
     * @param paramData  参数
     * @param okHttpInfo 请求配置
     * @param callBack   回调
     */
    public Call get(String url, HashMap<String, Object> paramData, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        Call call = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (paramData != null) {
                for (String key : paramData.keySet()) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    // Only values are URL-encoded and keys go in as given. Pairs follow HashMap
                    // iteration order, so their order in the URL is not fixed.
                    stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(paramData.get(key)), "utf-8")));
                }
            }
            String getUrl = String.format("%s%s", url, TextUtils.isEmpty(stringBuilder) ? stringBuilder.toString() : "?" + stringBuilder.toString());
            //创建请求
            Request request = addHeaders(okHttpInfo.getHeaderData())
                    .url(getUrl)
                    .build();
            call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
        } catch (Throwable tr) {
            tr.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
            return null;
        }
        return call;
    }

    public Call getImge(String url, OkHttpInterface.CallBack callBack) {
        Call call = null;
        try {
            OkHttpInfo okHttpInfo = new OkHttpInfo();
            // The "img" type makes OkHttpClientCallBack skip the JSON ret check on success. No
            // headers from okHttpInfo are added to this request.
            okHttpInfo.setType("img");
            new OkHttpClient();
            Request request = new Request.Builder()
                    .get().url(url).build();
            call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
        } catch (Throwable tr) {
            tr.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
            return null;
        }
        return call;
    }


    /**
     * The same instance is re-enqueued for each retry, so num counts retries across the whole
     * chain of calls for one request, for both success and failure paths.
     */
    private class OkHttpClientCallBack extends OkHttpInterface {
        private int num = 0;
        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;

        private OkHttpClientCallBack(OkHttpInterface.CallBack callBack, OkHttpInfo okHttpInfo) {
            this.callBack = callBack;
            this.info = okHttpInfo;
            setType(okHttpInfo.getType());
        }

        @Override
        public void onSuccess(final int code, final Call call, final Response response, final Object data) {
            try {
                // Image responses are passed on as they are, without parsing the body or retrying
                // because of its content.
                if (info.getType().equals("img")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (OkHttpClientCallBack.this.callBack != null) {
                                    OkHttpClientCallBack.this.callBack.onSuccess(code, call, response, data);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                // String.valueOf(null) is "null", which is not empty, so a null body goes to the
                // JSON parse, throws, and the outer catch reports it as a failure.
                if (!TextUtils.isEmpty(String.valueOf(data))) {
                    // A body without a ret field reads as -1.
                    int retData = new JSONObject(String.valueOf(data)).optInt("ret", -1);
                    // A getRet() of -999 turns the ret check off. Example: expected ret 1, retry
                    // count 2, and a server that always answers ret 0. The first two answers each
                    // trigger a retry (num becomes 1, then 2), and the third answer is delivered
                    // as success despite its ret 0.
                    if (info.getRet() != -999 && num < info.getRetryNum() && retData != info.getRet()) {
                        num++;
                        //重新发起请求
                        OkHttpClient okHttpClient = getOkHttpClient(info.getTime(), info.getQueryMap());
                        // Retries reuse the original Request unchanged, so the URL, headers and
                        // body are sent again exactly.
                        Request request = call.request();
                        okHttpClient.newCall(request).enqueue(this);
                        return;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (OkHttpClientCallBack.this.callBack != null) {
                                OkHttpClientCallBack.this.callBack.onSuccess(code, call, response, data);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable tr) {
                tr.printStackTrace();
                // A body that is not JSON goes through onFailure, which may retry it under the
                // same counter before reporting this message.
                onFailure(code, call, "服务器异常 , 数据格式错误");
            }
        }

        @Override
        public void onFailure(final int code, final Call call, final String errorMsg) {
            // Failures retry whatever the code or message, for every request type, until num
            // reaches the retry count.
            if (num < info.getRetryNum()) {
                num++;
                //重新发起请求
                OkHttpClient okHttpClient = getOkHttpClient(info.getTime(), info.getQueryMap());
                Request request = call.request();
                okHttpClient.newCall(request).enqueue(this);
                return;
            }
            // Final results reach the caller on the main thread. Exceptions thrown by the caller's
            // callback are caught and only logged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (OkHttpClientCallBack.this.callBack != null) {
                            OkHttpClientCallBack.this.callBack.onFailure(code, call, errorMsg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //设置ssl，使用系统默认的证书校验
    public void setSSL(OkHttpClient.Builder builder) {
        // If any step throws, the exception is swallowed and the builder keeps OkHttp's default
        // TLS settings.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Initialising with a null KeyStore selects the platform's default trusted
            // certificates. The first trust manager returned is taken as the X509 one.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Throwable tr) {

        }
    }
}
