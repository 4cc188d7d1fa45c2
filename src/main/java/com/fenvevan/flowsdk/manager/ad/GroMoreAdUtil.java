/*
 * Wraps the GroMore mediation SDK so that callers can initialise it and load and show splash,
 * rewarded video, interstitial, banner, native list and full-screen video ads, with SDK events
 * passed on through this library's own callback interfaces. Each format works in two steps: a load
 * call builds an SDK slot and ad object, then a show call attaches an event listener and displays
 * the ad. Rewarded, interstitial and full-screen ads are cached in maps with a state of 0 while
 * loading, 1 once loaded and 2 after failure. Show calls act on that state, and entries are
 * removed when their ad closes or errors, or when a failed entry is shown.
 */
package com.fenvevan.flowsdk.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.BaiduExtraOptions;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.fenvevan.flowsdk.api.LoadBannerListener;
import com.fenvevan.flowsdk.api.LoadChapingCallback;
import com.fenvevan.flowsdk.api.LoadFullVideoAdCallback;
import com.fenvevan.flowsdk.api.LoadListAdCallback;
import com.fenvevan.flowsdk.api.LoadRewardAdCallback;
import com.fenvevan.flowsdk.api.LoadSplashAdCallback;
import com.fenvevan.flowsdk.api.ShowChapingAdCallback;
import com.fenvevan.flowsdk.api.ShowFullVideoAdCallback;
import com.fenvevan.flowsdk.api.ShowRewardAdCallback;
import com.fenvevan.flowsdk.api.ShowSplashListener;
import com.fenvevan.flowsdk.commom.DensityUtil;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.entity.MyChapingAd;
import com.fenvevan.flowsdk.entity.MyFullVideoAd;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.params.SDKParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The interstitial and full-video caches are static, while the reward cache is an instance field,
 * so callers share the reward cache only by going through the instance that getInstance returns.
 */
public class GroMoreAdUtil {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static GroMoreAdUtil instance = new GroMoreAdUtil();

    /**
     * Interstitial entries are keyed by pName_adUnitId. An entry is stored when its load starts
     * and removed only when its ad closes or a failed entry is shown. While it is present, a new
     * load for that key returns the entry instead of requesting again.
     */
    private static Map<String, MyChapingAd> myChapingAdMap = new HashMap<>();

    private static Map<String, View> mlistAdMap = new HashMap<>();

    /**
     * Full-screen entries are keyed by ad unit id alone, so a second preload of the same unit
     * replaces the first entry in this map.
     */
    private static Map<String, MyFullVideoAd> myFullVideoAdMap = new HashMap<>();

    private TTSplashAd mTTSplashAd;

    /**
     * 激励广告Map集合
     */
    private HashMap<String, MyRewardAd> myRewardAdMap = new HashMap<String, MyRewardAd>();

    /**
     * 获取单例对象
     * @return
     */
    public static GroMoreAdUtil getInstance() {
        return instance;
    }

    /**
     * 初始化Gromore
     * @param context
     * @param isDebug
     * @param openGromore
     */
    public void initGroMore(Context context,boolean isDebug,String openGromore) {
        /**
         * 初始化GroMore mediaSdk
         */

        GMMediationAdSdk.initialize(context, buildConfig(context,isDebug,openGromore));

    }

    /*
        通过GMAdConfig类构建mediationSDK的初始化参数
         */
    private static GMAdConfig buildConfig(Context context,boolean isDebug,String openGromore) {
        // 这里只设置必须参数

        return new GMAdConfig.Builder()
                .setAppId(MyCommon.getTtMediationAppId(context))
                .setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .setDebug(isDebug) // 测试阶段打开，可以通过日志排查问题
                .build();
    }

