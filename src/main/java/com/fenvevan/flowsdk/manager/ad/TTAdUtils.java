package com.fenvevan.flowsdk.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.fenvevan.flowsdk.analytics.AnalyticsUtils;
import com.fenvevan.flowsdk.api.LoadBannerListener;
import com.fenvevan.flowsdk.api.LoadChapingCallback;
import com.fenvevan.flowsdk.api.LoadFullVideoAdCallback;
import com.fenvevan.flowsdk.api.LoadListAdCallback;
import com.fenvevan.flowsdk.api.LoadRewardAdCallback;
import com.fenvevan.flowsdk.api.LoadSplashAdCallback;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.ShowChapingAdCallback;
import com.fenvevan.flowsdk.api.ShowFullVideoAdCallback;
import com.fenvevan.flowsdk.api.ShowRewardAdCallback;
import com.fenvevan.flowsdk.api.ShowSplashListener;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.entity.MyChapingAd;
import com.fenvevan.flowsdk.entity.MyFullVideoAd;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.entity.MySplashAd;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.params.SDKParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's ad layer over GroMoreAdUtil: the ad credential, the refused units, the ad events and
 * one answer per show (ret from SDKParams.AdShowType and a msg).
 * <p>
 * The banner JSON array of loadBanner / showBanner holds one object per banner, sizes in px:
 * [{"id":"unit id","pname":"place name","width":600,"height":100,"x":0,"y":0}]
 * id and pname name the banner, width and height are its size and x, y its top-left corner on
 * the activity.
 */
public class TTAdUtils {

    private static final String TAG = "[TTAdUtils]";

    private static TTAdUtils instance = new TTAdUtils();

    public static TTAdUtils getInstance() {
        return instance;
    }

    /**
     * Set once adInit has started the mediation SDK.
     */
    public static boolean sInit = false;

    //广告凭证: 允许展示的广告数, 刷新后已展示的广告数, 限制的广告位, 验证码开关与类型
    private static long certTime = 0;
    private static long adCurrentTime = 0;
    private static JSONArray limitsAry = null;
    private static boolean showCaptcha = false;
    private static int showCaptchaType = 0;
    /**
     * 0 刷新中 1 刷新成功 2 刷新失败 (also before the first refresh)
     */
    private static int adRefreshStatus = 2;
    /**
     * 广告位 -> {"c":点击数,"v":展示数,"t":广告类型}, sent with the next refresh
     */
    private static HashMap<String, JSONObject> adTjMap = new HashMap<>();

    //打点的广告类型 adtype
    private static final String AD_SPLASH = "1";
    private static final String AD_REWARD = "2";
    private static final String AD_FULL_VIDEO = "3";
    private static final String AD_CHAPING = "4";
    private static final String AD_NATIVE = "5";
    private static final String AD_BANNER = "6";
    private static final String[] AD_NAMES = {"", "开屏", "激励视频", "全屏视频", "插屏", "信息流", "Banner"};

    private Handler handler = new Handler(Looper.getMainLooper());

    //开屏, key pname_unitId
    private HashMap<String, MySplashAd> splashAdMap = new HashMap<>();
    //全屏视频, key unitId as in GroMoreAdUtil
    private HashMap<String, MyFullVideoAd> fullVideoAdMap = new HashMap<>();
    //Banner: 预加载的广告, 展示中的 view, 展示的回调, key pname_id
    private HashMap<String, GMBannerAd> bannerAdMap = new HashMap<>();
    private HashMap<String, View> bannerViewMap = new HashMap<>();
    private HashMap<String, WSDKCallback> bannerCallbackMap = new HashMap<>();
    //信息流: 预加载的广告, 展示中的 view (tag 为 pname), key pname_unitId
    private HashMap<String, TTNativeAd> nativeAdMap = new HashMap<>();
    private HashMap<String, View> nativeViewMap = new HashMap<>();

    public static long getCertTime() {
        return certTime;
    }

