package com.fenvevan.flowsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface WZSDKStatus {
    void init(Activity activity, String id, WSDKCallback wsdkCallback);
    void login(Activity activity, String id, WSDKCallback wsdkCallback);
    void login2(Activity activity, String id, WSDKCallback wsdkCallback);
    /**
     * This writes content under fileName, and loadData reads back by the same name.
     */
    void writeData(Activity activity, String fileName, String content);
    String loadData(Activity activity, String fileName);
    void clipboard(Activity activity, String type, final WSDKCallback wsdkCallback);
    void shareWeChat(String text, WSDKCallback wsdkCallback);
    void fly(Activity activity, String info);
    void getPushId(WSDKCallback wsdkCallback);
    String getPushUid();
    String getInvitation();
    void setPushCallback(WSDKCallback wsdkCallback);
    void getShareImages(final Context context, final String srcUrl, WSDKCallback wsdkCallback);
    void showPrivate(Activity activity);
    void showUser(Activity activity);
    void onCreate(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onBackPressed(Activity activity, WSDKCallback wsdkCallback);
    void showNotificationBar(Activity activity, String text);
    void wbind(Activity activity, WSDKCallback wsdkCallback);
    /**
     * getEnCode and deCode each take a context and a key string and return a string result.
     */
    String getEnCode(Context context, String key);
    String deCode(Context context, String key);
    /**
     * The analytics login paths pass a JSON string holding "uid" here.
     */
    void setData(String data);
    void showVerification(Activity activity, String phone, WSDKCallback wsdkCallback);
    void onNewIntent(Activity activity, Intent intent);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onRestart(Activity activity);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    /**
     * These lifecycle hooks mirror the Activity callbacks and are meant to be forwarded from the
     * host Activity.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 注册事件
     * @param loginMethod 注册方式
     * @param uid uid
     */
    void registerEvent(String loginMethod, String uid);

    /**
     * 登陆事件
     * @param register 注册方式
     * @param uid uid
     */
    void loginEvent(String register, String uid);

    /**
     * 登陆事件
     * @param isRegister 是否同时上报注册
     * @param register 注册方式
     * @param uid uid
     */
    void loginEvent(boolean isRegister,String register, String uid);

    /**
     * 自定义事件
     * @param event 事件名称
     * @param jsonStr json格式的数据
     */
    void customUpLoadEvent(String event, String jsonStr);


    /**
     * This lists the ad operations. Most ad types have a load method to prepare an ad and a
     * separate show method that reports through the callback.
     */
    interface AdAction {
        void showInteractionAd(Activity activity, String width, String height,int ad_width,int ad_height, WSDKCallback wsdkCallback);
        void loadInteractionAd(Activity activity, String width, String height,int ad_width,int ad_height);
        public void showRewardAd(Activity activity,String ad_id,String reward_id,WSDKCallback wsdkCallback);
        /**
         * This overload also carries rewardData alongside the reward id.
         */
        public void showRewardAd(Activity activity,String ad_id,String reward_id,String rewardData,WSDKCallback wsdkCallback);
        public void loadRewardAd(Activity activity,String ad_id,String reward_id);
        public void loadFullVideoAd(Activity activity,String ad_id,String reward_id);
        public void showFullVideoAd(Activity activity,String ad_id,String reward_id,WSDKCallback wsdkCallback);
        public void showSplash(Activity activity,String width, String height, WSDKCallback wsdkCallback);
        public void showBannerAd(Activity activity,String width, String height, WSDKCallback wsdkCallback);
        public void loadBannerAd(Activity activity,String width, String height);
        public void closeBannerAd(Activity activity);

        void loadListAd(Activity activity, String width, String height,int ad_width,int ad_height);

        /**
         * orientationX and orientationY are passed alongside the ad size to place the list ad.
         */
        void showListAd(Activity activity, String width, String height,int orientationX,int orientationY,int ad_width,int ad_hight, WSDKCallback wsdkCallback);

        /**
         * List ads are closed and hidden by tag, so the same tag has to be used when they are
         * shown.
         */
        void closeListAd(Activity activity, String tag);

        /**
         * This takes its own app and code ids rather than the ids used by the other ad calls.
         */
        void initSplash(Activity activity, String qqAppId, String qqCodeId, WSDKCallback wsdkCallback);

        // 开屏广告
        void adSplash(Activity activity, WSDKCallback wsdkCallback);

        void showPageBanner(Activity activity, String ad_id);

        void hideListAd(Activity activity, String tag, String adType);

        /**
         * 没有广告的时候调用回调
         */
        void noneAdShow(Activity activity, String ad_id, WSDKCallback wsdkCallback);
    }
}
