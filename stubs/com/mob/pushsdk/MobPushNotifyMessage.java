/*
 * Stand-in for MobPush's MobPushNotifyMessage: a notification message (title, content, extras and
 * its id). Serializable, as the plain notification's tap carries it under the extra "msg".
 */
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MobPushNotifyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String title;
    private final String content;
    private final HashMap<String, String> extrasMap;

    MobPushNotifyMessage(String messageId, String title, String content,
            Map<String, String> extras) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.extrasMap = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{messageId=" + messageId + ", title=" + title + ", content="
                + content + ", extrasMap=" + extrasMap + "}";
    }
}