    public static long getAdCurrentTime() {
        return adCurrentTime;
    }

    public static JSONArray getLimitsAry() {
        return limitsAry;
    }

    public static boolean isShowCaptcha() {
        return showCaptcha;
    }

    public static int getShowCaptchaType() {
        return showCaptchaType;
    }

    public static int getAdRefreshStatus() {
        return adRefreshStatus;
    }

    public static HashMap<String, JSONObject> getAdTjMap() {
        return adTjMap;
    }

    /**
     * Starts the mediation SDK once, when the channel config has its app id, and asks for the
     * first ad credential; later calls do nothing.
     */
    public void adInit(Activity activity) {
        if (sInit) {
            return;
        }
        try {
            String appId = MyCommon.getTtMediationAppId(activity);
            if (TextUtils.isEmpty(appId)) {
                LogUtil.d(TAG + "adInit TT_MEDIATION_APP_ID 为空");
                return;
            }
            LogUtil.d(TAG + "adInit appId:" + appId);
            GroMoreAdUtil.getInstance().initGroMore(activity.getApplicationContext(), false, "1");
            sInit = true;
            requestAdCert(activity, "1", true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新广告凭证. info ("1" at start, "0" for a refresh) and the ad counts go as the request's
     * info; unless force, a call while a refresh is in flight is dropped.
     */
    public void requestAdCert(Context context, String info, boolean force) {
        if (adRefreshStatus == 0 && !force) {
            LogUtil.d(TAG + "广告凭证刷新中");
            return;
        }
        adRefreshStatus = 0;
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("info", info);
            infoJson.put("tj", new JSONObject(adTjMap));
            MyRequestManager.getInstance().reFreshAdCert(context, infoJson.toString(), new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object data) {
                    LogUtil.d(TAG + "requestAdCert data:" + data);
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject content = json.optJSONObject("content");
                        if (json.optInt("ret") != 1 || content == null) {
                            adRefreshStatus = 2;
                            return;
                        }
                        certTime = content.optLong("cert_time");
                        JSONArray limits = content.optJSONArray("limits");
                        limitsAry = limits == null ? new JSONArray() : limits;
                        showCaptcha = content.optInt("show_captcha") == 1;
                        showCaptchaType = content.optInt("captcha_type");
                        adCurrentTime = 0;
                        adTjMap.clear();
                        adRefreshStatus = 1;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        adRefreshStatus = 2;
                    }
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    LogUtil.d(TAG + "requestAdCert fail msg:" + msg);
                    adRefreshStatus = 2;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            adRefreshStatus = 2;
        }
    }

    /**
     * Runs next when the credential allows another ad and the unit is not refused. Once the
     * credential is used up it is refreshed first (waiting 500 ms while a refresh is in flight);
     * if it still allows none, or the unit is refused, the callback gets a failure.
     */
    private void checkAdCert(final Activity activity, final String unitId, final String adType, final String pname,
                             final WSDKCallback callback, final Runnable next, final boolean refreshed) {
        if (adCurrentTime < certTime) {
            for (int i = 0; i < limitsAry.length(); i++) {
                if (limitsAry.optString(i).equals(unitId)) {
                    adErr(unitId, adType, pname, "request", "广告位异常限制");
                    answer(callback, SDKParams.AdShowType.FAIL, "广告位异常限制");
                    return;
                }
            }
            next.run();
            return;
        }
        if (adRefreshStatus != 0 && refreshed) {
            adErr(unitId, adType, pname, "request", "广告凭证刷新失败");
            answer(callback, SDKParams.AdShowType.FAIL, "广告凭证刷新失败");
            return;
        }
        if (adRefreshStatus != 0) {
            requestAdCert(activity, "0", false);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAdCert(activity, unitId, adType, pname, callback, next, true);
            }
        }, 500);
    }

    //------------------------------开屏----------------------------------------------//

