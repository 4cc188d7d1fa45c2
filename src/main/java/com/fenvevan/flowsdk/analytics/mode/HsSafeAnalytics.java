package com.fenvevan.flowsdk.analytics.mode;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.mobsec.metasec.ml.MSConfig;
import com.bytedance.mobsec.metasec.ml.MSManager;
import com.bytedance.mobsec.metasec.ml.MSManagerUtils;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.DeviceInfoModel;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.ui.fragment.RetErrorFragment;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Wraps the ByteDance security SDK: waits for the AppLog device ids, reports scenes to MSManager
 * and, for token scenes, asks the own server for a risk verdict.
 */
public class HsSafeAnalytics {
    private static final String TAG = "[HsSafeAnalytics]";
    private static HsSafeAnalytics instance = new HsSafeAnalytics();

    public static final String INIT = "HS_INIT";
    public static final String UPLOAD_EVENT = "UPLOAD_EVENT";

    public static final String SCENE_SERVICE_START = "start";
    public static final String SCENE_SERVICE_LOGIN = "login";
    public static final String SCENE_SERVICE_REGISTER = "register";
    public static final String SCENE_SERVICE_CRASH_OUT = "cashout";
    public static final String SCENE_SERVICE_REWARD_VERIFY = "reward_verify";

    /**
     * Both ids start empty, and getBdDid uses an empty bdDid as the sign that it still has to wait
     * for AppLog.
     */
    private String bdDid = "";
    private String installId = "";
    /**
     * Static and set only by initSDK; MSManagerUtils.get(appId) in the report methods depends on
     * initSDK having run first.
     */
    private static String appId = "";

    public static HsSafeAnalytics getInstance(){
        return instance;
    }

    /**
     * Always finishes the callback once, with code 1 and the ids or code 0; while waiting for
     * AppLog the first id event answers it, and later ones only keep the ids current.
     */
    public void getBdDid(final WSDKCallback callback){
        LogUtil.d(TAG+"getBdDid");
        if(TextUtils.isEmpty(bdDid)){
            LogUtil.d(TAG+"getBdDid bdDid is Empty");
            try {
                // Each call while bdDid is still empty registers another observer, so several
                // pending calls each get their own callback.
                AppLog.addDataObserver(new IDataObserver() {
                    private boolean isAnswered = false;

                    @Override
                    public void onIdLoaded(String s, String s1, String s2) {
                        LogUtil.d(TAG+"getBdDid onIdLoaded s:"+s);
                        LogUtil.d(TAG+"getBdDid onIdLoaded s1:"+s1);
                        LogUtil.d(TAG+"getBdDid onIdLoaded s2:"+s2);
                        try{
                            // onIdLoaded gives the device id in the first argument and the install
                            // id in the second.
                            bdDid = s;
                            installId = s1;
                            if(isAnswered){
                                return;
                            }
                            isAnswered = true;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret",1);
                            jsonObject.put("bdDid",bdDid);
                            jsonObject.put("installId",installId);
                            callback.onFinished(1,jsonObject);
                        }catch (Throwable throwable){
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onRemoteIdGet(boolean b, String s, String s1, String s2, String s3, String s4, String s5) {
                        LogUtil.d(TAG+"getBdDid onRemoteIdGet s:"+s);
                        LogUtil.d(TAG+"getBdDid onRemoteIdGet s1:"+s1);
                        LogUtil.d(TAG+"getBdDid onRemoteIdGet s2:"+s2);
                        LogUtil.d(TAG+"getBdDid onRemoteIdGet s2:"+s3);
                        try{
                            // onRemoteIdGet gives the new device id in the second argument and the
                            // new install id in the fourth, which differs from onIdLoaded.
                            bdDid = s1;
                            installId = s3;
                            if(isAnswered){
                                return;
                            }
                            isAnswered = true;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret",1);
                            jsonObject.put("bdDid",bdDid);
                            jsonObject.put("installId",installId);
                            callback.onFinished(1,jsonObject);
                        }catch (Throwable throwable){
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {
                        LogUtil.d(TAG+"getBdDid onRemoteConfigGet jsonObject:"+jsonObject + ", b:" + b);
                    }

                    @Override
                    public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
                        LogUtil.d(TAG+"getBdDid onRemoteAbConfigGet jsonObject:"+jsonObject + ", b:" + b);
                    }

                    @Override
                    public void onAbVidsChange(String s, String s1) {
                        LogUtil.d(TAG+"getBdDid onAbVidsChange s:" + s + ", s1:" + s1);
                    }
                });
            }catch (Throwable throwable){
                // Registering the observer failed, so report code 0 with no ids so the caller can
                // still continue.
                throwable.printStackTrace();
                LogUtil.d(TAG+"getBdDid throwable msg:"+throwable.getMessage());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    callback.onFinished(0,jsonObject);
                }catch(Throwable throwableInner){
                    throwableInner.printStackTrace();
                }
            }
        }else{
            LogUtil.d(TAG+"getBdDid bdDid:"+bdDid);
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ret",1);
                jsonObject.put("bdDid",bdDid);
                jsonObject.put("installId",installId);
                callback.onFinished(1,jsonObject);
            }catch (Throwable throwable){
                throwable.printStackTrace();
                LogUtil.d(TAG+"getBdDid throwable msg:"+throwable.getMessage());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    callback.onFinished(0,jsonObject);
                }catch(Throwable throwableInner){
                    throwableInner.printStackTrace();
                }
            }
        }
    }

