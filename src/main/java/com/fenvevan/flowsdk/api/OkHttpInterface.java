/*
 * Adapts OkHttp's Callback into two abstract hooks that carry an int code, so subclasses implement
 * only onSuccess and onFailure. A successful response goes to onSuccess with either a decoded
 * Bitmap or the body text. The Bitmap path is taken when setType("img") was called before the
 * response arrives. An HTTP error status goes to onFailure with that status code, and transport or
 * processing failures go to onFailure with -1. The response is closed in every outcome.
 */
package com.fenvevan.flowsdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okhttp请求回调抽象类
 */
public abstract class OkHttpInterface implements Callback {

    /**
     * Any value other than "img", including the empty default, makes onResponse deliver the body
     * as a String.
     */
    private String type = "";
    public interface CallBack {
        void onSuccess(int code, Call call, Response response, Object o);
        void onFailure(int code, Call call, String msg);
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * The message must equal "timeout" exactly to produce the timeout text; any other non-empty
     * message gives the server-request text, and a null or empty one gives the generic
     * network-error text.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        try {

            String err = "";
            if (!TextUtils.isEmpty(e.getMessage())) {
                err = "网络异常 , ";
                if (e.getMessage().equals("timeout")) {
                    err += "连接超时";
                } else {
                    err += "请求服务器失败";
                }
            } else {
                err = "网络异常";
            }
            onFailure(-1, call, err);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try{
            // isSuccessful covers codes 200–299; for an image, BitmapFactory returns null when the
            // bytes cannot be decoded, and that null reaches onSuccess.
            if (response.isSuccessful()){
                if (type.equals("img")){
                    InputStream is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    onSuccess(response.code(), call, response,bitmap);
                }else {
                    onSuccess(response.code(), call, response,response.body().string());
                }
            }else {
                String err = "服务器异常 , "+response.message();
                onFailure(response.code(),call,err);
            }
        }catch(Throwable e){
            e.printStackTrace();
            onFailure(-1, call, "网络异常");
        }finally {
            response.close();
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns every byte read; the caller
     * still owns and must close the input stream.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }

    public abstract void onSuccess(int code, Call call, Response response,Object o);
    public abstract void onFailure(int code, Call call, String msg);
    



}
