/*
 * Reports game analytics events to the AppLog library through one shared instance that implements
 * AnalyticsApi. The events are login, registration, role creation, level, ad impressions, custom
 * events and a purchase flag. init reads a channel and an AppID through SDKDataUtil, chooses which
 * channel to register, and configures AppLog. The static isInit flag becomes true only if all of
 * that finishes without throwing. Every method that reports checks isInit first and otherwise only
 * logs, so init must run before any event is sent. Library calls sit inside catch-Throwable blocks
 * that print and log, so a failed report is not passed back to the caller.
 */
package com.fenvevan.flowsdk.analytics.mode;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.api.AnalyticsApi;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.manager.SDKManager;

import java.util.HashMap;

import org.json.JSONObject;

public class TTAnalytics implements AnalyticsApi {

    /**
     * Prefix added to every log message this class writes, so its lines can be filtered in the log
     * output.
     */
    private static String TAG = "[TTAnalytics]:";

    /**
     * Created eagerly when the class loads; isInit is static, so the initialised state is shared
     * regardless of which instance is used.
     */
    private static TTAnalytics instance = new TTAnalytics();

    /**
     * 是否初始化
     */
    private static boolean isInit = false;

    public static TTAnalytics getInstance() {
        return instance;
    }

    /**
     * 获得是否初始化
     */
    public static boolean isIsInit() {
        return isInit;
    }

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity) {

        try {
            LogUtil.d(TAG + "start init");
            // The SDKDataUtil value is expected to be JSON object text; if it is not, the
            // JSONObject constructor throws, the catch below runs, and isInit stays false.
            String jhChannel = SDKDataUtil.getInstance().getChannel(activity);
            String byteDance = SDKDataUtil.getInstance().getByteDanceData(activity);
            // optString returns an empty string when "AppID" is absent, so a missing key does not
            // throw here and the empty id is passed on to InitConfig.
            JSONObject jd = new JSONObject(byteDance);
            // 头条的AppID
            String AppID = jd.optString("AppID");

            // 头条hume渠道
            String humeSdkChannel = HumeSDK.getChannel(activity);
            // hume sdk包的版本
            String humeSdkVersion = HumeSDK.getVersion();
            // A non-empty HumeSDK channel gets a "tthume_" prefix unless it already starts with
            // "ibn_": "abc" becomes "tthume_abc", while "ibn_abc" is left as is.
            if (!TextUtils.isEmpty(humeSdkChannel)) {
                if (!humeSdkChannel.startsWith("ibn_")) {
                    humeSdkChannel = "tthume_" + humeSdkChannel;
                }
            }

            LogUtil.d(TAG + "jhChannel:" + jhChannel + ",头条appId:" + AppID + ",humeSdkChannel:" + humeSdkChannel + ",humeSdkVersion:" + humeSdkVersion);

            InitConfig config;
            // The HumeSDK channel wins whenever it is non-empty; only when HumeSDK returns null or
            // "" is the SDKDataUtil channel used.
            if (!TextUtils.isEmpty(humeSdkChannel)) {
                config = new InitConfig(AppID, humeSdkChannel);
            } else {
                config = new InitConfig(AppID, jhChannel);
            }
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAbEnable(false);
            config.setAutoStart(true);
            AppLog.init(activity, config);
            // Set only after AppLog.init returns, so any exception in the steps above leaves every
            // reporting method in its log-and-return path.
            isInit = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "inti err msg:" + throwable.getMessage());
        }

    }

    /**
     * 登陆事件
     *
     * @param register 注册方式
     * @param uid      uid
     */
    @Override
    public void login(String register, String uid) {
        if (!isInit) {
            LogUtil.d(TAG + "tt login event fail not init");
            return;
        }

        // The uid is written to the platform in its own try, so a failure here does not prevent
        // the login report below.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            WZSDK_Platform.getInstance().setData(object.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }


        try {
            LogUtil.d(TAG + "login event");
            GameReportHelper.onEventLogin(register, true);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "login err msg:" + e.getMessage());
        }
    }

    /**
     * 注册事件
     *
     * @param loginMethod 登陆方式
     * @param uid         uid
     */
    @Override
    public void signUp(String loginMethod, String uid) {
        if (!isInit) {
            LogUtil.d(TAG + "tt signUp event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "signUp event");
            GameReportHelper.onEventRegister(loginMethod, true);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "signUp err msg:" + e.getMessage());
        }
    }

    /**
     * 登陆事件
     * @param isRegister 是否同时上报注册
     * @param register 注册方式
     * @param uid      UID
     */
    public void loginEvent(boolean isRegister,String register, String uid) {
        // signUp and login repeat this isInit check and catch their own errors, so this guard only
        // saves the uid write below.
        if (!isInit) {
            LogUtil.d(TAG + "tt loginEvent event fail not init");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            WZSDK_Platform.getInstance().setData(object.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // When both are reported, registration is sent before login; login then writes the
            // same uid payload to the platform a second time.
            if (isRegister){
                signUp(register, uid);
            }
            login(register, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色
     *
     * @param roleId 角色id
     */
    @Override
    public void creatRole(String roleId) {
        if (!isInit) {
            LogUtil.d(TAG + "tt creatRole event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "creatRole event");
            // TextUtils.isEmpty treats null and "" alike, so neither produces a role-creation
            // report.
            if (TextUtils.isEmpty(roleId)) {
                LogUtil.d(TAG + "creatRole rid is null");
                return;
            }
            GameReportHelper.onEventCreateGameRole(roleId);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "creatRole err msg:" + e.getMessage());
        }
    }

    /**
     * 游戏等级
     *
     * @param level 等级
     */
    @Override
    public void levelUp(int level) {
        if (!isInit) {
            LogUtil.d(TAG + "tt levelUp event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "levelUp event");
            // The level is forwarded unchanged; no range check is applied.
            GameReportHelper.onEventUpdateLevel(level);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "levelUp err msg:" + e.getMessage());
        }
    }

    /**
     * 下订单/上报充值
     */
    @Override
    public void orderStrat() {

    }


    /**
     * 上报充值
     */
    public void onEventPurchase() {
        if (!isInit) {
            LogUtil.d(TAG + "tt levelUp event fail not init");
            return;
        }
        // This method has no @Override, so it is reached only through a direct call on this class;
        // these lines run outside the try below.
        HashMap dataMap = SDKManager.getInstance().getDataMap();
        LogUtil.d(TAG + "map is:" + dataMap);

        // The flag is compared by its toString, so both the Integer 1 and the String "1" trigger
        // the report, while a missing key returns silently.
        Object payFu = dataMap.get("is_push_fu");
        if (payFu == null) {
            return;
        }

        if (payFu.toString().equals("1")) {
            try {
                LogUtil.d(TAG + "上报头条支付");
                // The amounts, item names and payment fields are fixed values; nothing from the
                // data map except the flag affects what is reported.
                GameReportHelper.onEventPurchase("gift", "礼包",
                        "1", 1, "wechat", "¥", true, 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * 开始分享
     */
    @Override
    public void startShare(String gameRoley) {

    }

    /**
     * 分享成功
     */
    @Override
    public void shareSuccess(String gameRoley) {

    }


    /**
     * 自定义事件
     *
     * @param event     事件名称
     * @param jsonparam json格式的数据
     */
    @Override
    public void customEvent(String event, String jsonparam) {
        if (!isInit) {
            LogUtil.d(TAG + "tt customEvent event fail not init");
            return;
        }
        try {
            LogUtil.d(TAG + "customEvent event jsonStr:" + jsonparam);
            // An empty or null parameter string is sent as an empty JSON object instead of failing
            // to parse.
            if (TextUtils.isEmpty(jsonparam)) {
                AppLog.onEventV3(event, new JSONObject());
                return;
            }
            // Malformed JSON throws a JSONException, which is caught below, so the event is logged
            // as an error and not sent.
            AppLog.onEventV3(event, new JSONObject(jsonparam));
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "customEvent err msg:" + e.getMessage());
        }
    }

    /**
     * 自定义事件-叠加值
     *
     * @param event     事件名称
     * @param jsonparam json格式的数据
     */
    @Override
    public void CustomFlowEvent(String event, String jsonparam) {

    }

    /**
     * 广告点击
     *
     * @param ad_id   广告id
     * @param width   广告位宽
     * @param height  广告位高
     * @param jsonStr json格式的数据
     */
    @Override
    public void adClick(String ad_id, String width, String height, HashMap<String, Object> jsonStr) {
        if (!isInit) {
            LogUtil.d(TAG + "tt adClick event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "adClick event");

            // The width and height strings and the extra map are handed to WhalerGameHelper
            // untouched; no parsing or copying happens here.
            WhalerGameHelper.adButtonClick(ad_id, width, height, jsonStr);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "adClick err msg:" + e.getMessage());
        }

    }

    /**
     * 广告显示
     *
     * @param ad_id   广告id
     * @param width   广告位宽
     * @param height  广告位高
     * @param jsonStr json格式的数据
     */
    @Override
    public void adShow(String ad_id, String width, String height, HashMap<String, Object> jsonStr) {
        if (!isInit) {
            LogUtil.d(TAG + "tt adShow event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "adShow event");

            WhalerGameHelper.adShow(ad_id, width, height, jsonStr);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "adShow err msg:" + e.getMessage());
        }

    }

    /**
     * 广告播放状态回传
     *
     * @param ad_id   广告id
     * @param width   广告位宽
     * @param height  广告位高
     * @param is_play 播放状态true/false
     * @param jsonStr json格式的数据
     */
    @Override
    public void adEnd(String ad_id, String width, String height, String is_play, HashMap<String, Object> jsonStr) {
        if (!isInit) {
            LogUtil.d(TAG + "tt adEnd event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "adEnd event");

            WhalerGameHelper.adShowEnd(ad_id, width, height, is_play, jsonStr);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "adEnd err msg:" + e.getMessage());
        }
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame(Activity activity) {

    }

    /**
     * Passes the resumed Activity to AppLog; before init succeeds it only logs.
     */
    public void onResume(Activity activity) {
        if (!isInit) {
            LogUtil.d(TAG + "tt onResume event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "onResume event");

            AppLog.onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "onResume err msg:" + e.getMessage());
        }
    }

    /**
     * The pause counterpart of onResume, with the same guard.
     */
    public void onPause(Activity activity) {
        if (!isInit) {
            LogUtil.d(TAG + "tt onPause event fail not init");
            return;
        }

        try {
            LogUtil.d(TAG + "onPause event");

            AppLog.onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "onPause err msg:" + e.getMessage());
        }
    }
}
