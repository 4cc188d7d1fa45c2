/*
 * Declares the SDK facade a host calls for setup and login, keyed data storage, clipboard and
 * sharing, push ids, the private and user pages, and the encode and decode helpers. It also covers
 * analytics reports and forwarding of Activity lifecycle callbacks, and nests the AdAction
 * contract for ads. Asynchronous outcomes arrive through a WSDKCallback argument. Only loadData,
 * getPushUid, getInvitation, getEnCode and deCode return a String directly.
 */
package com.fenvevan.flowsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface WZSDKStatus {
    void init(Activity activity, String appv, WSDKCallback wsdkCallback);
    void login(Activity activity, String id, WSDKCallback wsdkCallback);
    void login2(Activity activity, String id, WSDKCallback wsdkCallback);
    /**
     * This writes data under key, and loadData reads back by the same key.
     */
    void writeData(Activity activity, String key, String data);
    String loadData(Activity activity, String key);
    /**
     * The final modifier on the callback parameter has no effect on implementers; they may declare
     * it without final.
     */
    void clipboard(Activity activity, String text, final WSDKCallback wsdkCallback);
    void shareWeChat(String text, WSDKCallback wsdkCallback);
    void fly(Activity activity, String info);
    void getPushId(WSDKCallback wsdkCallback);
    String getPushUid();
    String getInvitation();
    void setPushCallback(WSDKCallback wsdkCallback);
    /**
     * Unlike most members here, this takes a Context rather than an Activity, so an implementation
     * cannot rely on having an Activity.
     */
    void getShareImages(final Context context, final String srcUrl, WSDKCallback wsdkCallback);
    void showPrivate(Activity activity);
    void showUser(Activity activity);
    /**
     * These lifecycle methods, through onActivityResult, mirror the Activity callback signatures
     * with the Activity added as the first argument.
     */
    void onCreate(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onBackPressed(Activity activity, WSDKCallback wsdkCallback);
    void showNotificationBar(Activity activity, String text);
    void wbind(Activity activity, WSDKCallback wsdkCallback);
    /**
     * getEnCode and deCode take a Context and a key and return a String, with no callback, so
     * implementations must produce their result synchronously.
     */
    String getEnCode(Context context, String key);
    String deCode(Context context, String key);
    /**
     * TTAnalytics passes a same-named setData on WZSDK_Platform a JSON string such as
     * {"uid":"42"}.
     */
    void setData(String data);
    void showVerification(Activity activity, String token, WSDKCallback wsdkCallback);
    void onNewIntent(Activity activity, Intent intent);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onRestart(Activity activity);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    /**
     * The analytics methods that follow take plain Strings and no Activity or callback; one
     * loginEvent overload adds an isRegister flag with the same parameters as
     * TTAnalytics.loginEvent.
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
     * A nested interface is implicitly static, so it is implemented independently of WZSDKStatus;
     * most ad types come as a void load method without a callback and a show method that reports
     * through WSDKCallback.
     */
    interface AdAction {
        /**
         * Interaction ads take an explicit width and height in pixels as ints, as list ads do,
         * while reward, full-video and splash ads take no size.
         */
        void showInteractionAd(Activity activity, String unitId, String loadPname,int width,int height, WSDKCallback wsdkCallback);
        void loadInteractionAd(Activity activity, String unitId, String loadPname,int width,int height);
        public void showRewardAd(Activity activity,String unitId,String loadPname,WSDKCallback wsdkCallback);
        /**
         * This overload also carries rewardData alongside the page name.
         */
        public void showRewardAd(Activity activity,String unitId,String loadPname,String rewardData,WSDKCallback wsdkCallback);
        /**
         * The load methods return nothing and take no callback, so a caller learns of a load
         * outcome only through the matching show call.
         */
        public void loadRewardAd(Activity activity,String unitId,String loadPname);
        public void loadFullVideoAd(Activity activity,String unitId,String loadPname);
        public void showFullVideoAd(Activity activity,String unitId,String loadPname,WSDKCallback wsdkCallback);
        public void showSplash(Activity activity,String unitId, String loadPname, WSDKCallback wsdkCallback);
        /**
         * Banners are described by a JSON array string instead of a loadPname and size.
         */
        public void showBannerAd(Activity activity,String unitId, String jsonArrayString, WSDKCallback wsdkCallback);
        public void loadBannerAd(Activity activity,String unitId, String jsonArrayString);
        /**
         * The close call takes no unit id, so it cannot name one banner among several.
         */
        public void closeBannerAd(Activity activity);

        void loadListAd(Activity activity, String unitId, String loadPname,int width,int height);

        /**
         * x and y are passed alongside the ad size to place the list ad.
         */
        void showListAd(Activity activity, String unitId, String loadPname,int width,int height,int x,int y, WSDKCallback wsdkCallback);

        /**
         * List ads are closed by tag: the loadPname they were shown with.
         */
        void closeListAd(Activity activity, String tag);

        /**
         * Splash has three entry points: initSplash and showSplash take a unit id and page name,
         * while adSplash takes only the Activity and callback.
         */
        void initSplash(Activity activity, String unitId, String loadPname, WSDKCallback wsdkCallback);

        // 开屏广告
        void adSplash(Activity activity, WSDKCallback wsdkCallback);

        /**
         * Unlike showBannerAd, this takes no callback.
         */
        void showPageBanner(Activity activity, String unitId);

        /**
         * Hiding a list ad names both unitId and loadPname, whereas closeListAd takes only the
         * tag.
         */
        void hideListAd(Activity activity, String unitId, String loadPname);

        /**
         * 没有广告的时候调用回调
         */
        void noneAdShow(Activity activity, String options, WSDKCallback wsdkCallback);
    }
}
