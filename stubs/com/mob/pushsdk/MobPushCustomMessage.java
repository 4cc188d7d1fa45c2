/*
 * Stand-in for MobPush's MobPushCustomMessage: a silent message for the app. Only the server sends
 * these, so nothing here makes one; the type exists for MobPushReceiver.
 */
package com.mob.pushsdk;

import java.io.Serializable;

public class MobPushCustomMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private MobPushCustomMessage() {
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{}";
    }
}
