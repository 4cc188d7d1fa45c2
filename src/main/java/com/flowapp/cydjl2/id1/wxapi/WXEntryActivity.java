package com.flowapp.cydjl2.id1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.login.mode.WeChatMode;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat answers the app's login and share requests by starting this activity. It hands the answer
 * to the callbacks WeChatMode set, then finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "[WXEntryActivity]:";
    /**
     * Static so whichever activity instance WeChat starts can reach them. Each set replaces the
     * earlier callback, and a null callback only gets a log line.
     */
    private static WSDKCallback callback;
    private static WSDKCallback shareCallback;

    public static void setCallback(WSDKCallback loginCallback) {
        callback = loginCallback;
    }

    public static void setShareCallback(WSDKCallback wxShareCallback) {
        shareCallback = wxShareCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, a later getIntent() would still return the intent that first created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            IWXAPI api = WeChatMode.getInstance().getmApi();
            if (api == null) {
                // The process may have been restarted since the request: use the stored app id.
                String wxAppId = SpUtil.getInstance().getSpData(this, "wxAppId", "wxAppId");
                api = WXAPIFactory.createWXAPI(this, wxAppId, true);
            }
            // If the intent carries no WeChat answer, onReq and onResp never run, so the activity
            // must finish here or it stays open and empty.
            if (!api.handleIntent(intent, this)) {
                LogUtil.d(TAG + "intent holds no WeChat answer");
                finish();
            }
        } catch (Throwable e) {
            // Any failure, including one from building the API, still ends in finish() so the
            // blank activity never lingers.
            e.printStackTrace();
            LogUtil.d(TAG + "handleIntent err msg:" + e.getMessage());
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.d(TAG + "onReq type:" + req.getType());
        // Requests from WeChat are only logged. The activity closes either way.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG + "onResp type:" + resp.getType() + ",errCode:" + resp.errCode + ",errStr:" + resp.errStr);
        // Keeps WeChatMode's login timeout quiet.
        WeChatMode.isCallback = true;
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            onLoginResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            onShareResp(resp);
        }
        // Answer types other than login and share reach no callback, but they still close the
        // activity.
        finish();
    }

    private void onLoginResp(BaseResp resp) {
        if (callback == null) {
            LogUtil.d(TAG + "login callback is null");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                json.put("ret", 1);
                // The cast holds because onResp only routes COMMAND_SENDAUTH answers here.
                json.put("code", ((SendAuth.Resp) resp).code);
                json.put("msg", "微信授权成功");
                callback.onFinished(1, json);
            } else {
                json.put("ret", 0);
                json.put("msg", errMsg(resp.errCode, "微信授权"));
                callback.onFinished(0, json);
            }
        } catch (Throwable e) {
            // This catches a throw from the game's callback too, so onResp still reaches finish().
            e.printStackTrace();
            LogUtil.d(TAG + "login callback err msg:" + e.getMessage());
        }
    }

    private void onShareResp(BaseResp resp) {
        // This answer reports the share, so WeChatMode.onResume must not report it again.
        WeChatMode.getInstance().setSharing(false);
        if (shareCallback == null) {
            LogUtil.d(TAG + "share callback is null");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                json.put("ret", 1);
                json.put("msg", "分享完毕");
                shareCallback.onFinished(1, json);
            } else {
                json.put("ret", 0);
                json.put("msg", errMsg(resp.errCode, "微信分享"));
                shareCallback.onFinished(0, json);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "share callback err msg:" + e.getMessage());
        }
    }

    /**
     * The text is the action plus the outcome. For example, ERR_USER_CANCEL with "微信分享" gives
     * "微信分享已取消", and an unlisted code such as -5 gives "微信分享失败 errCode:-5".
     */
    private String errMsg(int errCode, String action) {
        switch (errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return action + "被拒绝";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return action + "已取消";
            default:
                return action + "失败 errCode:" + errCode;
        }
    }
}