    /**
     * 请求开屏广告
     * @param activity
     * @param adUnitId
     * @param pangleSlotId
     * @param timeoutMs
     * @param callback
     */
    public void loadSplash(Activity activity, String adUnitId,
                           String pangleSlotId,
                           int timeoutMs,
                     LoadSplashAdCallback callback) {
        /**
         * 初始化GMSplashAd加载类
         */
        GMSplashAd mTTSplashAd = new GMSplashAd(activity,adUnitId);
        // Adslot
        GMAdSlotSplash splashAdSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(1080, 1920)
                .setSplashPreLoad(true)
                //声音是否静音
                .setMuted(false)
                //音量设置：0-1 浮点类型
                .setVolume(0.0f)
                .setTimeOut(timeoutMs)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .build();

        // The Pangle request info pairs the mediation app id with pangleSlotId. The GMSplashAd
        // created here is not kept by this class; it is handed back on success and must be passed
        // to showSplash.
        mTTSplashAd.loadAd(splashAdSlot,
                new PangleNetworkRequestInfo(MyCommon.getTtMediationAppId(activity), pangleSlotId),
                new GMSplashAdLoadCallback() {

            // Only the SDK error's message is forwarded, together with the FAIL load type.
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                /**
                 * 开屏广告加载失败
                 */
                callback.onSplashAdLoadFail(SDKParams.AdLoadType.FAIL,adError.message);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                /**
                 * 开屏广告加载成功
                 */
                callback.onSplashAdLoadSuccess(SDKParams.AdLoadType.SUCCESS,mTTSplashAd);
            }

            @Override
            public void onAdLoadTimeout() {
                // A timeout has its own callback and hands back no GMSplashAd, so after it the
                // caller has nothing to pass to showSplash.
                callback.onAdLoadTimeout();
            }
        });


    }

    /**
     * 展示开屏广告
     */
    public void showSplash(GMSplashAd mTTSplashAd, ViewGroup view, ShowSplashListener listener) {

        // The listener is attached before showAd so that events raised while showing reach the
        // caller. Each event passes back both the ad and the container, which lets one listener
        // tell several splashes apart.
        mTTSplashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked(mTTSplashAd,view);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow(mTTSplashAd,view);
            }

            @Override
            public void onAdShowFail(AdError adError) {
                listener.onAdShowFail(mTTSplashAd, view, adError);
            }

            @Override
            public void onAdSkip() {
                listener.onAdSkip(mTTSplashAd, view);
            }

            @Override
            public void onAdDismiss() {
                listener.onAdDismiss(mTTSplashAd, view);
            }
        });

        mTTSplashAd.showAd(view);
    }

    /**
     * 加载激励视频, 以 pName_adUnitId 作为缓存key
     * @param activity
     * @param pName
     * @param adUnitId
     * @param userId
     * @param callback
     */
    public void loadRewardAd(Activity activity, String pName, String adUnitId,String userId, LoadRewardAdCallback callback) {

        // The key joins placement name and unit id. For example, pName "home" and adUnitId "945"
        // give "home_945", so one unit can be cached separately for each placement.
        String adName = pName+"_"+adUnitId;

        if (myRewardAdMap.containsKey(adName)) {
            LogUtil.d("已经加载过当前 激励视频");

            /**
             * 如果是已加载过的,  根据状态 返回加载中, 加载失败或者加载成功
             */

            MyRewardAd ad = myRewardAdMap.get(adName);
            // A repeated load never starts a new request. State 1 reports the cached ad as loaded,
            // 2 reports the stored failure, and anything else (the request still running) reports
            // loading. A failed entry stays until showRewardAd drops it, so reloading after a
            // failure first needs a show call.
            int state = ad.getState();
            if (state == 1) {
                callback.onRewardVideoAdLoad(ad);
            } else if (state == 2) {
                callback.onRewardVideoLoadFail(ad);
            } else {
                callback.onRewardVideoLoading(ad);
            }


        } else {
            /**
             * 如果没有, 则开始加载
             */
            doLoadRewardAd(activity, pName,adUnitId,adName, userId,callback);
        }


    }

    /**
     * Creates the cache entry in state 0 and stores it before loadAd runs. A second loadRewardAd
     * for the same key that arrives while the request is running therefore finds the entry and
     * gets onRewardVideoLoading rather than sending a duplicate request.
     */
    private void doLoadRewardAd(Activity activity, String pName, String adUnitId, String adName, String userId, LoadRewardAdCallback callback) {
        /**
         * 初始化加载状态
         */
        MyRewardAd myRewardAd = new MyRewardAd();
        myRewardAd.setState(0);
        myRewardAd.setKey(adName);
        myRewardAd.setUniId(adUnitId);
        myRewardAdMap.put(adName,myRewardAd);



        // 1 竖屏, 2 横屏
        int orientation = DeviceInfo.isLandscape(activity) ? 2 : 1;

        /**
         * 初始化广告加载类
         */

        GMRewardAd mttRewardAd = new GMRewardAd(activity, adUnitId);
        // The slot carries the user id and the orientation read from the activity at load time,
        // with sound on at volume 1.0. Rotating the screen after this call does not change the
        // orientation requested.
        GMAdSlotRewardVideo rewardAdSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(false)
                .setVolume(1.0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setUserID(userId)
                .setOrientation(orientation)
                .build();


        mttRewardAd.loadAd(rewardAdSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // State 2 plus the message records the failure for later load and show calls. The
                // SDK ad is never stored on this path, so getMttRewardAd stays null.
                myRewardAd.setState(2);
                myRewardAd.setMsg(adError.message);
                callback.onRewardVideoLoadFail(myRewardAd);
            }

            @Override
            public void onRewardVideoAdLoad() {
                // Both the loaded and the cached events set state 1 and store the SDK ad, so
                // either one makes the entry showable. The caller can receive both callbacks for a
                // single load.
                myRewardAd.setState(1);
                myRewardAd.setMttRewardAd(mttRewardAd);
                callback.onRewardVideoAdLoad(myRewardAd);
            }

            @Override
            public void onRewardVideoCached() {

                myRewardAd.setState(1);
                myRewardAd.setMttRewardAd(mttRewardAd);
                callback.onRewardVideoCached(myRewardAd);

            }

        });

    }

    /**
     * Shows an entry obtained through loadRewardAd. After the null guard, it acts only on state 1,
     * where it shows the ad, or state 2, where it reports the failure and drops the entry.
     */
    public void showRewardAd(Activity activity, MyRewardAd myRewardAd, ShowRewardAdCallback showRewardAdCallback) {

        // A state-0 entry has no SDK ad yet, so it also ends here with an error instead of waiting
        // for the load. A failed entry has none either and goes on to be dropped below.
        if (myRewardAd == null || (myRewardAd.getMttRewardAd() == null && myRewardAd.getState() != 2)) {
            showRewardAdCallback.onVideoError("该广告对象为空");
            return;
        }

        // The listener is set just before showRewardAd so that each event reaches this call's
        // callback. Showing the same entry again replaces the listener.
        if (myRewardAd.getState() == 1) {
            /**
             * 加载成功的
             */
            myRewardAd.getMttRewardAd().setRewardAdListener(new GMRewardedAdListener() {

                @Override
                public void onRewardedAdShow() {
                    showRewardAdCallback.onRewardedAdShow();
                }

                @Override
                public void onRewardedAdShowFail(AdError adError) {
                    showRewardAdCallback.onRewardedAdShowFail(adError);
                }

                @Override
                public void onRewardClick() {
                    showRewardAdCallback.onRewardClick();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Closing drops the entry, so the next loadRewardAd with this key starts a
                    // fresh request instead of returning the ad that was already shown.
                    myRewardAdMap.remove(myRewardAd.getKey());
                    showRewardAdCallback.onRewardedAdClosed();
                }

                @Override
                public void onVideoComplete() {
                    showRewardAdCallback.onVideoComplete();
                }

                @Override
                public void onVideoError() {
                    // A playback error also drops the entry, so the key can be loaded again.
                    myRewardAdMap.remove(myRewardAd.getKey());
                    showRewardAdCallback.onVideoError("广告激励视频播放失败");
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    showRewardAdCallback.onRewardVerify(rewardItem);
                }

                @Override
                public void onSkippedVideo() {
                    showRewardAdCallback.onSkippedVideo();
                }

            });

            myRewardAd.getMttRewardAd().showRewardAd(activity);


        } else if (myRewardAd.getState() == 2) {
            /**
             * 加载失败的
             */
            showRewardAdCallback.onVideoError("该广告加载失败");
            // The failed entry is removed after reporting, which lets the next load for this key
            // request again.
            myRewardAdMap.remove(myRewardAd.getKey());

        }

    }

    /**
     * 加载插屏广告
     * @param activity
     * @param pName
     * @param adUnitId
     * @param expressViewWidth
     * @param expressViewHeight
     * @param isMuted
     * @param callback
     */
    public void loadChapingAd(Activity activity,
                              String pName,
                              String adUnitId, int expressViewWidth, int expressViewHeight,
                              boolean isMuted, LoadChapingCallback callback) {

        String adName = pName +"_"+adUnitId;

        // An existing entry is returned at once in whatever state it holds, including 0 while its
        // request is still running, so the caller must check the state. The request that is still
        // running reports only to the callback given when it started, not to this one.
        if (myChapingAdMap.containsKey(adName)) {

            MyChapingAd myChapingAd = myChapingAdMap.get(adName);
            callback.onInterstitialLoadFinish(myChapingAd);

        } else {
            // Interstitial requests wait for the mediation config. If the config is already
            // loaded, the request starts now; otherwise a config callback starts it when the
            // config arrives.
            if (TTMediationAdSdk.configLoadSuccess()) {
                /**
                 * 配置已有, 可以直接去请求对应的广告
                 */
                LogUtil.d("已有配置");
                doLoadChapingAd(activity, pName, adUnitId, expressViewWidth, expressViewHeight,adName, isMuted, callback);

            } else {
                // Each call made before the config is ready registers its own callback. Two early
                // calls with the same key both reach doLoadChapingAd, and the second one's entry
                // takes the first one's place in the map.
                TTMediationAdSdk.registerConfigCallback(new TTSettingConfigCallback() {
                    @Override
                    public void configLoad() {
                        doLoadChapingAd(activity, pName, adUnitId, expressViewWidth, expressViewHeight, adName,isMuted, callback);
                    }
                });
            }
        }

    }

    private void doLoadChapingAd(Activity activity,
              String pName,
              String adUnitId,
              int expressViewWidth,
              int expressViewHeight,
              String adName,
              boolean isMuted,
              LoadChapingCallback callback) {


        // The entry is stored in state 0 before the request starts, so repeated loads return it
        // while it is still loading.
        MyChapingAd myChapingAd = new MyChapingAd();
        myChapingAd.setUniId(adUnitId);
        myChapingAd.setState(0);
        myChapingAd.setKey(adName);
        myChapingAdMap.put(adName,myChapingAd);



        final GMInterstitialAd mInterstitialAd = new GMInterstitialAd(activity, adUnitId);
        GMAdSlotInterstitial interstitialAdSlot = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(expressViewWidth, expressViewHeight)
                .build();

        mInterstitialAd.loadAd(interstitialAdSlot, new GMInterstitialAdLoadCallback() {

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                /**
                 * 广告加载失败
                 */
                myChapingAd.setState(2);
                // Failure and success both end in onInterstitialLoadFinish, so the caller tells
                // them apart by state 1 or 2 and by getMsg.
                myChapingAd.setMsg(adError.message);
                /**
                 * 回调Callback
                 */
                callback.onInterstitialLoadFinish(myChapingAd);
            }

            @Override
            public void onInterstitialLoad() {
                /**
                 * 广告加载成功
                 */
                myChapingAd.setState(1);
                myChapingAd.setMsg("加载成功");
                // The SDK ad is stored only on success, and the null check in showChapingAd relies
                // on this.
                myChapingAd.setmInterstitialAd(mInterstitialAd);
                /**
                 * 回调Callback
                 */
                callback.onInterstitialLoadFinish(myChapingAd);
            }


        });
    }

    public void showChapingAd(Activity activity, MyChapingAd myChapingAd, ShowChapingAdCallback showChapingAdCallback) {

        if (myChapingAd == null || (myChapingAd.getmInterstitialAd() == null && myChapingAd.getState() != 2)) {
            /**
             * 广告为空, 提示错误
             */
            showChapingAdCallback.onError("广告对象为空");
        } else {

            // State 0 has no SDK ad, so it is caught by the null check above; a failed entry (2)
            // has none either and is dropped below; other states produce no callback.
            int state = myChapingAd.getState();

            // Same order as for rewarded ads: attach the listener first, then call showAd, so that
            // every event reaches this call's callback.
            if (state == 1) {
                /**
                 * 加载成功的广告
                 */
                myChapingAd.getmInterstitialAd().setAdInterstitialListener(new GMInterstitialAdListener() {

                    @Override
                    public void onInterstitialShow() {
                        showChapingAdCallback.onInterstitialShow();
                    }

                    @Override
                    public void onInterstitialShowFail(AdError adError) {
                        showChapingAdCallback.onInterstitialShowFail(adError);
                    }

                    @Override
                    public void onInterstitialAdClick() {
                        showChapingAdCallback.onInterstitialAdClick();
                    }

                    @Override
                    public void onInterstitialClosed() {
                        // Closing removes the entry, so the next loadChapingAd for this key
                        // requests a new ad.
                        myChapingAdMap.remove(myChapingAd.getKey());
                        showChapingAdCallback.onInterstitialClosed();
                    }

                    @Override
                    public void onAdOpened() {
                        showChapingAdCallback.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        showChapingAdCallback.onAdLeftApplication();
                    }
                });

                myChapingAd.getmInterstitialAd().showAd(activity);

            } else if (state == 2) {
                /**
                 * 加载失败的广告
                 */
                showChapingAdCallback.onError("该广告为加载失败的广告");
                // The failed entry is dropped after reporting, so loading this key again starts a
                // new request.
                myChapingAdMap.remove(myChapingAd.getKey());
            }
        }


    }

    private TTVideoOption getTTVideoOption() {
        //声明部分广告平台需要的个性化配置
        //gdt平台可通过GDTExtraOption.Builder()构建设置
        GDTExtraOption gdtOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(true)//视频自动播放时，是否静音
                .setGDTDetailPageMuted(false)//落地页视频是否静音
                .setGDTEnableDetailPage(true)//是否允许落地页
                .setGDTEnableUserControl(false)//是否启用用户控制
                .setGDTMaxVideoDuration(0)//视频最大时长
                .setGDTMinVideoDuration(0)//视频最小时长
                .setAutoPlayPolicy(1)//视频播放策略
                .setDownAPPConfirmPolicy(0)//下载合规弹框
                .setBrowserType(0)
                .build();

        //百度平台的配置
        BaiduExtraOptions baiduOption = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2)
                .setCacheVideoOnlyWifi(true)
                .build();

        // Unlike the isMuted overload below, this option has fixed values: sound on, admob volume
        // 1, and a Baidu option attached next to the GDT one.
        return new TTVideoOption.Builder()
                .setMuted(false)//视频是否静音
                .setAdmobAppVolume(1f)//admob平台应用内混音播放背景音频的音量
                .setGDTExtraOption(gdtOption)
                .setBaiduExtraOption(baiduOption)
                .build();

    }

    /**
     * Banner loads are not cached. Each call builds a new GMBannerAd and wires its events to the
     * listener before loading, then hands the loaded ad to onAdLoaded for the caller to display.
     */
    public void loadBanner(Activity activity,
                           String adUnitId,
                           int adCount,
                           boolean isDownMin,
                           int expressViewWidth,
                           int expressViewHeight,
                           LoadBannerListener listener) {
        GMBannerAd mTTBannerViewAd = new GMBannerAd(activity, adUnitId);
        mTTBannerViewAd.setAdBannerListener(new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            /**
             * banner被关闭事件
             */
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            /**
             * banner被点击事件
             */
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            /**
             * banner展示成功
             */
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            /**
             * banner展示失败
             */
            @Override
            public void onAdShowFail(AdError adError) {
                listener.onAdShowFail(adError);
            }
        });

        // The image size comes from expressViewWidth and expressViewHeight, and the slot allows a
        // close button and rotates every 30 seconds.
        GMAdSlotBanner slotBanner = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(expressViewWidth, expressViewHeight)
                .setRefreshTime(30)//设置banner轮播时间，单位秒
                .setAllowShowCloseBtn(true)//是否允许banner显示关闭按钮
                .build();

        mTTBannerViewAd.loadAd(slotBanner, new GMBannerAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(AdError adError) {
                /**
                 * banner加载失败回调
                 */
                listener.onAdFailedToLoad(adError.message);
            }

            @Override
            public void onAdLoaded() {
                /**
                 * banner加载成功回调
                 */
                listener.onAdLoaded(mTTBannerViewAd);
            }

        });

    }

    /**
     * 加载信息流广告
     * @param activity
     * @param pName
     * @param adUnitId 广告Id
     * @param expressViewWidth
     * @param expressViewHeight
     * @param loadSize 加载个数 必须大于0小于等于3
     * @param isMuted
     * @param callback LoadListAdCallback
     */
    public void loadListAd(Activity activity,
                           String pName,
                           String adUnitId,
                           int expressViewWidth,
                           int expressViewHeight,
                           int loadSize,
                           boolean isMuted,
                           LoadListAdCallback callback) {

        // loadSize must be 1, 2 or 3. Any other value, such as 0 or 4, starts no request and calls
        // no callback.
        if (loadSize <= 3 && loadSize > 0) {
            doLoadListAd(activity,adUnitId,expressViewWidth,expressViewHeight,loadSize,isMuted,callback);
        }
    }

    private void doLoadListAd(Activity activity,
                              String adUnitId,
                              int expressViewWidth,
                              int expressViewHeight,
                              int loadSize,
                              boolean isMuted,
                              LoadListAdCallback callback) {


        // Native list ads use TTUnifiedNativeAd and AdSlot rather than a GM slot class, with video
        // settings from getTTVideoOption(isMuted).
        TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(activity, adUnitId);


        //视频相关配置
        TTVideoOption ttVideoOption = getTTVideoOption(isMuted);
        /**
         * 设置GdtNativeAdLogoParams参数,配置广点通广告logo位置(右上角)
         */
        int logoWidth = DensityUtil.dip2px(activity, 40);
        // The GDT logo box is 40 by 13 dp, passed through DensityUtil.dip2px for this activity and
        // pinned top-right by the gravity flags.
        int logoHeight = DensityUtil.dip2px(activity, 13);
        FrameLayout.LayoutParams logoLayoutParams =
                new FrameLayout.LayoutParams(logoWidth,logoHeight, Gravity.TOP|Gravity.RIGHT);
        // setAdCount asks for loadSize ads, and doBannerRender then works through whatever list
        // comes back in onAdLoaded.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setAdStyleType(1)
                //期望个性化模板广告view的size,单位dp
                .setImageAdSize(expressViewWidth, expressViewHeight)//单位dp
                .setAdCount(loadSize)
                .setGdtNativeAdLogoParams(logoLayoutParams)
                .build();

        mTTAdNative.loadAd(adSlot, new TTNativeAdLoadCallback() {

            // The failure callback receives the whole AdError's toString, not only its message as
            // the other formats here pass on.
            @Override
            public void onAdLoadedFial(AdError adError) {
                /**
                 * 信息流请求失败，此处返回广告加载失败的回调
                 */
                callback.onAdLoadedFail(adError.toString());
            }

            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                // Each load starts a fresh result list, which doBannerRender fills as it renders
                // the ads one after another.
                List<TTNativeAd> mTTNativeAdList = new ArrayList<TTNativeAd>();
                doBannerRender(ads,mTTNativeAdList,callback);
            }


        });

    }

    /**
     * isMuted drives the overall mute and both GDT mute flags, so one flag silences autoplay and
     * the detail page alike; the admob volume is 0.
     */
    private TTVideoOption getTTVideoOption(boolean isMuted) {
        //声明部分广告平台需要的个性化配置
        //gdt平台可通过GDTExtraOption.Builder()构建设置
        GDTExtraOption gdtOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(isMuted)//视频自动播放时，是否静音
                .setGDTDetailPageMuted(isMuted)//详情页面是否静音播放视频
                .setGDTEnableDetailPage(true)//是否允许落地页
                .setGDTEnableUserControl(false)//是否启用用户控制
                .setGDTMaxVideoDuration(15)//最大视频时长，精确到秒
                .setGDTMinVideoDuration(5)//最小视频时长，精确到秒
                .setAutoPlayPolicy(1)//视频广告播放策略
                .setDownAPPConfirmPolicy(0)//下载提示策略
                .setBrowserType(0)
                .build();

        return new TTVideoOption.Builder()
                .setMuted(isMuted)//视频是否静音
                .setAdmobAppVolume(0f)//admob平台应用内混音播放背景音频的音量
                .setGDTExtraOption(gdtOption)
                .build();

    }

    /**
     * 依次渲染广告, 全部渲染成功后回调结果列表
     * @param ads 待渲染的广告
     * @param mTTNativeAdList 已渲染成功的广告
     * @param callback
     */
    public void doBannerRender(List<TTNativeAd> ads, List<TTNativeAd> mTTNativeAdList, LoadListAdCallback callback) {
        // Renders recursively: each call renders the head of ads, and that ad's success removes it
        // and calls again, so ads render strictly one at a time. For example, with three ads: ad0
        // renders and moves to the results, then ad1, then ad2; the fourth call finds ads empty
        // and three results, and calls onAdLoaded with all three.
        if (ads != null && ads.size() > 0) {

            TTNativeAd ad = ads.get(0);
            // Click and show events are ignored here; only render success and failure drive the
            // chain.
            ad.setTTNativeAdListener(new TTNativeExpressAdListener() {
                /**
                 * 广告点击回调
                 */
                @Override
                public void onAdClick() {

                }

                /**
                 * 广告成功展示
                 */
                @Override
                public void onAdShow() {

                }

                /**
                 * 广告渲染成功
                 * @param width
                 * @param height
                 */
                @Override
                public void onRenderSuccess(float width, float height) {
                    // The ad goes into the results first. Removing index 0 from the list the SDK
                    // passed in is what moves the chain on to the next ad.
                    mTTNativeAdList.add(ad);
                    /*
                        在加入到结果集合之后, 从待渲染集合中移除掉该对象,
                        再渲染下一个
                     */

                    ads.remove(0);

                    doBannerRender(ads, mTTNativeAdList, callback);

                }

                /**
                 * 广告渲染失败
                 * @param view
                 * @param msg
                 * @param code
                 */
                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // One failed render ends the chain. Ads already rendered are not reported, and
                    // the ones still waiting are never rendered.
                    callback.onAdLoadedFail("渲染失败 msg:"+msg);
                }
            });

            // render is called only after the listener is set, so its outcome reaches this chain.
            ad.render();

        } else if (mTTNativeAdList.size() > 0) {
            // Reached only after every ad has rendered, because a render failure never calls back
            // into this method.
            callback.onAdLoaded(mTTNativeAdList);

        } else {

            // A null or empty list from the SDK ends here with a failure.
            callback.onAdLoadedFail("渲染失败异常");

        }


    }

    /**
     * Unlike the other loads, the entry is both returned to the caller at once and stored by unit
     * id, so showFullVideoAd can find it by that id even while it is still loading.
     */
    public MyFullVideoAd preloadFullVideoAd(Activity activity,
                                            String adUnitId,
                                                   String userId,
                                                   LoadFullVideoAdCallback callback) {

        /**
         * 初始化全屏广告对象
         */
        MyFullVideoAd fullVideoAd = new MyFullVideoAd();
        /**
         * 初始化广告加载状态
         */
        fullVideoAd.setState(0);
        /**
         * 记录此对象 uniId
         */
        fullVideoAd.setUniId(adUnitId);
        /**
         * 将广告加入Map集合
         */
        myFullVideoAdMap.put(adUnitId, fullVideoAd);


        // 1 竖屏, 2 横屏
        int orientation = DeviceInfo.isLandscape(activity) ? 2 : 1;

        final GMFullVideoAd mTTFullVideoAd = new GMFullVideoAd(activity, adUnitId);
        GMAdSlotFullVideo fullVideoAdSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(userId)//用户id
                .setOrientation(orientation)//期望视频的播放方向
                .build();

        // loadFinish fires for load success, cache completion and failure alike, so one successful
        // load can call it twice; the caller tells outcomes apart by the entry's state.
        mTTFullVideoAd.loadAd(fullVideoAdSlot, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoAdLoad() {

                fullVideoAd.setState(1);
                fullVideoAd.setmTTFullVideoAd(mTTFullVideoAd);
                callback.loadFinish(fullVideoAd);

            }

            @Override
            public void onFullVideoLoadFail(AdError adError) {

                // A failure keeps the entry in the map with state 2 and its message, so
                // showFullVideoAd can report the failure and then remove the entry.
                fullVideoAd.setState(2);
                fullVideoAd.setMsg(adError.message);
                callback.loadFinish(fullVideoAd);
            }

            @Override
            public void onFullVideoCached() {
                fullVideoAd.setState(1);
                fullVideoAd.setmTTFullVideoAd(mTTFullVideoAd);
                callback.loadFinish(fullVideoAd);
            }
        });


        // The returned object is the same one held in myFullVideoAdMap, so later state changes
        // made by the load callbacks show up in it.
        return fullVideoAd;

    }

    /**
     * 展示预加载的广告页面
     * @param activity
     * @param uniId
     * @param callback
     */
    public void showFullVideoAd(Activity activity, String uniId, ShowFullVideoAdCallback callback) {

        // Looks up by the unit id given to preloadFullVideoAd. A unit that was never preloaded, or
        // whose entry was already removed after closing or failure, reports an error instead.
        if (myFullVideoAdMap.containsKey(uniId)) {

            MyFullVideoAd ad = myFullVideoAdMap.get(uniId);
            // A key mapped to null is reported and removed, so later calls for it fall to the
            // not-preloaded branch.
            if (ad == null) {
                callback.onVideoError("全屏广告对象为null");
                myFullVideoAdMap.remove(uniId);

                return;
            }

            int state = ad.getState();
            // State 0 only sets the showed flag and returns with no callback. Nothing in this
            // class shows the ad later, when its load finishes.
            if (state == 0) {

                /**
                 * 当前广告对象正在加载
                 * 将状态设置为尝试显示
                 */

                ad.setShowed(true);

            } else if (state == 1){

                showFullVideo(activity, uniId, callback, ad);

            } else if (state ==2) {
                /**
                 * 加载失败,
                 * 为了保证失败后再次进行加载,
                 * 所以将当前广告对象从Map集合移除掉
                 */
                myFullVideoAdMap.remove(uniId);
                // The stored failure message is reported after removal, so a new preload of this
                // unit is needed before it can be shown.
                callback.onVideoError(ad.getMsg());
            }

        } else {
            callback.onVideoError("没有预加载过该条全屏广告");
        }
    }

    /**
     * 展示全屏广告
     * @param activity
     * @param uniId
     * @param callback
     * @param ad
     */
    private void showFullVideo(Activity activity, String uniId,ShowFullVideoAdCallback callback, MyFullVideoAd ad) {
        /**
         * 获取SDK返回的全屏对象
         */
        GMFullVideoAd ttFullVideoAd = ad.getmTTFullVideoAd();

        /**
         * 设定GroMore聚合平台回调
         */
        ttFullVideoAd.setFullVideoAdListener(new GMFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                callback.onFullVideoAdShow();
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                callback.onFullVideoAdShowFail(adError);
            }

            @Override
            public void onFullVideoAdClick() {
                callback.onFullVideoAdClick();
            }

            @Override
            public void onFullVideoAdClosed() {
                // As with reward and interstitial ads, closing removes the shown ad from the cache
                // (not a newer preload of the unit), so a new preload is needed to show it again.
                if (myFullVideoAdMap.get(uniId) == ad) {
                    myFullVideoAdMap.remove(uniId);
                }
                callback.onFullVideoAdClosed();
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                // A playback error reports a fixed message but, unlike closing, leaves the entry
                // in the map in state 1.
                callback.onVideoError("全屏广告回调失败");
            }

            @Override
            public void onSkippedVideo() {
                callback.onSkippedVideo();

            }
        });

        /*
            展示方法
         */
        ttFullVideoAd.showFullAd(activity);

    }

}
