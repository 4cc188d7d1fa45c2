package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;

import java.io.Serializable;

/**
 * Holds one reward video with its cache key, unit id, load state, message and the options the game
 * passed for the reward verification.
 */
public class MyRewardAd implements Serializable {

    /**
     * Fields are package-private, so classes in entity can change them without going through the
     * setters.
     */
    GMRewardAd mttRewardAd;
    String key = "";
    String uniId = "";
    /**
     * Stays 0 until a load result sets it; callers read it together with msg.
     */
    int state = 0;
    String msg = "";
    /**
     * Passed through as given for the reward verification; "" when the game gave no options.
     */
    String options = "";

    public GMRewardAd getMttRewardAd() {
        return mttRewardAd;
    }

    public void setMttRewardAd(GMRewardAd mttRewardAd) {
        this.mttRewardAd = mttRewardAd;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
