/*
 * Signs a user in to the backend by one of several routes and reports the outcome through a
 * WSDKCallback as a JSON object carrying ret and msg. login picks the route from the login type. A
 * WeChat login first gets an authorization code; device and token logins go straight to
 * requestLogin, which sends the request and parses the reply. A successful reply saves the token
 * and user id to preferences, pushes them into the platform data and reports a login event. It
 * then starts push-id binding and invitation binding, and a real-name check when enabled. A later
 * token login reads back the saved token.
 */
package com.fenvevan.flowsdk.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvevan.flowsdk.FlowSDKApplication;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.BindUtils;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.login.mode.WeChatMode;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.params.SDKParams;
import com.fenvevan.flowsdk.push.MobTechSdkManager;
import com.fenvevan.flowsdk.ui.fragment.UpdateDialogFragment;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager {
    private static final String TAG = "[LoginManager]";
    /**
     * Eagerly created singleton with no per-login fields, so every login shares it and state moves
     * only through LoginInfo, preferences and callbacks.
     */
    private static LoginManager instance = new LoginManager();

    public static LoginManager getInstance(){
        return instance;
    }

    /**
     * 游戏登录
     */
    public void login(Activity activity, LoginInfo loginInfo, WSDKCallback callback){
        String loginType = loginInfo.getLoginType();
        // An unknown type falls to default and is handled as WeChat. The OPPO and VIVO types make
        // no request and never call the callback.
        switch (loginType){
            case LoginType.DEVICE_LOGIN:
                deviceLogin(activity,loginInfo,callback);
                break;
            case LoginType.WX_LOGIN:
                wxLogin(activity,loginInfo,callback);
                break;
            case LoginType.OPPO_LOGIN:
            case LoginType.VIVO_LOGIN:
                break;
            case LoginType.TOKEN_LOGIN:
                // This is the token that requestLogin saved after the last successful login.
                String token = SpUtil.getInstance().getSpData(activity, "login_token","login_token");
                // With no saved token, both the type and the token flag are switched to device
                // login before the request is sent.
                if (TextUtils.isEmpty(token)){
                    loginInfo.setLoginType(LoginType.DEVICE_LOGIN);
                    loginInfo.setTokenLogin(false);
                    deviceLogin(activity,loginInfo,callback);
                } else {
                    tokenLogin(activity,loginInfo,callback);
                }
                break;
            default:
                wxLogin(activity,loginInfo,callback);
                break;
        }
    }

    /**
     * 微信登录
     */
    public void wxLogin(Activity activity, LoginInfo loginInfo,WSDKCallback callback){
        String loginType = loginInfo.getLoginType();
        // A type beginning with "wx" is passed to WeChatMode as it is. Any other type uses the
        // overload without a type, including WX_LOGIN, whose value "w" does not start with "wx".
        if (loginType.startsWith("wx")){
            WeChatMode.getInstance().login(activity,loginType, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    try {
                        LogUtil.d(TAG+"微信登录结果:"+data);
                        // optInt gives 0 when ret is missing, so a missing or zero ret ends the
                        // flow with a failure callback and no backend request.
                        int ret = data.optInt("ret");
                        JSONObject object = new JSONObject();
                        if (ret == 0){
                            object.put("ret",0);
                            object.put("msg","微信登录失败");
                            callback.onFinished(0,object);
                            return;
                        }
                        // The code is stored and the type is normalized to WX_LOGIN, so the
                        // backend request and the later login event carry WX_LOGIN whatever
                        // wx-prefixed type started the flow.
                        String wCode = data.optString("code");
                        loginInfo.setCode(wCode);
                        loginInfo.setLoginType(LoginType.WX_LOGIN);
                        requestLogin(activity,loginInfo,callback);
                    }catch (Throwable throwable){
                        // An exception here is only printed, so the caller's callback is never
                        // reached on this path.
                        throwable.printStackTrace();
                    }
                }
            });
        } else {
            WeChatMode.getInstance().login(activity, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    try {
                        LogUtil.d(TAG+"微信登录结果:"+data);
                        // Same failure rule as the typed branch: a missing or zero ret stops
                        // before any backend request.
                        int ret = data.optInt("ret");
                        JSONObject object = new JSONObject();
                        if (ret == 0){
                            object.put("ret",0);
                            object.put("msg","微信登录失败");
                            callback.onFinished(0,object);
                            return;
                        }
                        String wCode = data.optString("code");
                        // Same steps as the typed branch; only the order of setting type and code
                        // differs.
                        loginInfo.setLoginType(LoginType.WX_LOGIN);
                        loginInfo.setCode(wCode);
                        requestLogin(activity,loginInfo,callback);
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设备号登录
     */
    public void deviceLogin(Activity activity, LoginInfo loginInfo,WSDKCallback callback){
        // Device and token logins differ only in the LoginInfo they carry; both go straight to the
        // backend request.
        requestLogin(activity,loginInfo,callback);
    }

    /**
     * token登录
     */
    public void tokenLogin(Activity activity, LoginInfo loginInfo,WSDKCallback callback){
        requestLogin(activity,loginInfo,callback);
    }

    /**
     * 登录，
     */
    private void requestLogin(Activity activity,LoginInfo loginInfo,WSDKCallback callback){
        // The reply's ret and msg go to the callback. The exception is ret 2, where this method
        // calls itself as a device login and leaves the report to that retry.
        MyRequestManager.getInstance().GSdkLogin(activity, loginInfo, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                // String.valueOf turns a null body into the text "null". That text is not empty,
                // so it fails JSON parsing below and ends in the catch with "json data is
                // invalid".
                String content = String.valueOf(data);
                try {
                    JSONObject retObj = new JSONObject();
                    if (TextUtils.isEmpty(content)){
                        retObj.put("ret",0);
                        retObj.put("msg","json data is empty");
                        callback.onFinished(0,retObj);
                        return;
                    }
                    JSONObject object = new JSONObject(content);
                    // A missing ret defaults to 0 and takes the failure and upgrade branch.
                    int ret = object.optInt("ret",0);
                    String msg = object.optString("msg");
                    JSONObject content1 = object.optJSONObject("content");
                    // ret 1 is success. If content is absent, nothing is saved and only ret and
                    // msg are returned.
                    if (ret == 1){
                        if (content1 != null){
                            String token = content1.optString("token");
                            int isReg = content1.optInt("is_reg");
                            String userId = content1.optString("user_id");
                            int weChatBind = content1.optInt("wechat_bind");
                            retObj.put("uid",userId);
                            retObj.put("token",token);
                            retObj.put("is_reg",isReg);
                            retObj.put("wechat_bind",weChatBind);

                            //保存数据
                            SpUtil.getInstance().saveSp(activity,"login_token","login_token",token);
                            SpUtil.getInstance().saveSp(activity,"login_uid","login_uid",userId);

                            /**
                             * 同步UID到Data中
                             */
                            JSONObject dataObj = new JSONObject();
                            dataObj.put("uid",userId);
                            // Uid and token are pushed as two separate setData calls, each
                            // carrying a one-key JSON string.
                            WZSDK_Platform.getInstance().setData(dataObj.toString());    //同步uid

                            loginInfo.setToken(token);
                            JSONObject dataObj1 = new JSONObject();
                            dataObj1.put("token",token);
                            WZSDK_Platform.getInstance().setData(dataObj1.toString());  //同步token
                            // is_reg 1 reports the event as a registration; any other value,
                            // including a missing one read as 0, reports a plain login.
                            if (isReg == 1){    //注册用户
                                WZSDK_Platform.getInstance().loginEvent(true,loginInfo.getLoginType(),userId);
                            } else {            //非注册用户
                                WZSDK_Platform.getInstance().loginEvent(false,loginInfo.getLoginType(),userId);
                            }
                            // Neither binding's result affects the callback below.
                            bindPushId(activity,loginInfo);                                  //绑定PushId
                            bindInvite(activity);                                            //绑定邀请码

                            // The check runs only when the SDK data map holds is_real equal to
                            // "1". The inner try keeps an error here, such as a null map, from
                            // skipping the callback at the end.
                            try {
                                HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
                                String realNameVal = dataMap.containsKey("is_real") ? dataMap.get("is_real").toString() : "";
                                if (realNameVal.equals("1")){
                                    checkRealName(activity,token);
                                }
                            }catch (Throwable throwable){
                                throwable.printStackTrace();
                            }
                        }
                    } else if (ret == 2){     //token无效，使用设备号登录
                        loginInfo.setTokenLogin(false);
                        loginInfo.setLoginType(LoginType.DEVICE_LOGIN);
                        // The return stops this call from also reporting ret 2, so only the
                        // retried device login calls back.
                        requestLogin(activity,loginInfo,callback);
                        return;
                    } else if (ret == 0){
                        JSONObject object1 = object.optJSONObject("content");
                        if (object1 != null){
                            String downloadUrl = object1.optString("upgrade_link");
                            if (!TextUtils.isEmpty(downloadUrl)){
                                showUpdateFragment(activity,downloadUrl);
                            }
                        }
                    }
                    // Reached for ret 1, ret 0 and any other value. On success retObj already
                    // holds uid, token, is_reg and wechat_bind.
                    retObj.put("ret",ret);
                    retObj.put("msg",msg);
                    callback.onFinished(ret,retObj);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                    // Parse errors, and any exception thrown from the callback above, are reported
                    // as ret 0 with a fixed message.
                    callback.onFinished(0, MyCommon.jsonMsg("json data is invalid"));
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("ret",0);
                    object.put("msg",data);
                    callback.onFinished(0,object);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls bindRealName with "1", the login token and two empty strings. ret 1 only logs
     * verified; ret 0 opens the verification UI; other values and failures are only logged.
     */
    private void checkRealName(Activity activity,String token){
        MyRequestManager.getInstance().bindRealName(activity,"1",token,"","", new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                LogUtil.d(TAG+"checkRealName Success");
                try {
                    String s = String.valueOf(data);
                    if (TextUtils.isEmpty(s)){
                        LogUtil.d(TAG+"checkRealName Success data 返回为空");
                        return;
                    }
                    JSONObject retObj = new JSONObject(s);
                    int ret = retObj.optInt("ret",0);
                    retObj.optString("msg");
                    if (ret == 1){
                        LogUtil.d(TAG+"已实名认证");
                    } else if (ret == 0){
                        LogUtil.d(TAG+"未实名认证");
                        // The callback given to showVerification does nothing, so the verification
                        // result never reaches the login caller.
                        WZSdkManager.getInstance().showVerification(activity, token, new WSDKCallback() {
                            @Override
                            public void onFinished(int code, JSONObject data) {

                            }
                        });
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                LogUtil.d(TAG+"checkRealName onFailure msg:"+data);
            }
        });
    }


    /**
     * 获取Data中的pushId绑定用户
     */
    private void bindPushId(Activity activity,LoginInfo loginInfo){
        // Gets the push id from the platform, then binds it to the logged-in user with
        // BIND_PUSH_ID. Outcomes are only logged.
        WZSDK_Platform.getInstance().getPushId(new WSDKCallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                try {
                    // A missing pushId becomes an empty string and is still sent to bindUser.
                    String pushId = data.optString("pushId");
                    MyRequestManager.getInstance().bindUser(activity, loginInfo, pushId, SDKParams.BindType.BIND_PUSH_ID, "", new OkHttpInterface.CallBack() {
                        @Override
                        public void onSuccess(int code, Call call, Response response, Object data) {
                            LogUtil.d(TAG+"绑定pushId完毕 data:"+data);
                        }

                        @Override
                        public void onFailure(int code, Call call, String data) {
                            LogUtil.d(TAG+"绑定pushId失败 msg:"+data);
                        }
                    });
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断有绑定的邀请码，绑定邀请码
     */
    private void bindInvite(Context context){
        // Binds only when the data map flag auto_invite_bind is "1" and MobTech returns a
        // non-empty invitation id. A null map skips the binding silently.
        HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
        try {
            LogUtil.d("start bind Invite");
            if (dataMap != null){
                Object auto_invite_bind = dataMap.get("auto_invite_bind");
                if (auto_invite_bind != null && auto_invite_bind.toString().equals("1")){
                    // A fresh LoginInfo carries just the token read from preferences, not the
                    // caller's LoginInfo.
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setToken(SpUtil.getInstance().getSpData(context,"login_token", "login_token"));
                    String invitationId = MobTechSdkManager.getInstance().getInvitationId();
                    LogUtil.d("start bind Invite :"+invitationId);
                    if (!TextUtils.isEmpty(invitationId)){
                        BindUtils.bindInvite(FlowSDKApplication.getMyApplicationContext(),loginInfo,invitationId);
                    }
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Shows the upgrade dialog for the given link. The fragment is added with an empty tag and no
     * view container.
     */
    private void showUpdateFragment(Activity activity,String contentUrl){
        try {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.disableBackPress(false);
            Bundle bundle = new Bundle();
            bundle.putString("url",contentUrl);
            fragment.setBundleInfo(bundle);
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment,"");
            transaction.commit();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * The type strings that login switches on. After any normalization, the same value is what
     * requestLogin reports in the login event.
     */
    public class LoginType {
        public static final String WX_LOGIN = "w";
        public static final String OPPO_LOGIN = "oppo";
        public static final String VIVO_LOGIN = "vivo";
        public static final String DEVICE_LOGIN = "device";
        public static final String TOKEN_LOGIN = "token";
    }
}
