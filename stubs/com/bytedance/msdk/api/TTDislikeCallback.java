/*
 * Stand-in for the GroMore mediation SDK interface TTDislikeCallback: the user's answer to a native
 * ad's "dislike" dialog. The stand-in shows no such dialog, so it never calls it.
 */
package com.bytedance.msdk.api;

public interface TTDislikeCallback {

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();

    void onShow();
}
