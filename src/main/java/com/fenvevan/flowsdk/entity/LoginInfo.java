package com.fenvevan.flowsdk.entity;

/**
 * One login or bind request: its type ("device", "token", "w", ...), the stored token, whether the
 * token is what logs in, and the WeChat code.
 */
public class LoginInfo {
    /**
     * Fields default to "" and false, so an unset field never reads null; the setters do store
     * null when given it.
     */
    private String loginType = "";
    private String token = "";
    /**
     * True when the stored token, rather than the login type's own credential, is what logs in.
     */
    private boolean tokenLogin = false;
    private String code = "";

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenLogin() {
        return tokenLogin;
    }

    public void setTokenLogin(boolean tokenLogin) {
        this.tokenLogin = tokenLogin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
