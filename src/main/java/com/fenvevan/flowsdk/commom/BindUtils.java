/*
 * Sends account bind requests to the server through MyRequestManager.bindUser, with one public
 * method per bind type: push ID, BIND_WECHAT and invite code. Each request is asynchronous and its
 * outcome is only logged, so callers get nothing back. The push bind first fetches the push ID
 * from WZSDK_Platform and sends the request inside that callback. The invite bind keeps a
 * process-wide flag so that a confirmed invite is not sent again.
 */
package com.fenvevan.flowsdk.commom;

import android.app.Activity;
import android.content.Context;

import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.params.SDKParams;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用户绑定相关的
 */
public class BindUtils {
    private static final String TAG = "[BindUtils]";
    /**
     * Static, so it persists for the whole process. It is set only after an invite bind that the
     * server answers with ret 1; any other answer leaves it false so the next call retries.
     */
    private static boolean isBindInvite = false;
    //绑定pushid（绑定类型 2）
    public static void bindPushId(final Activity activity, final LoginInfo loginInfo){
       // The bind request is sent only after getPushId reports back, so the push ID always comes
       // from this callback's data.
       WZSDK_Platform.getInstance().getPushId(new WSDKCallback() {
           @Override
           public void onFinished(int code, JSONObject data) {
               // A null data object throws on optString; the catch absorbs it, and no bind request
               // is made.
               try {
                   String pushId = data.optString("pushId");
                   // The push ID goes in the ID argument, and the invite-code argument is empty
                   // for this bind type.
                   MyRequestManager.getInstance().bindUser(activity,
                           loginInfo,
                           pushId,
                           SDKParams.BindType.BIND_PUSH_ID,
                           "", new OkHttpInterface.CallBack() {
                       @Override
                       public void onSuccess(int code, Call call, Response response, Object data) {
                           LogUtil.d(TAG+"绑定pushId完毕 data:"+data);
                       }
                       @Override
                       public void onFailure(int code, Call call, String msg) {
                           LogUtil.d(TAG+"绑定pushId失败 msg:"+msg);
                       }
                   });
               }catch (Throwable e){
                   e.printStackTrace();
               }
           }
       });

    }
    //绑定微信（绑定类型 3）
    public static void bindWeChat(final Activity activity, final LoginInfo loginInfo){
        // Both the ID and the invite-code arguments are empty, so the request carries only the
        // login info and the bind type.
        MyRequestManager.getInstance().bindUser(activity, loginInfo,
                "",
                SDKParams.BindType.BIND_WECHAT,
                "", new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        LogUtil.d(TAG+"绑定微信完毕 msg:"+data);
                    }
                    @Override
                    public void onFailure(int code, Call call, String msg) {
                        LogUtil.d(TAG+"绑定微信失败 msg:"+msg);
                    }
                });
    }

    //绑定邀请码（绑定类型 1），成功后不再重复绑定
    public static void bindInvite(Context context, final LoginInfo loginInfo, String inviteCode){
        // Stops repeat invite binds once one has succeeded, and binds no empty invite code. Two
        // calls made before the first reply arrives can still both send a request.
        if (isBindInvite || inviteCode == null || inviteCode.isEmpty())
            return;
        // The invite code travels in the last string argument, and the ID argument is empty.
        MyRequestManager.getInstance().bindUser(context, loginInfo,
                "",
                SDKParams.BindType.BIND_FRIEND,
                inviteCode, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        LogUtil.d(TAG+"绑定邀请码完毕 msg:"+data);
                        try {
                            // The reply is turned into text with String.valueOf and parsed as
                            // JSON. For example, {"ret":1} sets the flag, while {"ret":0} or a
                            // missing ret gives 0 and leaves it false. Text that is not JSON
                            // throws into the catch below.
                            if (new JSONObject(String.valueOf(data)).optInt("ret") == 1)
                                isBindInvite = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int code, Call call, String msg) {
                        LogUtil.d(TAG+"绑定邀请码失败 msg:"+msg);
                    }
                });
    }

}