    public void splashPerLoad(Activity activity, final String unitId, final String loadPname) {
        final MySplashAd splashAd = new MySplashAd();
        splashAd.setUniId(unitId);
        splashAd.setKey(loadPname + "_" + unitId);
        splashAdMap.put(splashAd.getKey(), splashAd);
        adEvent("request", unitId, AD_SPLASH, loadPname);
        GroMoreAdUtil.getInstance().loadSplash(activity, unitId, "", 3000, new LoadSplashAdCallback() {
            @Override
            public void onSplashAdLoadFail(int code, String msg) {
                splashAd.setMsg(msg);
                splashAd.setState(2);
                adErr(unitId, AD_SPLASH, loadPname, "request", msg);
            }

            @Override
            public void onSplashAdLoadSuccess(int code, GMSplashAd ad) {
                splashAd.setmTTSplashAd(ad);
                splashAd.setState(1);
            }

            @Override
            public void onAdLoadTimeout() {
                splashAd.setSplashState(SDKParams.AdShowType.TIME_OUT);
                splashAd.setMsg("加载超时");
                splashAd.setState(2);
                adErr(unitId, AD_SPLASH, loadPname, "request", "加载超时");
            }
        });
    }

    public void splashShow(final Activity activity, final String unitId, final String loadPname, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        checkAdCert(activity, unitId, AD_SPLASH, loadPname, cb, new Runnable() {
            @Override
            public void run() {
                doSplashShow(activity, unitId, loadPname, cb);
            }
        }, false);
    }