    /**
     * context:上下文
     * licenseStr:火山提供
     * bdDeviceID:字节sdk 提供 的参数
     * iid:字节sdk 提供 的参数
     */
    public void initSDK(Context context,String bdDeviceID,String iid){
        try {
            String licenseStr = MyCommon.getChannelXml(context,"HS_SAFE_LICENSE");
            appId = SDKDataUtil.getInstance().getByteDanceData(context);
            // The ByteDance config is a JSON string; only its "AppID" field is kept as the appId.
            JSONObject contentJsonObject = new JSONObject(appId);
            appId = contentJsonObject.optString("AppID");
            MSConfig.Builder builder = new MSConfig.Builder(appId, licenseStr);
            LogUtil.d(TAG + "initSDK bdDid:" + bdDeviceID + ",installId:" + iid + ",appId:" + appId);
            // The SDK device id goes in as the session id, which keeps it separate from the
            // ByteDance device id.
            MSConfig msConfig = builder
                    .setBDDeviceID(bdDeviceID)
                    .setClientType(1)
                    .setChannel(SDKDataUtil.getInstance().getChannel(context))
                    .setInstallID(iid)
                    .setSecssionID(DeviceInfoModel.getInstance().getDeviceID(context))
                    .build();
            MSManagerUtils.init(context, msConfig);
        }catch(Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "initSDK err msg:" + throwable.getMessage());
        }
    }

    /**
     * Waits for device ids before acting; the result code is ignored, so the action still runs
     * with empty ids after a failure.
     */
    public void onHsSafeToDoSomething(final Context context,final String doSomeThing, final String sceneName, final String contentJson){
        getBdDid(new WSDKCallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                LogUtil.d(TAG+"getBdDid result jsonObject:" + jsonObject);
                callHsSafeApi(context, doSomeThing,sceneName,contentJson);
            }
        });
    }

    private void callHsSafeApi(Context context,String doSomeThing, String sceneName,String contentJson){
        // Any action other than INIT or UPLOAD_EVENT is silently ignored.
        switch (doSomeThing){
            case INIT:
                initSDK(context, bdDid, installId);
                break;
            case UPLOAD_EVENT:
                onUploadEvent(context, bdDid, installId,sceneName,contentJson);
                break;
         }
    }

    public void onRegisterSuccess(final Context context, String bdDid, String installId){
        LogUtil.d(TAG+"onRegisterSuccess bdDid:"+bdDid+",installId:"+installId);
        try{
            MSManager msManager = MSManagerUtils.get(appId);
            msManager.setBDDeviceID(bdDid);
            msManager.setInstallID(installId);
            msManager.report("Register");
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Two independent steps: a security report to MSManager, then a server upload that needs a
     * "token" in contentJson; a missing or invalid JSON skips only the upload.
     */
    public void onUploadEvent(final Context context, String bdDid, String installId, final String sceneName, String contentJson){
        try {
            LogUtil.d(TAG+"onUploadEvent sceneName:"+sceneName+",bdDeviceID:"+bdDid + ",installID:" + installId);
            try{
                MSManager msManager = MSManagerUtils.get(appId);
                msManager.setBDDeviceID(bdDid);
                msManager.setInstallID(installId);
                msManager.report(sceneName);
            }catch(Throwable throwable){
                throwable.printStackTrace();
            }
            try {
                JSONObject contentJsonObject = new JSONObject(contentJson);
                String token = contentJsonObject.optString("token");
                uploadBdDid(context,token,sceneName);
            }catch(Throwable throwable){
                throwable.printStackTrace();
            }
        }catch(Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "onUploadEvent err msg:" + throwable.getMessage());
        }
    }

    /**
     * Needs an Activity; any other Context makes the cast throw and the dialog is quietly skipped.
     * The dialog closes the app when its button is pressed.
     */
    private void showRetFragment(Context context){
        try{
            Bundle bundle = new Bundle();
            bundle.putString("title", "提示");
            bundle.putString("content", "检测到账号违规,请勿尝试自动脚本,广告作弊等工具,现将退出游戏");
            bundle.putString("btnContent", "退出游戏");
            bundle.putBoolean("isCloseApp",true);
            RetErrorFragment fragment = new RetErrorFragment();
            fragment.disableBackPress(false);
            fragment.setBundleInfo(bundle);
            FragmentTransaction transaction = ((Activity)context).getFragmentManager().beginTransaction();
            transaction.add(fragment,"");
            transaction.commit();
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Sending is off only when OPEN_HS_SAFE is exactly "0"; a null value would throw here.
     */
    public void uploadBdDid(final Context context, String token, String sceneName){
        LogUtil.d(TAG + "start upload bddid");
        String isUploadHsSafe = MyCommon.getChannelXml(context,"OPEN_HS_SAFE");
        LogUtil.d(TAG + "uploadBdDid isUploadHsSafe:" + isUploadHsSafe);
        if(isUploadHsSafe.equals("0")){
            LogUtil.d(TAG + "uploadBdDid 没开启 Hs验证");
            return;
        }
        MyRequestManager.getInstance().uploadVolcDetectBdDid(context, bdDid, sceneName,token, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int errNo, Call call, Response response, Object object) {
                // A missing response, a missing content object, risk_level 1 or a network failure
                // all show the exit dialog; only a readable content with another risk level
                // passes.
                if(object == null){
                    LogUtil.d(TAG+"uploadVolcDetectBdDid data is null");
                    showRetFragment(context);
                    return;
                }
                String data = String.valueOf(object);
                LogUtil.d(TAG+"uploadVolcDetectBdDid uploadBdDid data is "+data);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject content = jsonObject.optJSONObject("content");
                    if(content != null){
                        int riskLevel = content.optInt("risk_level");
                        if(riskLevel == 1){
                            try{
                                LogUtil.d(TAG+"riskLevel is 1");
                                showRetFragment(context);
                            }catch(Throwable throwable){
                                throwable.printStackTrace();
                            }
                        }
                    }else{
                        LogUtil.d(TAG+"uploadVolcDetectBdDid contentJSONObj is null");
                        showRetFragment(context);
                    }



                }catch(Throwable throwable){
                    throwable.printStackTrace();
                    LogUtil.d(TAG + "uploadBdDid err msg:" + throwable.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Call call, String s) {
                LogUtil.d(TAG+"uploadBdDid onFailure message:" + s + ",code:" + i + ",call:" + call.toString());
                showRetFragment(context);
            }
        });
    }

}
