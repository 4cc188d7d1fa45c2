package com.fenvevan.flowsdk.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * The lock screen settings from the alive config (filled by WZSdkManager.getAliveConfig, read by
 * LockActivity and LockReceiver), and the wallpaper downloaded from lockImgUrl.
 */
public class LockEntity {
    /**
     * Kept in memory only, so every setting and the wallpaper are lost with the process.
     */
    private static LockEntity instance = new LockEntity();
    /** 1 = lock screen on */
    private int status = 0;
    private String lockImgUrl = "";
    private String lockAdid = "";
    /** 0..100, the chance of the full-screen video on unlock */
    private int slideadChance = 0;
    private String slideadAdid = "";
    /** comma-separated "HH:mm-HH:mm" ranges; empty means all day */
    private String periods = "";
    /**
     * Held here until the url changes or it is replaced, with no recycling.
     */
    private Bitmap wallpaper = null;

    public static LockEntity getInstance() {
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLockImgUrl() {
        return lockImgUrl;
    }

    public void setLockImgUrl(String lockImgUrl) {
        // A new image url makes the wallpaper of the old one stale.
        if (!TextUtils.equals(this.lockImgUrl, lockImgUrl)) {
            wallpaper = null;
        }
        this.lockImgUrl = lockImgUrl;
    }

    public String getLockAdid() {
        return lockAdid;
    }

    public void setLockAdid(String lockAdid) {
        this.lockAdid = lockAdid;
    }

    public int getSlideadChance() {
        return slideadChance;
    }

    public void setSlideadChance(int slideadChance) {
        this.slideadChance = slideadChance;
    }

    public String getSlideadAdid() {
        return slideadAdid;
    }

    public void setSlideadAdid(String slideadAdid) {
        this.slideadAdid = slideadAdid;
    }

    public String getPeriods() {
        return periods;
    }

    /**
     * Stored without validation, e.g. "22:00-23:30,06:00-07:00".
     */
    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public Bitmap getWallpaper() {
        return wallpaper;
    }

    /**
     * Meant to hold the image of the current lockImgUrl; a later url change clears it again.
     */
    public void setWallpaper(Bitmap wallpaper) {
        this.wallpaper = wallpaper;
    }
}
