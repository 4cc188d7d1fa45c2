/*
 * Stand-in for the WeChat OpenSDK's IWXAPI implementation, standing in for WeChat too: sendReq
 * answers at once by starting the app's <package>.wxapi.WXEntryActivity (new task) with the answer
 * in the intent, and handleIntent reads it back. An auth code is "<openid>-<nonce>": the openid is
 * made once per app install (kept in SharedPreferences), the nonce is new each time.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.UUID;

class WXApiStandIn implements IWXAPI {

    private static final String TAG = WXAPIFactory.TAG;
    private static final String PREFS = "wechat_stand_in";
    private static final String KEY_OPENID = "openid";

    private static final String EXTRA_TYPE = "_wxapi_stand_in_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "_wxapi_stand_in_err_str";
    private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";
    private static final String EXTRA_CODE = "_wxapi_stand_in_code";
    private static final String EXTRA_STATE = "_wxapi_stand_in_state";

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    /**
     * This always returns true, even while isWXAppInstalled is false; the OpenSDK's registerApp
     * can return false.
     */
    @Override
    public boolean registerApp(String appId) {
        Log.d(TAG, "registerApp appId:" + appId);
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return WXAPIFactory.isInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!WXAPIFactory.isInstalled()) {
            Log.d(TAG, "sendReq: WeChat not installed");
            return false;
        }
        String packageName = context.getPackageName();
        Intent answer = new Intent();
        answer.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        // No checkArgs runs here. The OpenSDK's sendReq returns false for a request that fails it,
        // such as a SendAuth.Req without a scope.
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            Log.d(TAG, "sendReq SendAuth appId:" + appId + ", scope:" + auth.scope + ", state:"
                    + auth.state + ", transaction:" + auth.transaction);
            int errCode = WXAPIFactory.takeNextErrCode();
            putAnswer(answer, ConstantsAPI.COMMAND_SENDAUTH, errCode);
            answer.putExtra(EXTRA_STATE, auth.state);
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                answer.putExtra(EXTRA_CODE, openId() + "-" + newHex());
            }
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            WXMediaMessage m = share.message;
            Log.d(TAG, "sendReq SendMessageToWX appId:" + appId + ", scene:" + share.scene
                    + ", transaction:" + share.transaction
                    + (m == null ? ", no message" : ", title:" + m.title + ", description:"
                    + m.description + ", media:" + m.mediaObject + ", thumb bytes:"
                    + (m.thumbData == null ? 0 : m.thumbData.length)));
            putAnswer(answer, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, WXAPIFactory.takeNextErrCode());
        } else {
            Log.d(TAG, "sendReq: request type " + (req == null ? null : req.getType())
                    + " not supported");
            return false;
        }
        try {
            context.startActivity(answer);
            return true;
        } catch (Throwable e) {
            Log.d(TAG, "sendReq: cannot start " + answer.getComponent() + ": " + e);
            return false;
        }
    }

    /**
     * Only the answers this stub's sendReq builds are recognised. onReq is never called, unlike
     * the OpenSDK, which also hands WeChat's requests to it.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            Log.d(TAG, "handleIntent: no WeChat answer in " + intent);
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            Log.d(TAG, "handleIntent: answer type " + type + " not supported");
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        Log.d(TAG, "handleIntent type:" + type + ", errCode:" + resp.errCode + ", errStr:"
                + resp.errStr + ", transaction:" + resp.transaction);
        if (handler != null) {
            handler.onResp(resp);
        }
        return true;
    }

    private static void putAnswer(Intent answer, int type, int errCode) {
        answer.putExtra(EXTRA_TYPE, type);
        answer.putExtra(EXTRA_ERR_CODE, errCode);
        if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            answer.putExtra(EXTRA_ERR_STR, "auth denied");
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            answer.putExtra(EXTRA_ERR_STR, "user cancelled");
        }
    }

    /** This install's WeChat user: made once, then read back. Neither part of a code holds '-'. */
    private String openId() {
        synchronized (WXApiStandIn.class) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String openId = sp.getString(KEY_OPENID, "");
            if (openId.isEmpty()) {
                openId = "o" + newHex();
                sp.edit().putString(KEY_OPENID, openId).commit();
            }
            return openId;
        }
    }

    private static String newHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
