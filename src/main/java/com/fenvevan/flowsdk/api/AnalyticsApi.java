package com.fenvevan.flowsdk.api;

import android.app.Activity;

import java.util.HashMap;

/**
 * Events an analytics backend receives from the SDK.
 */
public interface AnalyticsApi {
    void init(Activity activity);

    void login(String register, String uid);

    void signUp(String loginMethod, String uid);

    void creatRole(String roleId);

    void levelUp(int level);

    void orderStrat();

    void startShare(String gameRoley);

    void shareSuccess(String gameRoley);

    void customEvent(String event, String jsonparam);

    /**
     * The capital C is part of the name; implementers must match it exactly.
     */
    void CustomFlowEvent(String event, String jsonparam);

    /**
     * The three ad events share ad_id, width and height as strings; adEnd adds is_play.
     */
    void adClick(String ad_id, String width, String height, HashMap<String, Object> jsonStr);

    void adShow(String ad_id, String width, String height, HashMap<String, Object> jsonStr);

    void adEnd(String ad_id, String width, String height, String is_play, HashMap<String, Object> jsonStr);

    void exitGame(Activity activity);
}
