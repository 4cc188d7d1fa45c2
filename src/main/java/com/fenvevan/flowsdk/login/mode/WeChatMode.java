/*
 * Drives WeChat login and image sharing through one shared instance, and binds a WeChat account
 * through a network request. login registers the app id with the WeChat SDK, hands the callback to
 * WXEntryActivity, sends an auth request and posts a delayed timeout check that reads the static
 * isCallback flag. shareImg shares through WeChat via wxShare when the data map holds a usable app
 * id, and opens the system share chooser otherwise. Share completion is reported through the
 * stored shareCallback, from onResume when isSharing is set or from onActivityResult for
 * REQUEST_CODE, so the host must forward those lifecycle calls here.
 */
package com.fenvevan.flowsdk.login.mode;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.flowapp.cydjl2.id1.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.params.SDKParams;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WeChatMode {
    /**
     * Created eagerly as the single instance, so all the state below is shared by every caller of
     * getInstance.
     */
    private static WeChatMode instance = new WeChatMode();
    /**
     * Static so that WXEntryActivity can set it when WeChat answers; the timeout task in login
     * reads it.
     */
    public static boolean isCallback = false;
    private IWXAPI mApi;
    private String TAG="[WeChatMode]:";
    private WSDKCallback mCallback=null;
    private boolean isResume;
    /**
     * Set by wxShare once the JSON parses, and by the chooser path before parsing; read by
     * onResume and onActivityResult.
     */
    private WSDKCallback shareCallback=null;
    /**
     * True only after wxShare has sent a request; onResume reports once and clears it, and
     * shareImg clears it on entry.
     */
    private boolean isSharing=false;
    /**
     * Request code for the system share chooser; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_CODE=10101010;

    public static WeChatMode getInstance(){
        return  instance;
    }

    public IWXAPI getmApi() {
        return mApi;
    }

    /**
     * Saves the app id to shared preferences, then creates and registers the API object. A failure
     * is logged and swallowed, so mApi may still be null afterwards and callers must check it.
     */
    public void setWeChatApi(Context context,String wappid){
        try{
            SpUtil.getInstance().saveSp(context, "wxAppId", "wxAppId", wappid);
            mApi=WXAPIFactory.createWXAPI(context, wappid, true);
            mApi.registerApp(wappid);
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d("setWeChatApi 异常");
        }
    }

    /**
     * Every failure reported here uses code 0; a successful login is reported from WXEntryActivity
     * instead.
     */
    public void login(Context context,String wxAppId, final WSDKCallback callback){
        isCallback=false;
        // An empty id is answered at once, and the method returns before the timeout is posted.
        if(TextUtils.isEmpty(wxAppId)){
            JSONObject object=new JSONObject();
            try {
                object.put("ret",0);
                object.put("msg", "wxAppId 为空");
                callback.onFinished(0,object);
            }catch (Throwable e){
                e.printStackTrace();
                callback.onFinished(0, MyCommon.jsonMsg("login isWXAppInstalled 异常"));
            }
            return;
        }
        // Registration runs again on every call, so a changed app id takes effect.
        setWeChatApi(context, wxAppId);
        LogUtil.d(TAG + "wxappId :" + wxAppId);
        LogUtil.d(TAG + "pgName:" + MyCommon.getPackageName(context));
        // The callback goes to WXEntryActivity, which receives WeChat's reply, and is also kept in
        // mCallback.
        WXEntryActivity.setCallback(callback);
        mCallback=callback;
        // If mApi is still null after registration, no request is sent, but the timeout below is
        // still posted.
        if (mApi != null) {
            if (!mApi.isWXAppInstalled()) {
                JSONObject object=new JSONObject();
                Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                try {
                    object.put("ret",0);
                    object.put("msg", "您的设备未安装微信客户端");
                    callback.onFinished(0, object);
                }catch (Throwable e){
                    e.printStackTrace();
                    callback.onFinished(0, MyCommon.jsonMsg("login isWXAppInstalled 异常"));
                }
                return;
            } else {
                LogUtil.d(TAG+"微信登录Start");
                final SendAuth.Req req = new SendAuth.Req();
                // scope asks for user info; state and transaction come back with WeChat's
                // response.
                req.scope = "snsapi_userinfo";
                req.state = "wx_cc";
                req.transaction = "login_sdk";
                mApi.sendReq(req);
            }
        }

        // Report a timeout if no login result has arrived by then
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG + "微信登录 已经过了5s");
                // The delayed task always fires, 10000 ms after the request, so the timeout reply
                // is suppressed only when isCallback has become true by then. This method resets
                // isCallback to false on entry; WXEntryActivity sets it when WeChat answers.
                if (!isCallback) {
                    if (callback != null) {
                        LogUtil.d(TAG + "微信登录 已经过了5s 开始回调");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("ret", 0);
                            object.put("type", "w");
                            object.put("msg", "登录超时");
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                        // A missing WeChat client's answer above returns before this is posted,
                        // so that answer is not followed by this one.
                        callback.onFinished(0, object);
                    }
                }
            }
        }, 10000);
    }
    /**
     * Reads the app id from the SDK data map under key wappid. A missing map or key leaves it
     * empty, which the main login answers with code 0.
     */
    public void login(Context context, WSDKCallback callback){
        HashMap<String, Object> map = SDKManager.getInstance().getDataMap();
        String wxAppId = "";
        if (map != null && map.get("wappid") != null) {
            wxAppId = map.get("wappid").toString();
        }
        login(context, wxAppId, callback);
    }

    public void onReStart(Activity activity) {
        LogUtil.d(TAG +"onReStart");
    }
    /**
     * A resume while isSharing is true counts as the return from WeChat and is reported as a
     * finished share with code 1, whatever WeChat did. The flag is cleared only when a callback
     * exists.
     */
    public void onResume(Activity activity) {
        LogUtil.d(TAG +"onResume");
        if(isSharing){
            LogUtil.d(TAG +"分享回来");
            if(shareCallback!=null){
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("ret",1);
                    jsonObject.put("msg","分享完毕");
                    shareCallback.onFinished(1,jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                setSharing(false);
            }
        }
    }
    public void onPause(Activity activity) {
        LogUtil.d(TAG +"onPause");
    }

    public void setSharing(boolean sharing) {
        isSharing = sharing;
    }

    public void setOnResume(boolean onResume) {
        isResume = onResume;
    }

    public void shareImg(String shareJson, WSDKCallback callback) {
        LogUtil.d(TAG + "shareWeChat start");
        // Clearing isSharing first keeps a flag left by an earlier share from firing in onResume.
        setSharing(false);
        JSONObject object = new JSONObject();
        if (TextUtils.isEmpty(shareJson)) {
            try {
                object.put("ret", 0);
                object.put("msg", "传进来的str为空串");
                callback.onFinished(0, object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        String wxAppId = "";
        HashMap<String, Object> map = SDKManager.getInstance().getDataMap();
        LogUtil.d(TAG+"map data is "+map);
        // String.valueOf turns a missing key into the text null, hence the equals check below.
        if (map != null) {
            wxAppId =  String.valueOf(map.get("wappid"));
        }
        if (!TextUtils.isEmpty(wxAppId)&&!wxAppId.equals("null")) {
            // Registers with the init context when login has not created the API yet.
            if(mApi==null){
                setWeChatApi(WZSdkManager.getInstance().getInitContext(), wxAppId);
            }
            wxShare(shareJson, callback, object);
            return;
        }
        // No WeChat app id: fall back to the system share chooser
        try {
            shareCallback = callback;
            JSONObject jsonObject = new JSONObject(shareJson);
            String imagePath = jsonObject.optString("imageUrl");
            int shareType = jsonObject.optInt("type");
            int shareScene = jsonObject.optInt("target");
            File file =new File(imagePath);
            // From Android N a file URI can't be shared, so a FileProvider content URI with
            // authority package name plus .fileprovider is used; this needs a matching provider in
            // the manifest.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                // The chooser is started by casting getInitContext to Activity; if it is not one,
                // the cast throws and the catch reports a share error with code 0.
                Uri uri= FileProvider.getUriForFile(WZSdkManager.getInstance().getInitContext(), WZSdkManager.getInstance().getInitContext().getPackageName()+".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                ((Activity)WZSdkManager.getInstance().getInitContext()).startActivityForResult(Intent.createChooser(intent, "分享"),REQUEST_CODE);

            }else {
                // Before N the image is looked up in the MediaStore by file name, and the URI is
                // null if no row matches.
                Uri imageUri=getMediaUriFromPath(WZSdkManager.getInstance().getInitContext(),file.getPath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM,imageUri );
                ((Activity)WZSdkManager.getInstance().getInitContext()).startActivityForResult(Intent.createChooser(intent, "分享"),REQUEST_CODE);
            }
        }catch (Throwable e){
            e.printStackTrace();
            callback.onFinished(0, doCallback(0, "分享异常"));
        }

    }
    /**
     * Matches on DISPLAY_NAME only, the part after the last slash. For example, /sdcard/a/pic.png
     * and /sdcard/b/pic.png both look up pic.png, and the first row returned wins.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[] {path.substring(path.lastIndexOf("/") + 1)},
                null);

        Uri uri = null;
        // moveToFirst is false for an empty result, which leaves uri null.
        if(cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor. close();
        return uri;
    }
    /**
     * object is the caller's reply holder and is filled only in the invalid-target case; the other
     * failures build a new reply with doCallback.
     */
    private void wxShare(String shareJson, WSDKCallback callback, JSONObject object){
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            String imagePath = jsonObject.optString("imageUrl");
            int shareType = jsonObject.optInt("type",0);
            // A missing type or target defaults to 0, which falls into the invalid branches.
            int shareScene = jsonObject.optInt("target",0);
            shareCallback = callback;
            // The share callback is also handed to WXEntryActivity alongside shareCallback.
            WXEntryActivity.setShareCallback(callback);
            // Only type 1, an image, is handled. Any other type is answered with code 0.
            if (shareType == 1) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // If the file cannot be decoded, nothing is sent and code 0 is answered.
                if (bitmap != null) {
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    WXMediaMessage mediaMessage = new WXMediaMessage();
                    mediaMessage.mediaObject = imageObject;

                    // The thumbnail is scaled to exactly 150 by 150 regardless of aspect ratio, so
                    // a 300x150 image is squashed to a square.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    mediaMessage.setThumbImage(thumbBitmap);
                    mediaMessage.title = "test_title";
                    mediaMessage.description = "test_description";

                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "share_img";
                    req.message = mediaMessage;

                    /**
                     *  SendMessageToWX.Req.WXSceneSession 表示发送到聊天界面；
                     *  SendMessageToWX.Req.WXSceneTimeline 表示发送到朋友圈
                     */

                    if (shareScene == 1){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else if (shareScene == 2){
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else {
                        object.put("ret", 0);
                        object.put("msg", "target为无效值");
                        callback.onFinished(0, object);
                        return;
                    }

                    mApi.sendReq(req);
                    // isSharing is set only after sendReq, so onResume reports completion when the
                    // user comes back.
                    setSharing(true);
                } else {
                    callback.onFinished(0, doCallback(0, "图片解析失败"));
                }
            } else {
                callback.onFinished(0, doCallback(0, "type为无效值"));
            }
        }catch (Throwable e){
            e.printStackTrace();
            callback.onFinished(0, doCallback(0, "分享异常"));
        }
    }

    /**
     * Any result for REQUEST_CODE, including a cancelled chooser, is reported as code 1, because
     * resultCode is not checked.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            LogUtil.d(TAG + "onActivityResult");
            if(requestCode==REQUEST_CODE){
                if (shareCallback != null) {
                    try {
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("ret",1);
                        jsonObject.put("msg","分享完毕");
                        shareCallback.onFinished(1,jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the {ret, msg} reply used by the failure paths; a put failure is logged and a partly
     * filled object is returned.
     */
    private JSONObject doCallback(int code,String msg){
        JSONObject object=new JSONObject();
        try {
            object.put("ret",code);
            object.put("msg",msg);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Binds through the server with BIND_WECHAT, passing empty strings for the two other string
     * arguments.
     */
    public void bindWeChat(Activity activity, LoginInfo loginInfo, final WSDKCallback callback){
        MyRequestManager.getInstance().bindUser(activity, loginInfo, "",
                SDKParams.BindType.BIND_WECHAT, "", new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object msg) {
                        LogUtil.d(TAG+"绑定微信完毕 msg:"+msg);
                        if(msg==null){
                            callback.onFinished(0,doCallback(0,"data 为null"));
                            return;
                        }
                        // The response body arrives as an Object and is turned into text before
                        // parsing; non-JSON text ends in the format error below.
                        String json=String.valueOf(msg);
                        if(TextUtils.isEmpty(json)){
                            callback.onFinished(0,doCallback(0,"data 为empty"));
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // The server's ret field becomes the result code (0 if absent), and
                            // the whole parsed object is passed on.
                            int ret=jsonObject.optInt("ret");
                            callback.onFinished(ret,jsonObject);
                        }catch (Throwable e){
                            callback.onFinished(0,doCallback(0,"data 格式错误"));
                        }
                    }

                    @Override
                    public void onFailure(int code, Call call, String msg) {
                        LogUtil.d(TAG+"绑定微信失败 msg:"+msg);
                        // A network failure is reported with code 0 and the transport's message as
                        // msg.
                        callback.onFinished(0, doCallback(0,msg));
                    }
                });
    }
}
