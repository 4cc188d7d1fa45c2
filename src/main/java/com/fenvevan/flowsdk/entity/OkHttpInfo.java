package com.fenvevan.flowsdk.entity;

import java.util.HashMap;

/**
 * Settings of one request. The defaults make a plain request that runs once: no retry, the read
 * timeout below, a text answer.
 */
public class OkHttpInfo {
    /** read timeout in seconds */
    private long time = 20L;
    /** how many times a failed request, or one whose "ret" differs from ret, is sent again */
    private int retryNum = 0;
    /** the "ret" a good answer carries; -999 turns the check off */
    private int ret = 1;
    /** "" for a text answer, "img" for a Bitmap */
    private String type = "";
    private HashMap<String, Object> headerData = new HashMap<>();
    private HashMap<String, String> queryMap = new HashMap<>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public HashMap<String, String> getQueryMap() {
        return queryMap;
    }
}
