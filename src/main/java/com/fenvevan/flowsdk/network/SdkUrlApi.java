/*
 * Holds the server base addresses and the endpoint URLs built from them. Statistics reporting goes
 * to BASE_TJ_URL and API calls go to BASE_URL.
 */
package com.fenvevan.flowsdk.network;

public final class SdkUrlApi {

    public static String BASE_URL = "https://api-flow.sdkservice.example";

    public static String DEV_BASE_URL = "https://devapi-flow.sdkservice.example";

    public static String BASE_TJ_URL = "https://tj.sdkservice.example";


    /**
     * Each URL is concatenated when this nested class is first initialised, because the base
     * fields are not final. Reassigning BASE_URL or BASE_TJ_URL therefore has effect only before
     * that point. DEV_BASE_URL is used by none of these endpoints.
     */
    public static final class URL {
        //统计上报
        public static final String UPLOAD_AD_EVENT = BASE_TJ_URL + "/flow/ad";
        public static final String UPLOAD_EVENT = BASE_TJ_URL + "/flow/event";
        public static final String START_EVENT = BASE_TJ_URL + "/flow/start";
        //登录
        public static final String LOGIN = BASE_URL + "/index/gsdk/login1";
        //绑定pushid
        public static final String BIND_PUSH_ID = BASE_URL + "/index/gsdk/user_bind";
        //保活配置
        public static final String CHECK_ALIVE_CONFIG = BASE_URL + "/index/kalive/check";
        //绑定实名认证
        public static final String REAL_NAME_URL = BASE_URL + "/index/gsdk/bind_real";
        //刷新广告凭证
        public static final String REFRESH_AD_CERT = BASE_URL + "/go/index/gsdk/cert";
        //获取验证码
        public static final String GET_CAPTCHA = BASE_URL + "/go/index/gsdk/captcha1";
        //验证验证码
        public static final String VERIFY_CAPTCHA = BASE_URL + "/go/index/gsdk/captcha1_verify";
        //内容安全
        public static final String VOLC_DETECT = BASE_URL + "/index/gsdk/volc_detect";
        //获取分段信息
        public static final String GET_SEG_INFO = BASE_URL + "/go/index/gsdk/seg";
        //激励视频奖励校验
        public static final String REWARD_AD_VERIFY = BASE_URL + "/go/index/gsdk/reward_verify";


    }
}
