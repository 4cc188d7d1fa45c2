package com.fenvevan.flowsdk.commom.download;

import com.fenvevan.flowsdk.commom.LogUtil;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The requests of DownloadTask: a plain GET whose response gives the file's length, and a GET of
 * one byte range. Both answer the caller's Callback on OkHttp's threads.
 */
public class DownloadFileHttpUtil {
    private static final String TAG = "[DownloadFileHttpUtil]";
    private static DownloadFileHttpUtil instance = new DownloadFileHttpUtil();
    /**
     * One shared client so connections and threads are reused across all downloads.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    public static DownloadFileHttpUtil getInstance() {
        return instance;
    }

    /**
     * 获取文件长度，由回调读取 response.body().contentLength()
     */
    public void getContentLength(String url, Callback callback) {
        LogUtil.d(TAG + "getContentLength url:" + url);
        // A full GET rather than HEAD: the callback must close the body after reading the length;
        // contentLength is -1 when the server sends none.
        Request request = new Request.Builder().url(url).get().build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 按范围下载 bytes=startIndex-endIndex，服务器支持时返回 206
     */
    public void downloadFileByRange(String url, long startIndex, long endIndex, Callback callback) {
        LogUtil.d(TAG + "downloadFileByRange url:" + url + " bytes=" + startIndex + "-" + endIndex);
        // Both ends are inclusive: bytes=0-99 is 100 bytes. A server that ignores Range answers
        // 200 with the whole file.
        Request request = new Request.Builder().url(url)
                .addHeader("Range", "bytes=" + startIndex + "-" + endIndex)
                .get().build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
