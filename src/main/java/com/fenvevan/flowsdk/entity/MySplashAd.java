/*
 * Serializable holder that pairs a splash ad object from the imported ad SDK with bookkeeping:
 * ids, a code id, a key, state codes, a message and several flags. Each field has a plain getter
 * and setter that store and return values unchanged. Strings start empty, numbers at zero and
 * flags false, so only the ad object reads null before it is set.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

import java.io.Serializable;

public class MySplashAd implements Serializable {

    /**
     * Every field here, the clicked flag included, is package-private, so code in this package can
     * read and change them directly without the setters.
     */
    GMSplashAd mTTSplashAd;
    String id = "";
    String uniId = "";

    String codeId = "";

    int state = 0;
    boolean showed = false;
    String msg = "";
    int splashState = 0;

    String key = "";

    /**
     * This flag is read and written only through isGtdBd() and setGtdBd() within this class.
     */
    boolean isGtdBd = false;

    boolean isClicked = false;

    public GMSplashAd getmTTSplashAd() {
        return mTTSplashAd;
    }

    public void setmTTSplashAd(GMSplashAd mTTSplashAd) {
        this.mTTSplashAd = mTTSplashAd;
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

    public boolean isGtdBd() {
        return isGtdBd;
    }

    public void setGtdBd(boolean gtdBd) {
        isGtdBd = gtdBd;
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

    public int getSplashState() {
        return splashState;
    }

    public void setSplashState(int splashState) {
        this.splashState = splashState;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
