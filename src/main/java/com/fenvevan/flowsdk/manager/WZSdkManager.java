/*
 * Acts as the single entry point of a host SDK. A host app calls init with its first Activity,
 * then calls login, data, push, sharing, lifecycle and ad methods; most of these forward to a
 * helper singleton and report back through a WSDKCallback. init shows a protocol dialog until its
 * flag is stored, then asks PermissionManager for permissions. On success it starts the remote
 * config chain checkAlive then getAliveConfig, initialises the analytics, crash and ad helpers,
 * and answers with the app identifiers. State is shared through static fields and
 * SharedPreferences: is_init gates writeData and loadData, and the stored login token feeds login,
 * binding and segment refreshes. Nearly every method catches Throwable and only prints the stack
 * trace, so a failure ends the call without reaching its callback.
 */
package com.fenvevan.flowsdk.manager;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.ibingniao.bnnative.BnFmdsz;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.fenvevan.flowsdk.FlowSDKApplication;
import com.fenvevan.flowsdk.analytics.AnalyticsUtils;
import com.fenvevan.flowsdk.analytics.mode.HsSafeAnalytics;
import com.fenvevan.flowsdk.analytics.mode.MyAnalytics;
import com.fenvevan.flowsdk.analytics.mode.TTAnalytics;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.PushCallback;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.api.WZSDKStatus;
import com.fenvevan.flowsdk.commom.AssetsUtil;
import com.fenvevan.flowsdk.commom.BindUtils;
import com.fenvevan.flowsdk.commom.BuglyUtil;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.ImageUtil;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MiitUtilsV1022;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.commom.captcha.InputCaptchaUtil;
import com.fenvevan.flowsdk.entity.LockEntity;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.login.LoginManager;
import com.fenvevan.flowsdk.login.mode.WeChatMode;
import com.fenvevan.flowsdk.manager.ad.AdUtils;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.network.OkHttpClientInstance;
import com.fenvevan.flowsdk.params.SDKParams;
import com.fenvevan.flowsdk.push.MobPushSdkModule;
import com.fenvevan.flowsdk.push.MobTechSdkManager;
import com.fenvevan.flowsdk.ui.fragment.SplashDialogFragment;
import com.fenvevan.flowsdk.ui.fragment.StartProtocolFragment;
import com.fenvevan.flowsdk.ui.fragment.UserProtocolDialogFragment;
import com.fenvevan.flowsdk.ui.fragment.VerificationNameFragment;
import com.fenvevan.flowsdk.view.activity.PushWebViewActivity;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WZSdkManager implements WZSDKStatus, WZSDKStatus.AdAction {
    /**
     * Prefix added to every log message this class writes.
     */
    private String TAG = "[WZSdkManager]";

    /**
     * Holds the Activity passed to init once init has found it non-null, and null until then.
     * getInitContext and the SharedPreferences writes in setData, loginEvent and customUpLoadEvent
     * receive null if they are called earlier.
     */
    private Context mContext = null;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking. Every caller shares this one object and its fields.
     */
    private static final WZSdkManager instance = new WZSdkManager();
    public static WZSdkManager getInstance() {
        return instance;
    }

    /**
     * Set while ImageUtil is producing a share image. getShareImages turns away new requests until
     * makeImage reports back and clears it.
     */
    private boolean isMakeImage = false;

    /**
     * Becomes true only near the end of a successful permission path in onRequestRunPermission.
     * Before that, writeData and loadData do nothing. The heartbeat upload runs only while it is
     * still false.
     */
    public static boolean is_init = false;

    /**
     * Copied from FlowSDKApplication at the start of every init call, before the null check.
     */
    public static String startTime = "";

    public static boolean isOpen = false;

    /**
     * Static, so the value given to setIsShowCharge is what isCharge returns on the shared
     * instance.
     */
    private static boolean isShowCharge = false;

    /**
     * Starts at 100 and changes only through setShowBannerCount.
     */
    private static long showBannerCount = 100;

    private static long showNativeCount = 100;

    /**
     * Push switch from the remote config, kept as a string. It is "1" until getAliveConfig applies
     * a reply, then "0" or "1" as chosen there.
     */
    private static String dpush_status = "1";

    private static int checkDur = 86400;

    /**
     * Callback given to setPushCallback. onNewIntent forwards notification data to it, and does
     * nothing with notification intents while it is null.
     */
    private WSDKCallback pushCallback;


    /**
     * Bound to the main looper, so the repeated getSegInfo refresh runs on the UI thread whatever
     * thread started it.
     */
    private static Handler wSdkManagerHandler = new Handler(Looper.getMainLooper());


    /**
     * Returns the Activity stored by init, or null before init has passed its null check.
     */
    public Context getInitContext() {
        return mContext;
    }

    /**
     * A null activity answers code 0 at once. A non-empty appv is saved before anything else.
     * Until the start protocol flag is stored, the protocol fragment is shown, and the permission
     * step runs from its callback whatever code the fragment reports. Once the flag is set, the
     * permission step runs directly.
     */
    @Override
    public void init(final Activity activity, String appv, final WSDKCallback callback) {
        startTime = FlowSDKApplication.getStartTime();
        if(activity == null) {
            callback.onFinished(0, MyCommon.jsonMsg("activity 为空"));
            return;
        }
        if(!TextUtils.isEmpty(appv)) {
            SpUtil.getInstance().saveSp(activity, "appv", "appv", appv);
        }
        try {
            // Stored first because the protocol flag lookup on the next line, and the activation
            // lookups later in the start sequence, read through mContext.
            mContext = activity;
            if(!SpUtil.getInstance().getBoolean(mContext, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW)) {
                StartProtocolFragment fragment = new StartProtocolFragment();
                fragment.setViewType("start_protocol");
                fragment.disableBackPress(false);
                fragment.setCallBack(new WSDKCallback() {
                    @Override
                    public void onFinished(int code, JSONObject json) {
                        onRequestRunPermission(activity, callback);
                    }
                });
                // Returning here leaves the rest of the start to the fragment callback, so this
                // path does not also start the permission step directly.
                fragment.show(activity.getFragmentManager(), "start_protocol");
                return;
            }
            onRequestRunPermission(activity, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the alive version for appv. Only a reply that parses, has ret other than
     * 0 and has a content object is used. Its version, if non-empty, is saved under VERSION, and
     * its version_url, if non-empty, is passed to getAliveConfig. Every other reply, and any
     * failure, is only logged.
     */
    private void checkAlive(final Activity activity, String appv){
         MyRequestManager.getInstance().checkAliveVersion(activity, appv, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object json) {
                // A null body becomes the string "null" here. That passes the empty check and then
                // fails JSON parsing inside the try below.
                String result = String.valueOf(json);
                LogUtil.d(TAG + "checkAlive:" + json);
                if(TextUtils.isEmpty(result)) {
                    LogUtil.d(TAG + "checkAlive onSuccess but data is Empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Here only ret 0 ends the chain; any other value, not only 1, continues.
                    // getSegInfo instead requires exactly 1.
                    if(ret == 0) {
                        LogUtil.d(TAG + "checkAlive onSuccess but ret is 0 msg:" + msg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if(content == null) {
                        LogUtil.d(TAG + "checkAlive onSuccess but content is null msg:" + msg);
                        return;
                    }
                    String version = content.optString("version");//版本号
                    String versionUrl = content.optString("version_url");//版本信息URL
                    if(!TextUtils.isEmpty(version)) {
                        SpUtil.getInstance().saveSp(activity, "VERSION", "VERSION", version);
                    }
                    if(TextUtils.isEmpty(versionUrl)) {
                        LogUtil.d(TAG + "checkAlive onSuccess but versionUrl is empty msg:" + msg);
                        return;
                    }
                    getAliveConfig(activity, versionUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String errorMsg) {
                LogUtil.d(TAG + "checkAlive on Fail msg:" + errorMsg);
            }
        });
     }

    /**
     * Downloads the alive config from the URL checkAlive found. Nothing is applied unless the
     * reply parses and holds a lock object. Then the push image download starts, the push switch
     * is set in memory and under dpush_status, and the lock fields are copied into the shared
     * LockEntity. Missing numeric lock fields become 0 through optInt, and missing strings become
     * empty through optString.
     */
    private void getAliveConfig(final Activity activity, String url) {
        MyRequestManager.getInstance().getAliveConfig(activity, url, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                LogUtil.d(TAG + "getAliveConfig:" + data);
                if(data == null) {
                    LogUtil.d(TAG + "getAliveConfig success data is null");
                    return;
                }
                String result = String.valueOf(data);
                if(TextUtils.isEmpty(result)) {
                    LogUtil.d(TAG + "getAliveConfig success data is empty");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject lockJson = json.optJSONObject("lock");
                    if(lockJson == null) {
                        LogUtil.d(TAG + "getAliveConfig success lock format lockJson is null");
                        return;
                    }
                    String push_url = json.optString("dpush_imgurl");
                    // Started before the lock fields are copied and finished later on its own
                    // callback, so pushImg may still be null after this method returns.
                    downloadPushImg(push_url);
                    dpush_status = json.optString("dpush_status");
                    // Only an explicit "0" turns push off. Any other value, including a missing
                    // one, stores "1", and getDpush_status answers what is stored.
                    if(!TextUtils.isEmpty(dpush_status) && dpush_status.equals("0")) {
                        SpUtil.getInstance().saveSp(activity,  "dpush_status", "dpush_status", "0");
                    } else {
                        dpush_status = "1";
                        SpUtil.getInstance().saveSp(activity,  "dpush_status", "dpush_status", "1");
                    }
                    // LockEntity is updated in place. Fields absent from this reply overwrite
                    // earlier values with 0 or an empty string.
                    LockEntity lockEntity = LockEntity.getInstance();
                    int status = lockJson.optInt("status");
                    lockEntity.setStatus(status);
                    String img_url = lockJson.optString("lock_imgurl");
                    String lock_adId = lockJson.optString("lock_adid");
                    lockEntity.setLockImgUrl(img_url);
                    lockEntity.setLockAdid(lock_adId);
                    int slidead_chance = lockJson.optInt("slidead_chance");
                    String slidead_adid = lockJson.optString("slidead_adid");
                    lockEntity.setSlideadChance(slidead_chance);
                    lockEntity.setSlideadAdid(slidead_adid);
                    String periods = lockJson.optString("periods");
                    lockEntity.setPeriods(periods);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String errorMsg) {
                LogUtil.d(TAG + "getAliveConfig fail msg:" + errorMsg);
            }
        });
    }

    /**
     * Fetches the image only for a non-empty URL. A failed download or a null result leaves any
     * earlier pushImg in place.
     */
    private void downloadPushImg(String push_url) {
        if(!TextUtils.isEmpty(push_url)) {
            OkHttpClientInstance.getInstance().getImge(push_url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestCode, Call call, Response response, Object data) {
                    if(data == null) {
                        return;
                    }
                    pushImg = (Bitmap) data;
                }

                @Override
                public void onFailure(int requestCode, Call call, String errorMsg) {
                    LogUtil.d(TAG + "dpush_imgurl download fail msg:" + errorMsg);
                }
            });
        }
    }

    /**
     * Last push image downloaded and shared statically. It stays null until the first successful
     * download.
     */
    private static Bitmap pushImg = null;
    public static Bitmap getPushImg() {
        return pushImg;
    }

    public static long getShowBannerCount() {
        return showBannerCount;
    }

    public static void setShowBannerCount(long showBannerCount) {
        WZSdkManager.showBannerCount = showBannerCount;
    }

    /**
     * True after onStop saw the app outside the foreground, and stays true until onResume sees it
     * back.
     */
    public boolean isBackground() {
        return isBackground;
    }

    private boolean isBackground = false;

    public static String getDpush_status() {
        return dpush_status;
    }

    public static final int SPLASH_RQ_CODE = 110001;
    /**
     * Requests permissions by passing a null list to PermissionManager. Only on code 1 does it run
     * the start sequence: remote config check, Bugly, assets, analytics, MiitUtilsV1022,
     * DeviceInfo.startLoadAdid and ad init. Most of these steps have their own try, so one failing
     * library does not stop the rest. It then records activation, sends pending permission events,
     * sets is_init, restores the WeChat api and answers code 1. Any other permission code answers
     * 0.
     */
    private void onRequestRunPermission(final Activity activity, final WSDKCallback callback) {
        try {
            this.onRequestRunPermission(activity, null, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    if(code == 1) {
                        try {
                            checkAlive(activity, MyCommon.getAppv(activity));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            try {
                                BuglyUtil.getInstance().init(activity);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // AssetsUtil.init has no try of its own. If it throws, the outer catch
                            // ends the sequence and the callback is never called.
                            AssetsUtil.getInstance().init(activity);
                            try {
                                AnalyticsUtils.getInstance().init(activity);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                MiitUtilsV1022.getInstance().init(activity);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                DeviceInfo.getInstance().startLoadAdid(activity);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                TTAdUtils.getInstance().adInit(activity);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                // On the first successful start is_init is still false. A later
                                // init call in the same process therefore does not upload another
                                // heartbeat.
                                if(!is_init) {
                                    MyAnalytics.getInstance().uploadHeartbeat(true);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            //---------------上传激活---------------------
                            String activationTime = SpUtil.getInstance().getSpData(mContext, "activation", "activation");
                            if(TextUtils.isEmpty(activationTime)) {
                                MobTechSdkManager.getInstance().submitMobPushPolicyGrantResult(true);
                                String actiTime = "" + (System.currentTimeMillis() / 1000);
                                SpUtil.getInstance().saveSp(mContext, "activation", "activation", actiTime);
                                AnalyticsUtils.getInstance().startEvent(1);
                                // A privacy event with tab_a "1" is sent only on this first start,
                                // and only if the protocol flag is stored.
                                boolean isShowStartProtocol = SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW);
                                if(isShowStartProtocol) {
                                    try {
                                        JSONObject event = new JSONObject();
                                        event.put("tab_a", "1");
                                        MyAnalytics.getInstance().customEvent("privacy", event.toString());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                AnalyticsUtils.getInstance().startEvent(2);
                            }
                            boolean isStorageEvent = SpUtil.getInstance().getBoolean(activity, "permission_info", "isEventStorage");
                            boolean isDeviceEvent = SpUtil.getInstance().getBoolean(activity, "permission_info", "isEventDevice");
                            String systemStorageJson = SpUtil.getInstance().getSpData(activity, "permission_info", "storagePermissionJson");
                            String systemDeviceJson = SpUtil.getInstance().getSpData(activity, "permission_info", "devicePermissionJson");
                            // A length above 2 skips empty JSON such as "{}" or "[]". The sent
                            // flag is saved before the event goes out, so each permission JSON is
                            // reported at most once, even across restarts. A send that throws is
                            // not retried.
                            if(!TextUtils.isEmpty(systemStorageJson) && systemStorageJson.length() > 2
                                    && !isStorageEvent) {
                                SpUtil.getInstance().saveSp(activity, "permission_info", "isEventStorage",  true);
                                MyAnalytics.getInstance().customEvent("permission", systemStorageJson);
                            }
                            if(!TextUtils.isEmpty(systemDeviceJson) && systemDeviceJson.length() > 2
                                    && !isDeviceEvent) {
                                SpUtil.getInstance().saveSp(activity, "permission_info", "isEventDevice",  true);
                                MyAnalytics.getInstance().customEvent("permission", systemDeviceJson);
                            }
                            // Set before the WeChat setup and the reply, so writeData and loadData
                            // already work even if building the reply below throws.
                            is_init = true;
                            String wxAppId = SpUtil.getInstance().getSpData(activity, "wxAppId", "wxAppId");
                            if(!TextUtils.isEmpty(wxAppId)) {
                                WeChatMode.getInstance().setWeChatApi(activity, wxAppId);
                            }
                            // The reply carries ret 1, appv, appid, key, and the os object from
                            // SDKManager.getInitJson.
                            JSONObject osJosn = SDKManager.getInstance().getInitJson(activity);
                            JSONObject dentity = new JSONObject();
                            dentity.put("ret", 1);
                            dentity.put("appv", MyCommon.getAppv(activity));
                            dentity.put("appid", MyCommon.getAppID(activity));
                            dentity.put("key", MyCommon.getAppKey(activity));
                            dentity.put("os", osJosn);
                            callback.onFinished(1, dentity);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    } else {
                        callback.onFinished(0,  MyCommon.jsonMsg("申请权限失败"));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setIsShowCharge(boolean isShowCharge) {
        WZSdkManager.isShowCharge = isShowCharge;
    }

    public boolean isCharge() {
        return isShowCharge;
    }

    /**
     * Shows the splash fragment with the channel setting SPLASH_CODE_ID as codeId. The fragment's
     * code and JSON pass to the caller unchanged.
     */
    public void sdkSplashAd(final Activity activity, final WSDKCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("codeId", MyCommon.getChannelXml(activity, "SPLASH_CODE_ID"));
        SplashDialogFragment fragment = new SplashDialogFragment();
        fragment.setBundleInfo(bundle);
        fragment.setViewType("show_splash");
        fragment.disableBackPress(false);
        fragment.setCallBack(new WSDKCallback() {
            @Override
            public void onFinished(int code, JSONObject json) {
                callback.onFinished(code, json);
            }
        });
        fragment.show(activity.getFragmentManager(), "show_splash");
    }

    /**
     * 授权登录
     * @param loginType wx 开头带 appId 获取微信授权登录，w 开头获取微信授权登录
     */
    @Override
    public void login(Activity activity, String loginType, WSDKCallback callback) {
        try {
            LogUtil.d("loginType:" + loginType);
            // The wx check must come first, because every wx type also starts with w. A type
            // starting with neither does nothing and never calls the callback. A null type throws
            // into the catch.
            if(loginType.startsWith("wx")) {
                WeChatMode.getInstance().login(activity, loginType, callback);
            } else if(loginType.startsWith("w")){
                WeChatMode.getInstance().login(activity, callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects an empty type with code 0 and a msg. Otherwise the type goes to LoginManager as the
     * login type. The stored login token is attached, and token login switched on, only when the
     * type is exactly "token" and a token has been saved, for example by setData. With type
     * "token" but no saved token, LoginManager gets the type alone.
     */
    @Override
    public void login2(Activity activity, String appId, WSDKCallback callback) {
        try {
            if(TextUtils.isEmpty(appId)) {
                LogUtil.d(TAG + "appIdOrType:is empty");
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("ret", 0);
                    dataJson.put("msg", "type 为空");
                    callback.onFinished(0, dataJson);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            LogUtil.d(TAG + "appIdOrType:" + appId);
            String token = SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setLoginType(appId);
            if(!TextUtils.isEmpty(token) && appId.equals("token")) {
                loginInfo.setToken(token);
                loginInfo.setTokenLogin(true);
            }
            LoginManager.getInstance().login(activity, loginInfo, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Before is_init is true the call is only logged, and the data is dropped rather than queued.
     */
    @Override
    public void writeData(Activity activity, String key, String data) {
        if(!is_init) {
            LogUtil.d(TAG + "请先初始化");
            return;
        }
        LogUtil.d(TAG + "writeData");
        try {
            SDKDataUtil.getInstance().saveData(key, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string before init and whenever SDKDataUtil throws, so a caller cannot tell
     * a missing key from a failure.
     */
    @Override
    public String loadData(Activity activity, String key) {
        if(!is_init) {
            LogUtil.d(TAG + "请先初始化");
            return "";
        }
        LogUtil.d(TAG + "loadData");
        try {
            return SDKDataUtil.getInstance().getData(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Encodes data with BnFmdsz using the current time in milliseconds, written as decimal text,
     * as the key; a time of 12345 gives the key "12345". Two calls with the same data can
     * therefore give different output. Any exception gives an empty string.
     */
    @Override
    public String getEnCode(Context context, String data) {
        try {
            LogUtil.d(TAG + "getEnCode start");
            BnFmdsz bnFmdsz = new BnFmdsz();
            long timeNow = System.currentTimeMillis();
            String key = "" + timeNow;
            return bnFmdsz.textEncode(context, data, key);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "getEnCode err msg:"  +e.getMessage());
            return "";
        }
    }

    /**
     * Drops the first two characters of data. The rest goes through BnFmdsz.textDecode, then
     * Base64 with NO_WRAP, and becomes a String in the platform default charset. Empty input
     * returns an empty string. A one-character input makes substring throw; that is caught and
     * gives an empty result.
     */
    @Override
    public String deCode(Context context, String data) {
        try {
            LogUtil.d(TAG + "deCode start");
            String content = "";
            try {
                if(TextUtils.isEmpty(data)) {
                    LogUtil.d(TAG + "传进来解密的内容为空");
                    return "";
                }
                BnFmdsz bnFmdsz = new BnFmdsz();
                // 去掉前两位后再解密
                String encrypted = data.substring(2, data.length());
                content = bnFmdsz.textDecode(context, encrypted);
                content = new String(Base64.decode(content, Base64.NO_WRAP));
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.d(TAG + "deCode err msg:"  +e.getMessage());
            }
            return content;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the content as a MobPush notification.
     */
    @Override
    public void showNotificationBar(Activity activity, String content) {
        try {
            MobPushSdkModule.getInstance().sendMobNotification(content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a JSON string. A token key is saved as login_token and a uid key as login_uid, each
     * in its own try, both under the Context stored by init. The parsed map then goes to
     * SDKManager.setDataMap when non-empty. If the current data map holds auto_invite_bind with
     * any value other than "0", the stored invitation is bound for the stored token. That bind
     * repeats on every setData call while the value stays in the map.
     */
    @Override
    public void setData(String data) {
        try {
            if(TextUtils.isEmpty(data)) {
                LogUtil.d(TAG + "setData data is null");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.has("token")) {
                    String token = jsonObject.optString("token");
                    SpUtil.getInstance().saveSp(getInstance().getInitContext(), "login_token", "login_token", token);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.has("uid")) {
                    String uid = jsonObject.optString("uid");
                    SpUtil.getInstance().saveSp(getInstance().getInitContext(), "login_uid", "login_uid", uid);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Only a non-empty map is merged into the SDK data map. The bind check below then
            // reads whatever map is current.
            HashMap<String, Object> setDataMap = MyCommon.jsonLoop(data);
            if(!setDataMap.isEmpty()) {
                SDKManager.getInstance().setDataMap(setDataMap);
            }
            HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();
            if(dataMap != null) {
                // A missing key skips binding, and so does the exact string "0".
                Object obj = dataMap.get("auto_invite_bind");
                if(obj != null) {
                    String auto_invite_bind = obj.toString();
                    if(auto_invite_bind.equals("0")) {
                        return;
                    }
                    String invitation = SpUtil.getInstance().getSpData(mContext, "invitation", "invitation");
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setToken(SpUtil.getInstance().getSpData(mContext, "login_token", "login_token"));
                    BindUtils.bindInvite(FlowSDKApplication.getMyApplicationContext(), loginInfo, invitation);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls back only when TTAnalytics reports it is initialised; otherwise the callback is never
     * invoked.
     */
    public void getBdDid(WSDKCallback callback) {
        if(TTAnalytics.isIsInit()) {
            HsSafeAnalytics.getInstance().getBdDid(callback);
        }
    }

    /**
     * Returns an empty string when the MobTech manager throws.
     */
    @Override
    public String getInvitation() {
        try {
            return MobTechSdkManager.getInstance().getInvitationId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void shareWeChat(String path, WSDKCallback callback) {
        try {
            WeChatMode.getInstance().shareImg(path, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A cashout event also sends the stored login token to HsSafeAnalytics as an UPLOAD_EVENT. The
     * general analytics call sits outside both tries. Every event therefore still reaches
     * AnalyticsUtils.customEvent, including a null name whose equals call throws.
     */
    @Override
    public void customUpLoadEvent(String eventName, String eventJsonData) {
        try {
            if(eventName.equals("cashout")) {
                try {
                    JSONObject uploadJson = new JSONObject();
                    uploadJson.put("token", SpUtil.getInstance().getSpData(mContext, "login_token", "login_token"));
                    HsSafeAnalytics.getInstance().onHsSafeToDoSomething(mContext, "UPLOAD_EVENT", "cashout", uploadJson.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AnalyticsUtils.getInstance().customEvent(eventName, eventJsonData);
    }

    /**
     * A request made while another is still being generated returns at once and never calls its
     * own callback. The flag clears only when makeImage reports back, just before the result is
     * passed on.
     */
    @Override
    public void getShareImages(Context context, String inviationCode, final WSDKCallback callback) {
        try {
            if(isMakeImage) {
                LogUtil.d(TAG + "正在生成图片中 不要重复生成");
                return;
            }
            isMakeImage = true;
            ImageUtil.getInstance().makeImage(context, inviationCode, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    isMakeImage = false;
                    callback.onFinished(code, json);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the protocol dialog with an empty type; showUser shows the same dialog with the
     * agreement type.
     */
    @Override
    public void showPrivate(Activity activity) {
        try {
            UserProtocolDialogFragment fragment = new UserProtocolDialogFragment();
            fragment.setType("");
            fragment.show(activity.getFragmentManager(), "user_protocol");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUser(Activity activity) {
        try {
            UserProtocolDialogFragment fragment = new UserProtocolDialogFragment();
            fragment.setType("agreement");
            fragment.show(activity.getFragmentManager(), "user_protocol");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callback for onNewIntent and registers a MobTech listener that captures this
     * call's callback. Only the opened-notification event is handled; the other listener methods
     * are empty.
     */
    @Override
    public void setPushCallback(WSDKCallback callback) {
        this.pushCallback = callback;
        MobTechSdkManager.getInstance().registerPushListener(new PushCallback() {
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage msg) {
                /*
                    localNotification  本地推送
                    url  纯链接，打开网页
                    data  后台推送
                    mobpush_link_k  后台 scheme 推送
                 */
                try {
                    JSONObject json = new JSONObject();
                    LogUtil.d(TAG + "onNotifyMessageOpenedReceive map:" + msg.toString());
                    HashMap<String, String> extrMap = msg.getExtrasMap();
                    if(extrMap != null) {
                        LogUtil.d(TAG + "onNotifyMessageOpenedReceive msgId:" +msg.getMessageId() +
                                ",content:" + msg.getContent() + ",extrMap:" + extrMap.toString());
                        // Extras are checked in a fixed order, and only the first non-empty one
                        // acts: localNotification, then url, then data, then mobpush_link_k. A
                        // message with both url and data opens the web page and reports nothing to
                        // the callback.
                        String localNotification = extrMap.get("localNotification");
                        String url = extrMap.get("url");
                        String pushData = extrMap.get("data");
                        String mobPushLink = extrMap.get("mobpush_link_k");
                        if(!TextUtils.isEmpty(localNotification)) {
                            LogUtil.d(TAG + "onNotifyMessageOpenedReceive 这是一条本地推送");
                            String data = extrMap.get("data");
                            // A local notification reports ret LOCAL with code 1, and adds the
                            // data extra only when it is present.
                            json.put("ret", SDKParams.PushType.LOCAL);
                            if(!TextUtils.isEmpty(data)) {
                                json.put("data", data);
                            }
                            callback.onFinished(1, json);
                        } else if(!TextUtils.isEmpty(url)){
                            LogUtil.d(TAG + "onNotifyMessageOpenedReceive 这是一条后台链接推送");
                            if(!TextUtils.isEmpty(url)) {
                                // The context here need not be an Activity, so the web view
                                // Activity is started with FLAG_ACTIVITY_NEW_TASK. This branch
                                // calls no callback.
                                Intent intent = new Intent(context, PushWebViewActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        } else if(!TextUtils.isEmpty(pushData)) {
                            LogUtil.d(TAG + "onNotifyMessageOpenedReceive 这是一条后台推送 pushData:" + pushData);
                            json.put("data", pushData);
                            json.put("ret", SDKParams.PushType.SERVER);
                            callback.onFinished(1, json);
                        } else if(!TextUtils.isEmpty(mobPushLink)) {
                            LogUtil.d(TAG + "onNotifyMessageOpenedReceive 这是一条后台scheme mobPushLink:" + mobPushLink);
                            // Scheme and schemeData are nested in a data object. A missing
                            // schemeData is null, and JSONObject.put with null leaves the key out.
                            JSONObject schemeData = new JSONObject();
                            schemeData.put("scheme", mobPushLink);
                            schemeData.put("schemeData", extrMap.get("schemeData"));
                            json.put("data", schemeData);
                            json.put("ret", SDKParams.PushType.SCHEME);
                            callback.onFinished(1, json);
                        } else {
                            LogUtil.d(TAG + "onNotifyMessageOpenedReceive 这是一条后台推送并且没有任何 data 单纯打开 app");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage msg) {

            }

            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage msg) {

            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {

            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {

            }
        });
    }

    /**
     * Returns the MobTech registration id with no catch, so an exception reaches the caller.
     */
    @Override
    public String getPushUid() {
        return MobTechSdkManager.getInstance().getRegisterId();
    }

    /**
     * Sets the Bugly user id and reports the login to analytics. Unlike the three-argument
     * overload, it sends nothing to HsSafeAnalytics and starts no segment refresh.
     */
    @Override
    public void loginEvent(String loginType, String uid) {
        try {
            BuglyUtil.getInstance().setUid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AnalyticsUtils.getInstance().login(loginType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as the two-argument loginEvent, but reports a sign-up.
     */
    @Override
    public void registerEvent(String registerType, String uid) {
        try {
            BuglyUtil.getInstance().setUid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AnalyticsUtils.getInstance().signUp(registerType, uid);
        } catch (Throwable e) {
        e.printStackTrace();
        }

    }

    /**
     * Besides the Bugly uid and analytics, reads the stored token and starts the segment refresh
     * with it. It then sends the token to HsSafeAnalytics as a register event when isAutoReg is
     * true, or as a login event otherwise. Each call starts another refresh chain through
     * getSegInfo.
     */
    @Override
    public void loginEvent(boolean isAutoReg, String loginType, String uid) {
        try {
            BuglyUtil.getInstance().setUid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AnalyticsUtils.getInstance().loginEvent(isAutoReg, loginType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            JSONObject uploadJson = new JSONObject();
            String token = SpUtil.getInstance().getSpData(getInstance().getInitContext(), "login_token", "login_token");
            uploadJson.put("token", token);
            getSegInfo(token);
            if(isAutoReg) {
                HsSafeAnalytics.getInstance().onHsSafeToDoSomething(getInstance().getInitContext(), "UPLOAD_EVENT", "register", uploadJson.toString());
            } else {
                HsSafeAnalytics.getInstance().onHsSafeToDoSomething(getInstance().getInitContext(), "UPLOAD_EVENT", "login", uploadJson.toString());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches segment info for the token. A reply with ret 1 and content has a non-empty version
     * saved as seg_version. If TTAdUtils.sInit is set, its info object goes to GMMediationAdSdk as
     * custom fields, with the SDKDataUtil channel as sub channel. An empty token returns from
     * inside the try, skipping both the request and the reposting, which ends the chain. Any other
     * token reposts the method after 2 * 60 * 1000 = 120000 ms, whatever the reply.
     */
    private void getSegInfo(final String token) {
        try {
            if(TextUtils.isEmpty(token)){
                LogUtil.d(TAG + " getSegInfo token is empty");
                return;
            }
            MyRequestManager.getInstance().getSegInfo(mContext, token, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestCode, Call call, Response response, Object json) {
                    String result = String.valueOf(json);
                    if(TextUtils.isEmpty(result)) {
                        LogUtil.d(TAG + "getSegInfo data is Empty,code:" + requestCode + ",call:" + call.toString());
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        LogUtil.d(TAG + "getSegInfo dataJson :" + jsonObject);
                        if(ret != 1) {
                            return;
                        }
                        JSONObject content = jsonObject.optJSONObject("content");
                        if(content == null) {
                            return;
                        }
                        String version = content.optString("version");
                        if(!TextUtils.isEmpty(version)) {
                            SpUtil.getInstance().saveSp(mContext, "seg_version", "seg_version", version);
                        }
                        JSONObject infoJson = content.optJSONObject("info");
                        LogUtil.d(TAG + "getSegInfo info:" + infoJson);
                        // A reply without an info object, whether the key is missing or holds
                        // another type, changes nothing beyond seg_version.
                        if(!content.has("info") && infoJson == null) {
                            return;
                        }
                        if(infoJson != null) {
                            if (TTAdUtils.sInit) {
                                try {
                                    HashMap configUserInfoMap = MyCommon.jsonToMap(infoJson.toString());
                                    String channel = SDKDataUtil.getInstance().getChannel(mContext);
                                    LogUtil.d(TAG + "start refresh GMConfigUserInfoForSegment map:" + configUserInfoMap
                                            + ",channel:" + channel);
                                    GMConfigUserInfoForSegment segment = new GMConfigUserInfoForSegment();
                                    segment.setSubChannel(channel);
                                    segment.setCustomInfos(configUserInfoMap);
                                    GMMediationAdSdk.setUserInfoForSegment(segment);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int requestCode, Call call, String errorMsg) {
                    LogUtil.d(TAG + "getSegInfo fail msg:" + errorMsg + ",code:" + requestCode);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 每两分钟重新拉取一次
        if(wSdkManagerHandler != null) {
            wSdkManagerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSegInfo(token);
                }
            }, 2 * 60 * 1000);
        }
    }

    /**
     * Passes the callback to the MobTech registration id lookup; if that throws, the callback is
     * never called.
     */
    @Override
    public void getPushId(WSDKCallback callback) {
        try {
            MobTechSdkManager.getInstance().getRegistartionId(callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies data as plain text, and the listener then reports the result. Code 1 is sent when the
     * clip's first item has text, and code 0 with a msg when that text is empty. A clip with no
     * items calls nothing.
     */
    @Override
    public void clipboard(Activity activity, String data, final WSDKCallback callback) {
        final ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        // The listener is added before the text is set, so it sees this change. It removes itself
        // on that change, so later clipboard changes do not call earlier callbacks.
        cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                cm.removePrimaryClipChangedListener(this);
                if (cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                    CharSequence addedText = cm.getPrimaryClip().getItemAt(0).getText();
                    LogUtil.d(TAG + "复制、剪切的内容为：" + addedText);
                    JSONObject json = new JSONObject();
                    if(TextUtils.isEmpty(addedText)) {
                        try {
                            json.put("ret", 0);
                            json.put("msg", "复制内容为空");
                            callback.onFinished(0, json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            json.put("ret", 1);
                            json.put("msg", "");
                            callback.onFinished(1, json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        cm.setText(data);
    }

    /**
     * Opens data as a URI with a generic VIEW intent and lets the system pick the handler. An
     * empty string is only logged. A URI with no handler ends in the catch.
     */
    @Override
    public void fly(Activity activity, String data) {
        try {
            if(TextUtils.isEmpty(data)) {
                LogUtil.d(TAG + "fly url is null");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(data);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the plain w WeChat login, then binds using the code field of its reply and the stored
     * login token. The bind runs for any result code; a reply without code gives an empty string
     * through optString.
     */
    @Override
    public void wbind(final Activity activity, final WSDKCallback callback) {
        this.login(activity, "w", new WSDKCallback() {
            @Override
            public void onFinished(int code, JSONObject json) {
                String code2 = json.optString("code");
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setToken(SpUtil.getInstance().getSpData(activity, "login_token", "login_token"));
                loginInfo.setCode(code2);
                WeChatMode.getInstance().bindWeChat(activity, loginInfo, callback);
            }
        });
    }

    /**
     * Shows VerificationNameFragment with the token in its bundle and hands it the caller's
     * callback directly, so results come from the fragment unchanged.
     */
    @Override
    public void showVerification(Activity activity, String token, final WSDKCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        VerificationNameFragment fragment = new VerificationNameFragment();
        fragment.disableBackPress(false);
        fragment.setBundleInfo(bundle);
        fragment.setCallBack(callback);
        fragment.show(activity.getFragmentManager(), "");
    }

    /**
     * Returns the same SDKManager map that setData fills.
     */
    public HashMap<String, Object> getData() {
        return SDKManager.getInstance().getDataMap();
    }


    /**
     * Lets the MobTech manager set itself up with the host Activity.
     */
    @Override
    public void onCreate(Activity activity) {
        try {
            LogUtil.d(TAG + "onCreate");
            MobTechSdkManager.getInstance().onCreate(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Activity activity) {
        try {
            LogUtil.d(TAG + "onStart");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards resume to PermissionManager and WeChat first. If onStop had marked the app as
     * backgrounded and either foreground check now reports true, the flag is cleared and start
     * event 3 fires. If both checks still report background, the flag stays set and a later
     * onResume can fire the event. Analytics resume has its own try, so it runs even when the
     * earlier steps throw.
     */
    @Override
    public void onResume(Activity activity) {
        try {
            LogUtil.d(TAG + "onResume");
            PermissionManager.getInstance().onResume(activity);
            WeChatMode.getInstance().onResume(activity);
            if (isBackground) {
                if(DeviceInfo.isAppOnForeground(activity) || DeviceInfo.isAppOnForeground2(activity)) {
                    LogUtil.i("工具SDK , 应用回到 前台");
                    isBackground = false;
                    AnalyticsUtils.getInstance().startEvent(3);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AnalyticsUtils.getInstance().onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the restart to WeChatMode.
     */
    @Override
    public void onRestart(Activity activity) {
        try {
            LogUtil.d(TAG + "onRestart");
            WeChatMode.getInstance().onReStart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        try {
            LogUtil.d(TAG + "onPause");
            WeChatMode.getInstance().onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AnalyticsUtils.getInstance().onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the app as backgrounded when DeviceInfo.isAppOnForeground reports false for this
     * activity. onResume and isBackground read the flag.
     */
    @Override
    public void onStop(Activity activity) {
        try {
            LogUtil.d(TAG + "onStop");
            if (!DeviceInfo.isAppOnForeground(activity) || !DeviceInfo.isAppOnForeground(activity)) {
                LogUtil.d("工具SDK , 应用进入 后台");
                isBackground = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the MobPush receiver when the host Activity is destroyed.
     */
    @Override
    public void onDestroy(Activity activity) {
        try {
            LogUtil.d(TAG + "onDestroy");
            MobPushSdkModule.getInstance().removeReceiver();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An intent carrying sdk_notification is treated as a tapped SDK notification. With a push
     * callback set, non-empty sdk_notification_data is passed on with code 1, and all
     * notifications are cleared even when there was no data. Without a callback, the notification
     * extras are ignored. Every intent is then handed to MobTech through updateMobLinkNewIntent.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        try {
            LogUtil.d(TAG + "onNewIntent");
            if (!TextUtils.isEmpty(intent.getStringExtra("sdk_notification"))) {
                if(pushCallback != null) {
                    JSONObject json = new JSONObject();
                    String data = intent.getStringExtra("sdk_notification_data");
                    if(!TextUtils.isEmpty(data)) {
                        json.put("data", data);
                        pushCallback.onFinished(1, json);
                    }
                    MobTechSdkManager.getInstance().clearAllNotification();
                }
            }
            MobTechSdkManager.getInstance().updateMobLinkNewIntent(activity, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        try {
            LogUtil.d(TAG + "onWindowFocusChanged");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result goes to TTAdUtils; only results with WeChatMode.REQUEST_CODE also go to
     * WeChatMode.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            LogUtil.d(TAG + "onActivityResult");
            TTAdUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            if (requestCode == WeChatMode.REQUEST_CODE) {
                WeChatMode.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to PermissionManager. If that throws, the error is swallowed and the callback is
     * not called, so an init waiting on it never answers.
     */
    public void onRequestRunPermission(Activity activity, List<String> permission, WSDKCallback callback) {
        LogUtil.d(TAG + "onRequestRunPermission");
        try {
            PermissionManager.getInstance().onRequestRunPermission(activity,permission, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the host's permission result to PermissionManager. Unlike the other forwards it has
     * no try, so an exception reaches the caller.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permission, int[] grantResult) {
        LogUtil.d(TAG + "onRequestPermissionsResult");
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permission, grantResult);
    }

    /**
     * When the channel setting IS_SHOW_AD is "0", the caller gets an immediate success instead of
     * an ad; otherwise the splash fragment is shown.
     */
    @Override
    public void adSplash(Activity activity, WSDKCallback callback) {
        try {
            String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
            if(mIsShowAd.equals("0")) {
                returnSuccessCallback(callback);
                return;
            }
            sdkSplashAd(activity, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Success reply used wherever ads are switched off: code 1 with ret 1 and msg Success, so
     * callers carry on as if the ad had finished.
     */
    private void returnSuccessCallback(WSDKCallback callback) {
        try {
            LogUtil.d(TAG + "is show ad is 0");
            JSONObject json = new JSONObject();
            json.put("ret", 1);
            json.put("msg", "Success");
            callback.onFinished(1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads a splash ad on the UI thread; no result is reported.
     */
    @Override
    public void initSplash(final Activity activity, final String unitId, final String loadPname, WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().splashPerLoad(activity, unitId, loadPname);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks IS_SHOW_AD on the UI thread, then waits 1000 ms on a main-looper handler before
     * showing. An exception inside the delayed show is not caught by this try, because it runs
     * later.
     */
    @Override
    public void showSplash(final Activity activity, final String unitId, final String loadPname, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
                    if(mIsShowAd.equals("0")) {
                        returnSuccessCallback(callback);
                        return;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TTAdUtils.getInstance().splashShow(activity, unitId, loadPname, callback);
                        }
                    }, 1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Preloads a rewarded ad on the UI thread; no result is reported.
     */
    @Override
    public void loadRewardAd(final Activity activity, final String unitId, final String loadPname) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().rewardAdPerload(activity, unitId, loadPname);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as the options overload below, with empty options. IS_SHOW_AD "0" gives an immediate
     * success; otherwise the captcha settings from TTAdUtils decide between a captcha first and a
     * direct show. The IS_SHOW_AD check sits outside the try.
     */
    @Override
    public void showRewardAd(final Activity activity, final String unitId, final String loadPname, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
                if(mIsShowAd.equals("0")) {
                    returnSuccessCallback(callback);
                    return;
                }
                try {
                    boolean isShowCaptcha = TTAdUtils.isShowCaptcha();
                    int showCaptchaType = TTAdUtils.getShowCaptchaType();
                    long dachenTime = TTAdUtils.getAdCurrentTime();
                    if (isShowCaptcha) {
                        showInputCaptcha(showCaptchaType, dachenTime, activity, unitId, loadPname, callback, "");
                    } else {
                        TTAdUtils.getInstance().rewardAdShow(activity, unitId, loadPname, "", callback);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Captcha type 0 always asks for the captcha first. Any other type asks only while the value
     * from getAdCurrentTime is below the type; past that the ad is shown without it. After a
     * captcha the ad is shown only once it reports code 1.
     */
    private void showInputCaptcha(int showCaptchaType, long dachenTime, final Activity activity, final String unitId, final String loadPname, final WSDKCallback callback, final String options) {
        // For example, type 5 with a time value of 3 asks for the captcha, while a time of 5 or 7
        // shows the ad directly. A captcha that reports any code but 1 leaves the reward callback
        // uncalled.
        if (showCaptchaType == 0) {
            InputCaptchaUtil.getInstance().showInputCaptcha(activity, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    if(code == 1) {
                        TTAdUtils.getInstance().rewardAdShow(activity, unitId, loadPname, options, callback);
                    }
                }
            });
        } else if (dachenTime < showCaptchaType) {
            InputCaptchaUtil.getInstance().showInputCaptcha(activity, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    if(code == 1) {
                        TTAdUtils.getInstance().rewardAdShow(activity, unitId, loadPname, options, callback);
                    }
                }
            });
        } else {
            TTAdUtils.getInstance().rewardAdShow(activity, unitId, loadPname, options, callback);
        }
    }

    /**
     * Uses the same captcha and IS_SHOW_AD rules as the overload above, but passes the caller's
     * options through to rewardAdShow.
     */
    @Override
    public void showRewardAd(final Activity activity, final String unitId, final String loadPname, final String options, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
                if(mIsShowAd.equals("0")) {
                    returnSuccessCallback(callback);
                    return;
                }
                try {
                    boolean isShowCaptcha = TTAdUtils.isShowCaptcha();
                    int showCaptchaType = TTAdUtils.getShowCaptchaType();
                    long dachenTime = TTAdUtils.getAdCurrentTime();
                    if (isShowCaptcha) {
                        showInputCaptcha(showCaptchaType, dachenTime, activity, unitId, loadPname, callback, options);
                    } else {
                        TTAdUtils.getInstance().rewardAdShow(activity, unitId, loadPname, options, callback);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Preloads a full-screen video ad on the UI thread; no result is reported.
     */
    @Override
    public void loadFullVideoAd(final Activity activity, final String unitId, final String loadPname) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().fullVideoAdPreload(activity, unitId, loadPname);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * IS_SHOW_AD "0" gives an immediate success; otherwise the full-screen video is shown on the
     * UI thread with the caller's callback.
     */
    @Override
    public void showFullVideoAd(final Activity activity, final String unitId, final String loadPname, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
                if(mIsShowAd.equals("0")) {
                    returnSuccessCallback(callback);
                    return;
                }
                try {
                    TTAdUtils.getInstance().fullVideoAdShow(activity, unitId, loadPname, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Preloads an interstitial ad of the given width and height on the UI thread.
     */
    @Override
    public void loadInteractionAd(final Activity activity, final String unitId, final String loadPname, final int width, final int height) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().chapingAdPreload(activity, unitId, loadPname, width, height);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * IS_SHOW_AD "0" gives an immediate success; otherwise the interstitial is shown on the UI
     * thread with the given size.
     */
    @Override
    public void showInteractionAd(final Activity activity, final String unitId, final String loadPname, final int width, final int height, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
                if(mIsShowAd.equals("0")) {
                    returnSuccessCallback(callback);
                    return;
                }
                try {
                    TTAdUtils.getInstance().chapingAdShow(activity, unitId, loadPname, width, height, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The banner layout comes from jsonArrayString alone, and loading runs on the UI thread.
     */
    @Override
    public void loadBannerAd(final Activity activity, String unitId, final String jsonArrayString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().loadBanner(activity, jsonArrayString);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other show methods, this one does not check IS_SHOW_AD; the banner is always
     * passed to TTAdUtils.
     */
    @Override
    public void showBannerAd(final Activity activity, String unitId, final String jsonArrayString, final WSDKCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().showBanner(activity, jsonArrayString, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the banner on the UI thread.
     */
    @Override
    public void closeBannerAd(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdUtils.getInstance().closeBanner(activity);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. When ads are off it returns without any reply, since it has no
     * callback.
     */
    @Override
    public void showPageBanner(final Activity activity, final String unitId) {
        String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
        if(mIsShowAd.equals("0")) {
            return;
        }
        try {
            TTAdUtils.getInstance().pageBannerAdShow(activity, unitId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads a native list ad on the caller's thread, not the UI thread.
     */
    @Override
    public void loadListAd(final Activity activity, final String unitId, final String loadPname, int width, int height) {
        try {
            TTAdUtils.getInstance().nativeAdPreload(activity, unitId, loadPname, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. IS_SHOW_AD "0" gives an immediate success; otherwise the native
     * ad is placed at x and y with the given size.
     */
    @Override
    public void showListAd(final Activity activity, final String unitId, final String loadPname, int width, int height, int x, int y, final WSDKCallback callback) {
        String mIsShowAd = MyCommon.getChannelXml(activity, "IS_SHOW_AD");
        if(mIsShowAd.equals("0")) {
            returnSuccessCallback(callback);
            return;
        }
        try {
            LogUtil.d(TAG + "start showNativeAd");
            TTAdUtils.getInstance().showNativeAd(activity, unitId, loadPname, width, height, x, y, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the native ad for this unit and name without closing it.
     */
    @Override
    public void hideListAd(Activity activity, String unitId, String loadPname) {
        try {
            TTAdUtils.getInstance().nativeAdHide(activity, unitId, loadPname);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the list ad with the given name.
     */
    @Override
    public void closeListAd(Activity activity, String closePname) {
        try {
            TTAdUtils.getInstance().closeListAd(activity, closePname);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, and the callback is never called.
     */
    @Override
    public void onBackPressed(Activity activity, WSDKCallback callback) {
    }

    /**
     * Runs reward verification without showing an ad, passing "0" and the options to
     * rewardAdVerify. The reply is rebuilt with ret set to the verification code, and msg and
     * content copied as strings; optString turns a content object into its text.
     */
    @Override
    public void noneAdShow(Activity activity, String options, final WSDKCallback callback) {
        try {
            MyRewardAd rewardAd = new MyRewardAd();
            rewardAd.setOptions(options);
            AdUtils.getInstance().rewardAdVerify(activity, rewardAd, "0", new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    try {
                        JSONObject nJson = new JSONObject();
                        nJson.put("ret", code);
                        nJson.put("msg", json.optString("msg"));
                        nJson.put("content", json.optString("content"));
                        callback.onFinished(code, nJson);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
