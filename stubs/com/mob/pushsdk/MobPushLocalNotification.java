/*
 * Stand-in for MobPush's MobPushLocalNotification: a notification the app posts itself through
 * MobPush.addLocalNotification. It keeps what it is given.
 */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushLocalNotification {

    private String title;
    private String content;
    private int notificationId;
    private HashMap<String, String> extrasMap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setExtrasMap(HashMap<String, String> extrasMap) {
        this.extrasMap = extrasMap;
    }

    String getTitle() {
        return title;
    }

    String getContent() {
        return content;
    }

    int getNotificationId() {
        return notificationId;
    }

    HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushLocalNotification{notificationId=" + notificationId + ", title=" + title
                + ", content=" + content + ", extrasMap=" + extrasMap + "}";
    }
}
