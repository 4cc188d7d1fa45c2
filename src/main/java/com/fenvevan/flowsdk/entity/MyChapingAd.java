/*
 * Serializable holder that pairs an interstitial ad object from the imported ad SDK with
 * bookkeeping about it: ids, a key, state codes, a message and shown and clicked flags. Each field
 * has a plain getter and setter that store and return values unchanged. Strings start empty,
 * numbers at zero and flags false, so only the ad object reads null before it is set.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;

import java.io.Serializable;

public class MyChapingAd implements Serializable {

    /**
     * All fields except the clicked flag are package-private, so classes in this package can read
     * and write them without the setters.
     */
    GMInterstitialAd mInterstitialAd;
    String id = "";
    String uniId = "";
    int state = 0;
    boolean showed = false;
    String msg = "";
    int videoState = 0;
    String key = "";
    private boolean isClicked = false;

    public GMInterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void setmInterstitialAd(GMInterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }
}
