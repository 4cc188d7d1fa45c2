package com.fenvevan.flowsdk.analytics.mode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.network.MyRequestManager;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends events to the own server; the context is kept in a static field, so init must run before
 * the ad events.
 */
public class MyAnalytics {

    private static final String TAG = "[MyAnalytics]";

    @SuppressLint("StaticFieldLeak")
    private static Context mActivity;

    private static MyAnalytics instance = new MyAnalytics();

    public static MyAnalytics getInstance(){
        return instance;
    }

    /**
     * Bound to the main looper, so heartbeat runnables run on the UI thread.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());


    public void init(Context activity){
        mActivity = activity;
    }

    public void login(String account, String sdkToken) {


    }

    public void creatRole(String roleName) {

    }

    public void levelUp(int roleLv) {

    }

    public void signUp(String account, String sdkToken) {

    }

    public void orderStrat() {

    }

    public void startShare(String type) {

    }

    public void shareSuccess(String type) {

    }

    public void startEvent(int business){
        MyRequestManager.getInstance().FlowStartEvent(business, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int errNo, Call call, Response response, Object object) {
                LogUtil.d(TAG+"startEvent Success");
            }

            @Override
            public void onFailure(int i, Call call, String s) {
                LogUtil.d(TAG+"startEvent Fail,code:" + i +",msg:" + s);

            }
        });
    }

    /**
     * Each run schedules the next one, so one call starts an endless two-minute heartbeat. Calling
     * it again starts another parallel chain.
     */
    public void uploadHeartbeat(final boolean isFirst){
        try {
            LogUtil.d(TAG + "进入上报 heartBeat 方法");

            if(isFirst){
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = getHeartBeatJsonObject(true);
                        LogUtil.d(TAG+"准备上报首次 heartBeat json:" + jsonObject);
                        customEvent("heartbeat",jsonObject.toString());
                        uploadHeartbeat(false);
                    }
                },2 * 60 * 1000);
            }else{
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = getHeartBeatJsonObject(false);
                        LogUtil.d(TAG+"准备上报后续 heartBeat json:" + jsonObject);
                        customEvent("heartbeat",jsonObject.toString());
                        uploadHeartbeat(false);
                    }
                },2 * 60 * 1000);
            }
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * type is "2" when the app is in the background and "1" otherwise; h_time is "1" for the first
     * beat and "2" for later ones. Put failures leave a partly filled object.
     */
    private JSONObject getHeartBeatJsonObject(boolean isFirst){
        JSONObject jsonObject = new JSONObject();
        try{
            if(WZSdkManager.getInstance().isBackground()){
                jsonObject.put("type","2");
            }else{
                jsonObject.put("type","1");
            }
            if(isFirst){
                jsonObject.put("h_time","1");
            }else{
                jsonObject.put("h_time","2");
            }
        }catch(Throwable throwable){
        }
        return jsonObject;
    }

    /**
     * Empty names are dropped before any request; data is passed through as given.
     */
    public void customEvent(final String eventName, final String data){
        if(TextUtils.isEmpty(eventName)){
            LogUtil.d(TAG + "customEvent eventName is empty");
            return;
        }
        LogUtil.d(TAG + "upload customEvent start");
        if(eventName.equals("login")){
            LogUtil.d(TAG + "upload customEvent start by login");
        }
        try{
            MyRequestManager.getInstance().customEvent(eventName, data, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int errNo, Call call, Response response, Object object) {
                    LogUtil.d(TAG+"customEvent Success");
                }

                @Override
                public void onFailure(int i, Call call, String s) {
                    LogUtil.d(TAG+"customEvent Fail msg:" + s);
                }
            });
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 流量广告通用打点接口
     * code:   上报为 code 字段
     * type:   上报为 event 字段
     * hashMap:广告其他的一些参数,上报为 data 字段
     */
    public void flowAdEventGroMore(String code, final String type, HashMap<String, Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Without a context from init the event is dropped and nothing is sent.
            if (mActivity != null) {
                jsonObject.put("di", MyCommon.getFlowDeviceInfo(mActivity));
                jsonObject.put("appid", MyCommon.getAppID(mActivity));
                jsonObject.put("event", type);
                jsonObject.put("union", "3");
                jsonObject.put("code", code);
                if (hashMap != null) {
                    jsonObject.put("data", new JSONObject(hashMap));
                }
                else jsonObject.put("data", new JSONObject());
                // When a login uid is stored, it is sent as uid; otherwise no uid key is sent.
                if (!TextUtils.isEmpty(SpUtil.getInstance().getSpData(mActivity, "login_uid","login_uid"))) {
                    jsonObject.put("uid", SpUtil.getInstance().getSpData(mActivity, "login_uid","login_uid"));
                }

                // "0" is the default when WZSdkManager has no abcid or abrid stored.
                String abcid = "0";
                String abrid = "0";
                if (WZSdkManager.getInstance().getData().get("abcid") != null) {
                    abcid = WZSdkManager.getInstance().getData().get("abcid").toString();
                }
                if (WZSdkManager.getInstance().getData().get("abrid") != null) {
                    abrid = WZSdkManager.getInstance().getData().get("abrid").toString();
                }

                jsonObject.put("abcid", abcid);
                jsonObject.put("abrid", abrid);
                LogUtil.d(TAG + jsonObject);
            }else{
                LogUtil.d(TAG + "mActivity 为空 请先初始化");
                return;
            }
            MyRequestManager.getInstance().FlowAdEvent(jsonObject.toString(), new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int errNo, Call call, Response response, Object object) {
                    LogUtil.d(TAG + "FlowAdEvent Success");
                }

                @Override
                public void onFailure(int i, Call call, String s) {
                    LogUtil.d(TAG + "FlowAdEvent Fail msg:" + s);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    public void exitGame(Activity activity){

    }

    public void adEnd(String source, String type, String actionId, String s, HashMap<String, Object> hashMap) {

    }
}