    /**
     * Shows the unit's splash (loading it first if it was not) in a full-screen container on the
     * activity; a splash is shown once.
     */
    private void doSplashShow(final Activity activity, final String unitId, final String loadPname, final WSDKCallback cb) {
        String key = loadPname + "_" + unitId;
        if (!splashAdMap.containsKey(key)) {
            splashPerLoad(activity, unitId, loadPname);
        }
        final MySplashAd splashAd = splashAdMap.get(key);
        if (splashAd.getState() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSplashShow(activity, unitId, loadPname, cb);
                }
            }, 500);
            return;
        }
        splashAdMap.remove(key);
        if (splashAd.getState() == 2) {
            answer(cb, splashAd.getSplashState(), splashAd.getMsg());
            return;
        }
        final FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GroMoreAdUtil.getInstance().showSplash(splashAd.getmTTSplashAd(), container, new ShowSplashListener() {
            @Override
            public void onAdClicked(GMSplashAd ad, ViewGroup view) {
                splashAd.setClicked(true);
                adEvent("click", unitId, AD_SPLASH, loadPname);
            }

            @Override
            public void onAdShow(GMSplashAd ad, ViewGroup view) {
                adEvent("view", unitId, AD_SPLASH, loadPname);
            }

            @Override
            public void onAdShowFail(GMSplashAd ad, ViewGroup view, AdError adError) {
                removeView(container);
                adErr(unitId, AD_SPLASH, loadPname, "show", adError.message);
                answer(cb, SDKParams.AdShowType.FAIL, adError.message);
            }

            @Override
            public void onAdSkip(GMSplashAd ad, ViewGroup view) {
                removeView(container);
                answerClose(cb, true, splashAd.isClicked());
            }

            @Override
            public void onAdDismiss(GMSplashAd ad, ViewGroup view) {
                removeView(container);
                answerClose(cb, false, splashAd.isClicked());
            }
        });
    }

    //------------------------------激励视频----------------------------------------------//

    public void rewardAdPerload(Activity activity, final String unitId, final String loadPname) {
        adEvent("request", unitId, AD_REWARD, loadPname);
        GroMoreAdUtil.getInstance().loadRewardAd(activity, loadPname, unitId, getUid(), new LoadRewardAdCallback() {
            @Override
            public void onRewardVideoAdLoad(MyRewardAd rewardAd) {
                LogUtil.d(TAG + "激励视频加载成功 unitId:" + unitId);
            }

            @Override
            public void onRewardVideoCached(MyRewardAd rewardAd) {
                LogUtil.d(TAG + "激励视频缓存成功 unitId:" + unitId);
            }

            @Override
            public void onRewardVideoLoadFail(MyRewardAd rewardAd) {
                adErr(unitId, AD_REWARD, loadPname, "request", rewardAd.getMsg());
            }

            @Override
            public void onRewardVideoLoading(MyRewardAd rewardAd) {
                LogUtil.d(TAG + "激励视频加载中 unitId:" + unitId);
            }
        });
    }

    public void rewardAdShow(final Activity activity, final String unitId, final String loadPname, final String options, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        checkAdCert(activity, unitId, AD_REWARD, loadPname, cb, new Runnable() {
            @Override
            public void run() {
                doRewardAdShow(activity, unitId, loadPname, options, cb);
            }
        }, false);
    }

    /**
     * Takes the unit's reward video from GroMoreAdUtil (loading it if it was not) and shows it; a
     * failed entry is handed to showRewardAd too, which drops it and answers the error. A reward
     * earned goes to the server's verification, whose answer is the callback's.
     */
    private void doRewardAdShow(final Activity activity, final String unitId, final String loadPname, final String options, final WSDKCallback cb) {
        GroMoreAdUtil.getInstance().loadRewardAd(activity, loadPname, unitId, getUid(), new LoadRewardAdCallback() {
            private boolean isShow = false;

            @Override
            public void onRewardVideoAdLoad(MyRewardAd rewardAd) {
                show(rewardAd);
            }

            @Override
            public void onRewardVideoCached(MyRewardAd rewardAd) {
                show(rewardAd);
            }

            @Override
            public void onRewardVideoLoadFail(MyRewardAd rewardAd) {
                show(rewardAd);
            }

            @Override
            public void onRewardVideoLoading(MyRewardAd rewardAd) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doRewardAdShow(activity, unitId, loadPname, options, cb);
                    }
                }, 500);
            }

            private void show(final MyRewardAd rewardAd) {
                if (isShow) {
                    return;
                }
                isShow = true;
                rewardAd.setOptions(options);
                GroMoreAdUtil.getInstance().showRewardAd(activity, rewardAd, new ShowRewardAdCallback() {
                    private boolean isReward = false;

                    @Override
                    public void onRewardedAdShow() {
                        adEvent("view", unitId, AD_REWARD, loadPname);
                    }

                    @Override
                    public void onRewardedAdShowFail(AdError adError) {
                        adErr(unitId, AD_REWARD, loadPname, "show", adError.message);
                        answer(cb, SDKParams.AdShowType.FAIL, adError.message);
                    }

                    @Override
                    public void onRewardClick() {
                        adEvent("click", unitId, AD_REWARD, loadPname);
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        if (isReward) {
                            AdUtils.getInstance().rewardAdVerify(activity, rewardAd, "1", cb);
                        } else {
                            answer(cb, SDKParams.AdShowType.SKIP, "未获得奖励");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.d(TAG + "激励视频播放完毕 unitId:" + unitId);
                    }

                    @Override
                    public void onVideoError(String msg) {
                        adErr(unitId, AD_REWARD, loadPname, "show", msg);
                        answer(cb, SDKParams.AdShowType.FAIL, msg);
                    }

                    @Override
                    public void onRewardVerify(RewardItem rewardItem) {
                        isReward = rewardItem.rewardVerify();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.d(TAG + "激励视频跳过 unitId:" + unitId);
                    }
                });
            }
        });
    }

    //------------------------------全屏视频----------------------------------------------//

    public void fullVideoAdPreload(Activity activity, final String unitId, final String loadPname) {
        adEvent("request", unitId, AD_FULL_VIDEO, loadPname);
        fullVideoAdMap.put(unitId, GroMoreAdUtil.getInstance().preloadFullVideoAd(activity, unitId, getUid(), new LoadFullVideoAdCallback() {
            @Override
            public void loadFinish(MyFullVideoAd fullVideoAd) {
                if (fullVideoAd.getState() == 2) {
                    adErr(unitId, AD_FULL_VIDEO, loadPname, "request", fullVideoAd.getMsg());
                }
            }
        }));
    }

    public void fullVideoAdShow(final Activity activity, final String unitId, final String loadPname, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        checkAdCert(activity, unitId, AD_FULL_VIDEO, loadPname, cb, new Runnable() {
            @Override
            public void run() {
                doFullVideoAdShow(activity, unitId, loadPname, cb);
            }
        }, false);
    }

    /**
     * Shows the preloaded full-screen video once its load has ended; each preload is shown once.
     */
    private void doFullVideoAdShow(final Activity activity, final String unitId, final String loadPname, final WSDKCallback cb) {
        MyFullVideoAd fullVideoAd = fullVideoAdMap.get(unitId);
        if (fullVideoAd != null && fullVideoAd.getState() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doFullVideoAdShow(activity, unitId, loadPname, cb);
                }
            }, 500);
            return;
        }
        if (fullVideoAdMap.remove(unitId) == null) {
            answer(cb, SDKParams.AdShowType.FAIL, "没有预加载过该条全屏广告");
            return;
        }
        GroMoreAdUtil.getInstance().showFullVideoAd(activity, unitId, new ShowFullVideoAdCallback() {
            private boolean isSkip = false;
            private boolean isClick = false;

            @Override
            public void onFullVideoAdShow() {
                adEvent("view", unitId, AD_FULL_VIDEO, loadPname);
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                adErr(unitId, AD_FULL_VIDEO, loadPname, "show", adError.message);
                answer(cb, SDKParams.AdShowType.FAIL, adError.message);
            }

            @Override
            public void onFullVideoAdClick() {
                isClick = true;
                adEvent("click", unitId, AD_FULL_VIDEO, loadPname);
            }

            @Override
            public void onFullVideoAdClosed() {
                answerClose(cb, isSkip, isClick);
            }

            @Override
            public void onVideoComplete() {
                LogUtil.d(TAG + "全屏视频播放完毕 unitId:" + unitId);
            }

            @Override
            public void onVideoError(String msg) {
                adErr(unitId, AD_FULL_VIDEO, loadPname, "show", msg);
                answer(cb, SDKParams.AdShowType.FAIL, msg);
            }

            @Override
            public void onSkippedVideo() {
                isSkip = true;
            }
        });
    }

    //------------------------------插屏----------------------------------------------//

    public void chapingAdPreload(Activity activity, final String unitId, final String loadPname, int width, int height) {
        adEvent("request", unitId, AD_CHAPING, loadPname);
        GroMoreAdUtil.getInstance().loadChapingAd(activity, loadPname, unitId, width, height, false, new LoadChapingCallback() {
            @Override
            public void onInterstitialLoadFinish(MyChapingAd chapingAd) {
                if (chapingAd.getState() == 2) {
                    adErr(unitId, AD_CHAPING, loadPname, "request", chapingAd.getMsg());
                }
            }
        });
    }

    public void chapingAdShow(final Activity activity, final String unitId, final String loadPname, final int width, final int height, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        checkAdCert(activity, unitId, AD_CHAPING, loadPname, cb, new Runnable() {
            @Override
            public void run() {
                doChapingAdShow(activity, unitId, loadPname, width, height, cb);
            }
        }, false);
    }

    /**
     * Takes the unit's interstitial from GroMoreAdUtil (loading it if it was not), waits while it
     * loads and shows it; a failed entry is handed to showChapingAd, which drops it and answers
     * the error.
     */
    private void doChapingAdShow(final Activity activity, final String unitId, final String loadPname, final int width, final int height, final WSDKCallback cb) {
        GroMoreAdUtil.getInstance().loadChapingAd(activity, loadPname, unitId, width, height, false, new LoadChapingCallback() {
            @Override
            public void onInterstitialLoadFinish(MyChapingAd chapingAd) {
                if (chapingAd.getState() == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doChapingAdShow(activity, unitId, loadPname, width, height, cb);
                        }
                    }, 500);
                    return;
                }
                GroMoreAdUtil.getInstance().showChapingAd(activity, chapingAd, new ShowChapingAdCallback() {
                    private boolean isClick = false;

                    @Override
                    public void onError(String msg) {
                        adErr(unitId, AD_CHAPING, loadPname, "show", msg);
                        answer(cb, SDKParams.AdShowType.FAIL, msg);
                    }

                    @Override
                    public void onInterstitialShow() {
                        adEvent("view", unitId, AD_CHAPING, loadPname);
                    }

                    @Override
                    public void onInterstitialShowFail(AdError adError) {
                        adErr(unitId, AD_CHAPING, loadPname, "show", adError.message);
                        answer(cb, SDKParams.AdShowType.FAIL, adError.message);
                    }

                    @Override
                    public void onInterstitialAdClick() {
                        isClick = true;
                        adEvent("click", unitId, AD_CHAPING, loadPname);
                    }

                    @Override
                    public void onInterstitialClosed() {
                        answerClose(cb, false, isClick);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }
        });
    }

    //------------------------------Banner----------------------------------------------//

    /**
     * Preloads the banners of the JSON array (see the class comment).
     */
    public void loadBanner(Activity activity, String jsonArrayString) {
        try {
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++) {
                loadOneBanner(activity, array.getJSONObject(i), false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the banners of the JSON array (see the class comment), each from its preload or
     * loaded now; the callback is answered once, by the first banner shown or failed.
     */
    public void showBanner(final Activity activity, String jsonArrayString, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        try {
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                final String key = item.optString("pname") + "_" + item.optString("id");
                bannerCallbackMap.put(key, cb);
                checkAdCert(activity, item.optString("id"), AD_BANNER, item.optString("pname"), cb, new Runnable() {
                    @Override
                    public void run() {
                        GMBannerAd bannerAd = bannerAdMap.remove(key);
                        if (bannerAd != null) {
                            addBannerView(activity, item, bannerAd);
                        } else {
                            loadOneBanner(activity, item, true);
                        }
                    }
                }, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            answer(cb, SDKParams.AdShowType.FAIL, "banner 参数错误:" + e.getMessage());
        }
    }

    private void loadOneBanner(final Activity activity, final JSONObject item, final boolean isShow) {
        final String unitId = item.optString("id");
        final String pname = item.optString("pname");
        final String key = pname + "_" + unitId;
        adEvent("request", unitId, AD_BANNER, pname);
        GroMoreAdUtil.getInstance().loadBanner(activity, unitId, 1, false, item.optInt("width"), item.optInt("height"), new LoadBannerListener() {
            @Override
            public void onAdLoaded(GMBannerAd bannerAd) {
                if (isShow) {
                    addBannerView(activity, item, bannerAd);
                } else {
                    bannerAdMap.put(key, bannerAd);
                }
            }

            @Override
            public void onAdFailedToLoad(String msg) {
                adErr(unitId, AD_BANNER, pname, "request", msg);
                if (isShow) {
                    answer(bannerCallbackMap.get(key), SDKParams.AdShowType.FAIL, msg);
                }
            }

            @Override
            public void onAdShow() {
                adEvent("view", unitId, AD_BANNER, pname);
                answer(bannerCallbackMap.get(key), SDKParams.AdShowType.SUCCESS, "展示成功");
            }

            @Override
            public void onAdShowFail(AdError adError) {
                adErr(unitId, AD_BANNER, pname, "show", adError.message);
                answer(bannerCallbackMap.get(key), SDKParams.AdShowType.FAIL, adError.message);
            }

            @Override
            public void onAdClicked() {
                adEvent("click", unitId, AD_BANNER, pname);
            }

            @Override
            public void onAdClosed() {
                removeView(bannerViewMap.remove(key));
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Puts the banner's view on the activity, in place of the one shown before under its key.
     */
    private void addBannerView(Activity activity, JSONObject item, GMBannerAd bannerAd) {
        View view = bannerAd.getBannerView();
        removeView(bannerViewMap.put(item.optString("pname") + "_" + item.optString("id"), view));
        activity.addContentView(view, adParams(item.optInt("width"), item.optInt("height"), item.optInt("x"), item.optInt("y")));
    }

    public void closeBanner(Activity activity) {
        for (View view : bannerViewMap.values()) {
            removeView(view);
        }
        bannerViewMap.clear();
        bannerCallbackMap.clear();
    }

    /**
     * Shows the unit's banner across the bottom of the page, at the 640x100 banner ratio.
     */
    public void pageBannerAdShow(Activity activity, String unitId) {
        try {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = width * 100 / 640;
            JSONObject item = new JSONObject();
            item.put("id", unitId);
            item.put("pname", "page_banner");
            item.put("width", width);
            item.put("height", height);
            item.put("x", 0);
            item.put("y", activity.findViewById(android.R.id.content).getHeight() - height);
            showBanner(activity, new JSONArray().put(item).toString(), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //------------------------------信息流----------------------------------------------//

    public void nativeAdPreload(Activity activity, final String unitId, final String loadPname, int width, int height) {
        adEvent("request", unitId, AD_NATIVE, loadPname);
        GroMoreAdUtil.getInstance().loadListAd(activity, loadPname, unitId, width, height, 1, true, new LoadListAdCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                nativeAdMap.put(loadPname + "_" + unitId, ads.get(0));
            }

            @Override
            public void onAdLoadedFail(String msg) {
                adErr(unitId, AD_NATIVE, loadPname, "request", msg);
            }
        });
    }

    /**
     * Shows the list ad at x, y with the size given: a hidden one again, else the preloaded one,
     * else one loaded now. Its view is tagged with the pname for closeListAd.
     */
    public void showNativeAd(final Activity activity, final String unitId, final String loadPname, final int width, final int height, final int x, final int y, WSDKCallback callback) {
        final WSDKCallback cb = once(callback);
        checkAdCert(activity, unitId, AD_NATIVE, loadPname, cb, new Runnable() {
            @Override
            public void run() {
                String key = loadPname + "_" + unitId;
                View shown = nativeViewMap.get(key);
                if (shown != null) {
                    shown.setLayoutParams(adParams(width, height, x, y));
                    shown.setVisibility(View.VISIBLE);
                    answer(cb, SDKParams.AdShowType.SUCCESS, "展示成功");
                    return;
                }
                TTNativeAd nativeAd = nativeAdMap.remove(key);
                if (nativeAd != null) {
                    addNativeView(activity, unitId, loadPname, nativeAd, adParams(width, height, x, y), cb);
                    return;
                }
                adEvent("request", unitId, AD_NATIVE, loadPname);
                GroMoreAdUtil.getInstance().loadListAd(activity, loadPname, unitId, width, height, 1, true, new LoadListAdCallback() {
                    @Override
                    public void onAdLoaded(List<TTNativeAd> ads) {
                        addNativeView(activity, unitId, loadPname, ads.get(0), adParams(width, height, x, y), cb);
                    }

                    @Override
                    public void onAdLoadedFail(String msg) {
                        adErr(unitId, AD_NATIVE, loadPname, "request", msg);
                        answer(cb, SDKParams.AdShowType.FAIL, msg);
                    }
                });
            }
        }, false);
    }

    private void addNativeView(Activity activity, final String unitId, final String loadPname, TTNativeAd nativeAd,
                               FrameLayout.LayoutParams params, final WSDKCallback cb) {
        nativeAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
            @Override
            public void onAdClick() {
                adEvent("click", unitId, AD_NATIVE, loadPname);
            }

            @Override
            public void onAdShow() {
                adEvent("view", unitId, AD_NATIVE, loadPname);
                answer(cb, SDKParams.AdShowType.SUCCESS, "展示成功");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(float width, float height) {
            }
        });
        View view = nativeAd.getExpressView();
        view.setTag(loadPname);
        nativeViewMap.put(loadPname + "_" + unitId, view);
        activity.addContentView(view, params);
    }

    public void nativeAdHide(Activity activity, String unitId, String loadPname) {
        View view = nativeViewMap.get(loadPname + "_" + unitId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every list ad shown under the pname closePname.
     */
    public void closeListAd(Activity activity, String closePname) {
        Iterator<Map.Entry<String, View>> iterator = nativeViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            View view = iterator.next().getValue();
            if (closePname.equals(view.getTag())) {
                removeView(view);
                iterator.remove();
            }
        }
    }

    /**
     * The mediation ads here take no activity result; it is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG + "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    //------------------------------工具----------------------------------------------//

    /**
     * The ad events, as LockActivity sends them for its list ad. A view also counts the shown ad;
     * views and clicks go into the counts sent with the next refresh.
     */
    private void adEvent(String event, String unitId, String adType, String pname) {
        try {
            String name = AD_NAMES[Integer.parseInt(adType)];
            HashMap<String, Object> typeAndcountMap = new HashMap<>();
            typeAndcountMap.put("adtype", adType);
            typeAndcountMap.put("pname", pname);
            typeAndcountMap.put("adnum", "1");
            if (event.equals("request")) {
                AnalyticsUtils.getInstance().requestAd(unitId, "request", typeAndcountMap);
                return;
            }
            if (event.equals("view")) {
                adCurrentTime++;
                AnalyticsUtils.getInstance().adShow(name + "展示", name + "展示", pname, unitId, "view", typeAndcountMap);
            } else {
                AnalyticsUtils.getInstance().adClick(name + "点击", name + "点击", pname, unitId, "click", typeAndcountMap);
            }
            String countKey = event.equals("view") ? "v" : "c";
            JSONObject adTj = adTjMap.containsKey(unitId) ? adTjMap.get(unitId) : new JSONObject();
            adTj.put(countKey, adTj.optInt(countKey) + 1);
            adTj.put("t", adType);
            adTjMap.put(unitId, adTj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The error event of a request or a show.
     */
    private void adErr(String unitId, String adType, String pname, String event, String msg) {
        LogUtil.d(TAG + "adErr unitId:" + unitId + ",event:" + event + ",msg:" + msg);
        try {
            HashMap<String, Object> typeAndcountMap = new HashMap<>();
            typeAndcountMap.put("adtype", adType);
            typeAndcountMap.put("pname", pname);
            typeAndcountMap.put("msg", msg);
            typeAndcountMap.put("event", event);
            AnalyticsUtils.getInstance().adErr(unitId, "err", typeAndcountMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void answer(WSDKCallback callback, int ret, String msg) {
        LogUtil.d(TAG + "answer ret:" + ret + ",msg:" + msg);
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", ret);
            json.put("msg", msg);
            callback.onFinished(ret, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer of an ad closed: skipped, clicked or played through.
     */
    private void answerClose(WSDKCallback callback, boolean isSkip, boolean isClick) {
        if (isSkip) {
            answer(callback, SDKParams.AdShowType.SKIP, "跳过");
        } else if (isClick) {
            answer(callback, SDKParams.AdShowType.CLICK, "点击了广告");
        } else {
            answer(callback, SDKParams.AdShowType.SUCCESS, "播放完毕");
        }
    }

    /**
     * The callback answered once: later answers of the same show are dropped.
     */
    private WSDKCallback once(final WSDKCallback callback) {
        return new WSDKCallback() {
            private boolean isAnswered = false;

            @Override
            public void onFinished(int code, JSONObject json) {
                if (isAnswered || callback == null) {
                    return;
                }
                isAnswered = true;
                callback.onFinished(code, json);
            }
        };
    }

    private FrameLayout.LayoutParams adParams(int width, int height, int x, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }

    private void removeView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private String getUid() {
        Object uid = SDKManager.getInstance().getDataMap().get("uid");
        return uid == null ? "" : uid.toString();
    }
}
