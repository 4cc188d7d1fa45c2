/*
 * Serializable holder that pairs a full-screen video ad object from the imported ad SDK with ids,
 * state codes, a message and shown and clicked flags. Plain getters and setters store and return
 * values unchanged. Strings start empty, numbers at zero and flags false, so only the ad object is
 * null until set.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;

import java.io.Serializable;

public class MyFullVideoAd implements Serializable {

    /**
     * Every field except the clicked flag is package-private, so code in this package can change
     * it without the setters.
     */
    GMFullVideoAd mTTFullVideoAd;
    String id = "";
    String uniId = "";
    int state = 0;
    boolean showed = false;
    String msg = "";
    int videoState = 0;
    private boolean isClicked = false;

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public GMFullVideoAd getmTTFullVideoAd() {
        return mTTFullVideoAd;
    }

    public void setmTTFullVideoAd(GMFullVideoAd mTTFullVideoAd) {
        this.mTTFullVideoAd = mTTFullVideoAd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
