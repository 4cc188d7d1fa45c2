/*
 * Builds and sends the SDK's HTTP requests from one shared instance, covering event reports,
 * login, user binding, reward-ad verification, alive-config checks, real-name binding, certificate
 * refresh, captcha fetch and verify, Volc detection upload and tier data. Event methods assemble a
 * JSONObject and hand its text to OkHttpClientInstance.adEventGetRequest. The rest fill a HashMap
 * with common fields such as appid, time, os, did and appv, sign that map with MyCommon.getSign
 * and the app key, then add "sign" and send it. Shared state is read from SDKManager's data map
 * (uid), WZSdkManager's init context and data, and stored "login_token" and "VERSION" preferences.
 * Results reach callers only through the passed callback.
 */
package com.fenvevan.flowsdk.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvevan.flowsdk.FlowSDKApplication;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.commom.TimeUtil;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.entity.OkHttpInfo;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.fenvevan.flowsdk.manager.WZSdkManager;

import java.util.HashMap;

import org.json.JSONObject;

public class MyRequestManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share this one object.
     */
    private static MyRequestManager instance = new MyRequestManager();

    /**
     * Prepended to each log message with no separator, so messages read like
     * "[MyRequestManager]customEvent json:...".
     */
    private String TAG = "[MyRequestManager]";

    public static MyRequestManager getInstance(){
        return instance;
    }

    /**
     * Returns a new OkHttpInfo on each call, with time set to 20 and one retry. It is passed to
     * the post overload used by the certificate, captcha, Volc and tier requests.
     */
    public OkHttpInfo getOkHttpInfo() {
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(1);
        return okHttpInfo;
    }

    //Flow点位请求
    public void FlowAdEvent(String json, OkHttpInterface.CallBack callBack) {
         LogUtil.d(TAG + "FlowAdEvent json:"+json);
        // The caller's json is forwarded unchanged, so unlike the other event methods no device,
        // app or uid fields are added here.
        OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.UPLOAD_AD_EVENT , json,callBack);
    }

    //用户事件点位上报
    public void customEvent(String event,String data,OkHttpInterface.CallBack callBack){
        // Builds the event body. Any exception in building or sending is only printed, so no
        // request goes out and the callback is never called.
        JSONObject object = new JSONObject();
        try{
            // Device info uses the application context, while appid below is read from
            // WZSdkManager's init context.
            object.put("di", MyCommon.getFlowDeviceInfo(FlowSDKApplication.getMyApplicationContext()));
            String appId = MyCommon.getAppID(WZSdkManager.getInstance().getInitContext());
            LogUtil.d(TAG+"appId:"+appId);
            object.put("appid",appId);
            object.put("event",event);
            // A null or empty data string becomes an empty object. Non-empty text must be valid
            // JSON, or the JSONObject constructor throws and nothing is sent.
            if(TextUtils.isEmpty(data)){
                object.put("data",new JSONObject());
            }else{
                object.put("data",new JSONObject(data));
            }

            HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
            // uid is read only from a non-null, non-empty map. If the map has entries but no
            // "uid", org.json's put with a null value drops the key, so "uid" is absent rather
            // than empty.
            if(dataMap !=null && !dataMap.isEmpty()){
                object.put("uid", dataMap.get("uid"));
            }else{
                object.put("uid","");
            }
            // abcid and abrid fall back to the string "0" when WZSdkManager's data has no such
            // key. Otherwise the stored value is sent as its toString.
            object.put("abcid",WZSdkManager.getInstance().getData().get("abcid")!=null ? WZSdkManager.getInstance().getData().get("abcid").toString() : "0");
            object.put("abrid",WZSdkManager.getInstance().getData().get("abrid")!=null ? WZSdkManager.getInstance().getData().get("abrid").toString() : "0");
            LogUtil.d(TAG + "customEvent json:"+object);
            // The send sits inside the try block, so it only happens when every field above was
            // built without error.
            OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.UPLOAD_EVENT , object.toString(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the same body shape as customEvent, but without abcid or abrid, and with the data
     * taken from a map instead of JSON text.
     */
    public void FlowEvent(String event, HashMap<String, Object> data, OkHttpInterface.CallBack callBack){
        JSONObject object = new JSONObject();
        try{
            // Both device info and appid come from WZSdkManager's init context here.
            object.put("di",MyCommon.getFlowDeviceInfo(WZSdkManager.getInstance().getInitContext()));
            object.put("appid",MyCommon.getAppID(WZSdkManager.getInstance().getInitContext()));
            object.put("event",event);
            // Map entries become JSON members through JSONObject's map constructor.
            object.put("data",new JSONObject(data));

            //若有uid则传uid,没有则传空
            HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
            if(dataMap !=null && !dataMap.isEmpty()){
                object.put("uid", dataMap.get("uid"));
            }else{
                object.put("uid","");
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // The send is outside the try block, so the request still goes out if building fails,
        // carrying only the fields put before the failure.
        OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.UPLOAD_EVENT , object.toString(),callBack);
    }


    //启动事件上报
    public void FlowStartEvent(int f,OkHttpInterface.CallBack callBack){
        // The body holds only di, appid and f. No uid or event data is added.
        JSONObject object = new JSONObject();
        try {
            object.put("di", MyCommon.getFlowDeviceInfo(WZSdkManager.getInstance().getInitContext()));
            object.put("appid",MyCommon.getAppID(WZSdkManager.getInstance().getInitContext()));
            // f is sent exactly as the caller passes it.
            object.put("f",f);
            LogUtil.d(TAG + "FlowStartEvent json:"+object);
            OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.START_EVENT,object.toString(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Signs and posts the login parameters. The base fields are added first, then login-specific
     * fields, then the signature.
     */
    public void GSdkLogin(Activity activity, LoginInfo loginInfo, OkHttpInterface.CallBack callBack){
        HashMap<String, Object> params = new HashMap<String, Object>();
        String type = loginInfo.getLoginType();
        params.put("appid", MyCommon.getAppID(activity));
        params.put("time", TimeUtil.unixTime());
        params.put("os", SDKManager.getInstance().getInitJson(activity));
        params.put("did", DeviceInfo.getInstance().getDeviceId(activity));
        params.put("appv", MyCommon.getAppv(activity));
        params.put("package", MyCommon.getPackageName(activity));

        // A token login sends the token and no type. Otherwise "device" sends its type, "w" also
        // sends the code, and any other type adds nothing beyond the base fields.
        if(loginInfo.isTokenLogin()){
            params.put("token",loginInfo.getToken());
        }else{
            switch (type){
                case "device":
                    params.put("type",loginInfo.getLoginType());
                    break;
                case "w":
                    params.put("code",loginInfo.getCode());
                    params.put("type",loginInfo.getLoginType());
                    break;
            }
        }

        // The signature covers exactly the entries present at this point, so "sign" must be added
        // last. Any field put after it would not be covered.
        String sign = MyCommon.getSign(params, MyCommon.getAppKey(activity));
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.LOGIN,params,callBack);
    }

    /**
     * Every field is put unconditionally, including token, code, pushId and inviteCode, even when
     * they are null.
     */
    public void bindUser(Context mContext, LoginInfo loginInfo, String pushId,int bindType, String inviteCode, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", MyCommon.getAppID(mContext));
        map.put("time", TimeUtil.unixTime());
        map.put("os", SDKManager.getInstance().getInitJson(mContext));
        map.put("did", DeviceInfo.getInstance().getDeviceId(mContext));
        map.put("appv", MyCommon.getAppv(mContext));
        map.put("package", MyCommon.getPackageName(mContext));
        map.put("token",loginInfo.getToken());
        map.put("type",bindType);
        map.put("registrationId",pushId);
        map.put("code",loginInfo.getCode());
        map.put("invite_code",inviteCode);
        String sign = MyCommon.getSign(map, MyCommon.getAppKey(mContext));
        map.put("sign", sign);
        // 日志中不输出token
        HashMap<String, Object> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtil.d(TAG + "绑定信息:"+logMap);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.BIND_PUSH_ID, map,callBack);
    }

    //------------------------------激励视频播放回调----------------------------------------------//
    /**
     * 激励视频回调的接口
     * */
    public void getRewardAdVerify(Activity activity, String url, String packageName, OkHttpInterface.CallBack callBack){
        // Mirrors the login base fields, but package comes from the caller instead of the app's
        // own package name.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", MyCommon.getAppID(activity));
        params.put("time", TimeUtil.unixTime());
        params.put("os", SDKManager.getInstance().getInitJson(activity));
        params.put("did", DeviceInfo.getInstance().getDeviceId(activity));
        params.put("appv", MyCommon.getAppv(activity));
        params.put("package", packageName);
        HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
        Object uid = dataMap.get("uid");
        // uid is added only when the data map holds a non-null value, and it is sent as a string.
        if(uid!=null){
            params.put("uid",uid.toString());
        }

        // The token is read from stored preferences and put whether or not a value was stored.
        String loginToken = SpUtil.getInstance().getSpData(activity,"login_token","login_token");
        params.put("token",loginToken);

        String sign = MyCommon.getSign(params, MyCommon.getAppKey(activity));
        params.put("sign", sign);
        // Posts to the caller-supplied url instead of a fixed endpoint.
        OkHttpClientInstance.getInstance().post(url, params,callBack);
    }


    //------------------------------初始化、限制配置播放回调----------------------------------------------//
    public void checkAliveVersion(Context context, String versionCode, OkHttpInterface.CallBack callBack){
        try {
            // Unlike login and binding, time is sent in its string form here.
            String time = TimeUtil.unixTimeString();
            String did = DeviceInfo.getInstance().getDeviceId(context);
            String packageName = MyCommon.getPackageName(context);
            // Sends the version last stored under "VERSION", alongside the app's versionCode
            // supplied by the caller.
            String version = SpUtil.getInstance().getSpData(context,"VERSION","VERSION");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", MyCommon.getAppID(context));
            params.put("time", time);
            params.put("did", did);
            params.put("os",SDKManager.getInstance().getInitJson(context));
            // appv is the caller's versionCode, not the value from MyCommon.getAppv.
            params.put("appv", versionCode); //app_version
            params.put("package", packageName);
            params.put("version", version);
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(context));
            params.put("sign", sign);

            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.CHECK_ALIVE_CONFIG, params,callBack);
        }catch (Throwable e){
            e.printStackTrace();
            // Failures are reported through onFailure with code 0, a null second argument and the
            // exception message, so the caller always hears back.
            callBack.onFailure(0,null,"checkAliveVersion 请求异常 Msg:"+e.getMessage());
        }

    }

    /**
     * Sends an unsigned GET to the caller's url with only appid and the stored version.
     */
    public void getAliveConfig(Context context, String url, OkHttpInterface.CallBack callBack){
        try {
            String appId = MyCommon.getAppID(context);
            String version = SpUtil.getInstance().getSpData(context,"VERSION","VERSION");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", appId);
            params.put("version", version);
            OkHttpClientInstance.getInstance().get(url, params,callBack);
        }catch (Throwable e){
            e.printStackTrace();
            // As in checkAliveVersion, a caught exception is turned into an onFailure call with
            // code 0.
            callBack.onFailure(0,null,"getAliveConfig 请求异常 Msg:"+e.getMessage());
        }

    }

    /**
     * @param option :1：未提交实名信息
     * @param token :用户token
     * @param realName:真实姓名
     * @param cardNo：身份证号
     * */
    public void bindRealName(Context context, String option, String token, String realName, String cardNo, OkHttpInterface.CallBack callBack){
        try {
            // Exceptions are only printed, so the callback is not called when building fails.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", MyCommon.getAppID(context));
            params.put("time", TimeUtil.unixTimeString());
            // os is the literal "android" here, not the init JSON used by the other signed
            // requests.
            params.put("os", "android");
            params.put("did", DeviceInfo.getInstance().getDeviceId(context));
            params.put("appv", MyCommon.getAppv(context));
            params.put("package", MyCommon.getPackageName(context));
            params.put("token",token);
            params.put("option",option);

            // 未提交实名信息不上传实名信息
            if(!option.equals("1")){
                params.put("name",realName);
                params.put("id",cardNo);
            }
            // name and id are covered by the signature only when they were added above.
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(context));
            params.put("sign", sign);

            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.REAL_NAME_URL,params,callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 刷新广告证书
     *
     */
    public void reFreshAdCert(Context context, String type, OkHttpInterface.CallBack callBack){
        // The outer try covers the whole build. The two inner try blocks let a missing uid or
        // token be skipped without aborting the request.
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", MyCommon.getAppID(context));
            params.put("time", TimeUtil.unixTimeString());
            params.put("did", DeviceInfo.getInstance().getDeviceId(context));
            params.put("appv", MyCommon.getAppv(context));
            // The caller's type is sent under the key "info".
            params.put("info", type);
            params.put("os", SDKManager.getInstance().getInitJson(context));

            try {
                HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
                Object uid = dataMap.get("uid");
                if(uid!=null){
                    params.put("uid",uid.toString());
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

            try {
                String login_token_data = SpUtil.getInstance().getSpData(context,"login_token","login_token");
                // The token is added only when a non-empty value was stored. In getRewardAdVerify
                // it is added unconditionally.
                if(!TextUtils.isEmpty(login_token_data)){
                    params.put("token",login_token_data);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }


            String did = DeviceInfo.getInstance().getDeviceId(context);
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(context));
            params.put("sign", sign);
            // The "uid" query parameter carries the device id, and it is appended to the URL after
            // signing, so it is not covered by the signature.
            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.REFRESH_AD_CERT+"?uid="+did, params,getOkHttpInfo(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 获取极验数据
     * */
    public void getCaptcha(Context context,String type,String op,OkHttpInterface.CallBack callBack){
        // As in reFreshAdCert, the request goes through the post overload that takes
        // getOkHttpInfo's settings.
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", MyCommon.getAppID(context));
            params.put("time",TimeUtil.unixTimeString());
            // Both "uid" and "did" are set to the device id, and both are included in the
            // signature.
            params.put("uid",DeviceInfo.getInstance().getDeviceId(context));
            params.put("appv",MyCommon.getAppv(context));
            params.put("os", SDKManager.getInstance().getInitJson(context));
            params.put("type",type);
            params.put("op",op);
            params.put("did",DeviceInfo.getInstance().getDeviceId(context));

            String did = DeviceInfo.getInstance().getDeviceId(context);
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(context));
            params.put("sign", sign);
            // The device id is also appended as the "uid" query parameter, outside the signed
            // body.
            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.GET_CAPTCHA+"?uid="+did, params,getOkHttpInfo(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 校验极验数据
     * */
    public void verifyCaptcha(Context context,String time,String data,OkHttpInterface.CallBack callBack){
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", MyCommon.getAppID(context));
            // time comes from the caller instead of the current clock, so the signature covers
            // whatever value the caller passes.
            params.put("time",time);
            params.put("uid",DeviceInfo.getInstance().getDeviceId(context));
            params.put("appv",MyCommon.getAppv(context));
            params.put("os", SDKManager.getInstance().getInitJson(context));
            // The caller's data string is sent as one signed field, without parsing.
            params.put("data",data);
            params.put("did",DeviceInfo.getInstance().getDeviceId(context));

            String did = DeviceInfo.getInstance().getDeviceId(context);
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(context));
            params.put("sign", sign);
            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.VERIFY_CAPTCHA+"?uid="+did, params,getOkHttpInfo(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /***
     * Flow上报Volc识别数据bd_did
     * */
    public void uploadVolcDetectBdDid(Context mContext,String bdDid,String service, String loginToken,OkHttpInterface.CallBack callBack){
        // The token is supplied by the caller, not read from stored preferences.
        try {
            HashMap<String,Object> params = new HashMap<>();
            params.put("appid", MyCommon.getAppID(mContext));
            params.put("time",TimeUtil.unixTimeString());
            params.put("os", SDKManager.getInstance().getInitJson(mContext));
            params.put("did",DeviceInfo.getInstance().getDeviceId(mContext));
            params.put("appv",MyCommon.getAppv(mContext));
            params.put("package",MyCommon.getPackageName(mContext));
            params.put("token",loginToken);
            params.put("bd_did",bdDid);
            params.put("service",service);
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(mContext));
            params.put("sign",sign);
            // Unlike the captcha requests, no query string is appended to the endpoint.
            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.VOLC_DETECT,params,getOkHttpInfo(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * @func 获取计量充值档位数据
     * @param mContext 上下文环境
     * @param token 用户token
     * @param callBack 回调接口
     * */
    public void getSegInfo(Context mContext, String token, OkHttpInterface.CallBack callBack){

        try {
            String appId = MyCommon.getAppID(mContext);
            String time = TimeUtil.unixTimeString();
            // os is sent as the init JSON's string form.
            String os = SDKManager.getInstance().getInitJson(mContext).toString();
            String did = DeviceInfo.getInstance().getDeviceId(mContext);
            String appv = MyCommon.getAppv(mContext);


            HashMap<String, Object> params = new HashMap<>();
            params.put("appid", appId);
            params.put("time", time);
            params.put("os", os);
            params.put("did", did);
            params.put("appv", appv);
            params.put("token", token);
            // version is always sent as an empty string and is included in the signature.
            params.put("version", "");
            String sign = MyCommon.getSign(params, MyCommon.getAppKey(mContext));
            params.put("sign", sign);

            // The uid is looked up after signing because it only goes into the query string. It
            // stays empty when the data map lacks it or the lookup throws.
            String uid = "";

            try {
                HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
                Object uidObj = dataMap.get("uid");
                if(uidObj!=null){
                    uid = uidObj.toString();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

            // For example, with uid 42 the request goes to GET_SEG_INFO + "?uid=42". With no uid
            // it ends in "?uid=".
            OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.GET_SEG_INFO + "?uid="+uid, params, getOkHttpInfo(),callBack);
        }catch (Throwable e){
            e.printStackTrace();
        }


    }

}
