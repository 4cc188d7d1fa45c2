package com.fenvevan.flowsdk.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.fenvevan.flowsdk.analytics.mode.HsSafeAnalytics;
import com.fenvevan.flowsdk.analytics.mode.MyAnalytics;
import com.fenvevan.flowsdk.analytics.mode.TTAnalytics;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.manager.WZSdkManager;

import java.util.HashMap;

/**
 * Facade that fans each SDK-facing call out to MyAnalytics, TTAnalytics and HsSafeAnalytics; every
 * forwarding call is wrapped so a failing backend never throws into the caller.
 */
public class AnalyticsUtils {

    private final String TAG = "[AnalyticsUtils]";
    /**
     * Created eagerly at class load, so getInstance never returns null; the public constructor
     * still allows extra instances that do not share mActivity.
     */
    private static AnalyticsUtils instance = new AnalyticsUtils();

    private Activity mActivity = null;

    public AnalyticsUtils(){
    }

    public static AnalyticsUtils getInstance(){
        return instance;
    }

    /**
     * Must run before the ad event methods: MyAnalytics.flowAdEventGroMore drops events until its
     * context is set here.
     */
    public void init(Activity activity) {
        try {
            mActivity = activity;
            // Runs first and outside the ByteDance check, so own-server events work even when no
            // ByteDance data is configured.
            MyAnalytics.getInstance().init(activity);
            String byteDance = SDKDataUtil.getInstance().getByteDanceData(activity);
            // An empty ByteDance config skips TTAnalytics and HsSafeAnalytics entirely; their
            // later calls then rely on their own try/catch.
            if(!TextUtils.isEmpty(byteDance)){
                // Skipped when WZSdkManager.is_init is already true, so repeated init calls do not
                // re-initialise the ByteDance and HsSafe SDKs.
                if(!WZSdkManager.is_init){
                    TTAnalytics.getInstance().init(activity);
                    // TTAnalytics is initialised first so AppLog can supply the device and install
                    // ids passed here; either may still be empty at this point.
                    HsSafeAnalytics.getInstance().initSDK(activity, AppLog.getDid(), AppLog.getIid());
                    // Reports the "start" scene; the empty content string makes the token parse in
                    // onUploadEvent throw and be caught, so no token upload happens for this
                    // scene.
                    HsSafeAnalytics.getInstance().onHsSafeToDoSomething(activity,HsSafeAnalytics.UPLOAD_EVENT,HsSafeAnalytics.SCENE_SERVICE_START,"");
                }
            }
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * The only forwarding method without a try/catch, so an exception from MyAnalytics.startEvent
     * reaches the caller.
     */
    public void startEvent(int code) {
        MyAnalytics.getInstance().startEvent(code);
    }

    public void login(String isSuccess,String uid) {
        try {
            TTAnalytics.getInstance().login(isSuccess,uid);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void creatRole(String roleName) {

    }

    public void levelUp(int roleLv) {

    }

    public void signUp(String isSuccess,String uid) {
        try {
            TTAnalytics.getInstance().signUp(isSuccess,uid);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void orderStrat() {}

    public void startShare(String type) {}

    public void shareSuccess(String type) {}

    /**
     * The inner try keeps a MyAnalytics failure from hiding a TTAnalytics success, but a
     * TTAnalytics failure skips the "login" custom event.
     */
    public void loginEvent(boolean isSuccess, String way, String openId) {
        try {
            TTAnalytics.getInstance().loginEvent(isSuccess,way,openId);
            try {
                MyAnalytics.getInstance().customEvent("login", "");
            }catch(Throwable throwable){
                throwable.printStackTrace();
            }
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void customEvent(String type, String result) {
        try {
            MyAnalytics.getInstance().customEvent(type, result);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void adButtonClick(String adId,String source,String positionId,HashMap<String, Object> hashMap){
        try {
            TTAnalytics.getInstance().adClick(adId,source,positionId,hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * adId, source and positionId are accepted but unused; only code, type and hashMap reach the
     * own-server event.
     */
    public void adClick(String adId,String source,String positionId,String code, String type, HashMap<String, Object> hashMap){
        try {
            MyAnalytics.getInstance().flowAdEventGroMore(code, type, hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Sent to both backends in separate try blocks, so a TTAnalytics failure still lets the
     * own-server event go out.
     */
    public void adShow(String adId,String source,String positionId,String code, String type, HashMap<String, Object> hashMap){
        try {
            TTAnalytics.getInstance().adShow(adId,source,positionId,hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
        try{
            MyAnalytics.getInstance().flowAdEventGroMore(code, type, hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void adEnd(String adId,String source,String positionId,String isClick,HashMap<String, Object> hashMap){
        try {
            TTAnalytics.getInstance().adEnd(adId,source,positionId,isClick,hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void adErr(String code, String type, HashMap<String, Object> hashMap){
        try {
            MyAnalytics.getInstance().flowAdEventGroMore(code, type, hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void requestAd(String code, String type, HashMap<String, Object> hashMap){
        try {
            MyAnalytics.getInstance().flowAdEventGroMore(code, type, hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public void stuffAd(String code, String type, HashMap<String, Object> hashMap){
        try {
            MyAnalytics.getInstance().flowAdEventGroMore(code, type, hashMap);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Only TTAnalytics receives lifecycle callbacks; errors are logged with the message and
     * swallowed.
     */
    public void onResume(Activity activity){
        try {
            LogUtil.d(TAG + "onResume event");
            TTAnalytics.getInstance().onResume(activity);
        }catch(Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "onResume err msg:" + throwable.getMessage());
        }
    }

    public void onPause(Activity activity){
        try {
            LogUtil.d(TAG + "onPause event");
            TTAnalytics.getInstance().onPause(activity);
        }catch(Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "onPause err msg:" + throwable.getMessage());
        }
    }

    public void exitGame(Activity activity) {}

}
