/*
 * Stand-in for MobPush's MobPushCallback: an answer that MobPush gives later, on the main thread.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {

    void onCallback(T data);
}
