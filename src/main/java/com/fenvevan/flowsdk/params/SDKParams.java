/*
 * Groups the string keys and integer status codes that the SDK exchanges with callers and the
 * server into nested constant classes.
 */
package com.fenvevan.flowsdk.params;

public class SDKParams {
    public static class SdkApi {
        public static final String ACTIIVATION = "activation";
        /**
         * The int groups reuse the same small values, with 0 for failure and 1 for success in most
         * of them. A code only has meaning together with its group: for example, 2 is CANCEL here,
         * TIME_OUT in AdLoadType and LOGIN_FAIL in AdVerify.
         */
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
    }

    public static class AdType {
        /**
         * Ad network codes are strings "1" through "4", not ints, so they must be compared as
         * strings.
         */
        public static final String CHUAN_SHAN_JIA = "1";
        public static final String YOU_LIANG_HUI = "2";
        public static final String GRO_MORE = "3";
        public static final String VIVO_AD = "4";
    }

    public static class Init {
        public static final String APP_V = "appv";
    }

    public static class Service {
        /**
         * The key of the result code in server JSON. OkHttpClientInstance's retry check reads the
         * same "ret" key as a literal, not through this constant.
         */
        public static final String RET = "ret";
        public static final String MSG = "msg";
        public static final String CONTENT = "content";
    }

    public static class AdLoadType {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int TIME_OUT = 2;
        public static final int SKIP = 3;
    }

    public static class AdVerify {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int LOGIN_FAIL = 2;
    }

    public static class AdShowType {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int TIME_OUT = 2;
        public static final int SKIP = 3;
        public static final int CLICK = 4;
    }

    public static class PushType {
        public static final int LOCAL = 0;
        public static final int SERVER = 1;
        public static final int SCHEME = 2;
    }

    public static class ExitGame {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
    }

    public static class LoginType {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
    }

    public static class BindType {
        /**
         * Numbered from 1, so unlike the status groups none of these bind types uses 0.
         */
        public static final int BIND_FRIEND = 1;
        public static final int BIND_PUSH_ID = 2;
        public static final int BIND_WECHAT = 3;

    }

    public static class Event {
        public static final String LOGIN_EVENT = "login";
        public static final String PERMISSION_EVENT = "permission";
        public static final String PRIVACY_EVENT = "privacy";
    }

    public static class AliveConfig {
        /**
         * Each key string is spelled exactly like its constant's name.
         */
        public static final String VERSION = "VERSION";
        public static final String SHOW_BANNER_COUNT = "SHOW_BANNER_COUNT";
        public static final String CHECK_DUR = "CHECK_DUR";
        public static final String SHOW_NATIVE_COUNT = "SHOW_NATIVE_COUNT";
        public static final String IS_UPDATE = "IS_UPDATE";
        public static final String OPEN_APP_TIME = "OPEN_APP_TIME";

    }
}
