/*
 * Runs the runtime-permission round for a host Activity through one shared singleton:
 * onRequestRunPermission waits 700 ms on the main thread, onRunPermission merges the caller's
 * permissions with the SDK's own and collects those not yet granted, and startRequestPermissions
 * asks for them with request code 1. The host must forward its onRequestPermissionsResult and
 * onResume calls here. The result handler saves the outcome to preferences, then reports to the
 * stored callback or shows a dialog. onResume restarts the round when the user returns from the
 * app settings screen. The fields callback, type, isShowConfig, requesPermissionLists and
 * mPermissions carry state between these calls, so a second round started before the first ends
 * overwrites them. The preference flag "game_tips", saved after the first answered request,
 * changes later rounds: SDK permissions are no longer added and only ungranted ones are asked for.
 */
package com.fenvevan.flowsdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PermissionManager {
	/**
	 * Eager singleton shared by all callers; its fields hold the state of the current round.
	 */
	public static final PermissionManager instance = new PermissionManager();
	public static PermissionManager getInstance() {
		return instance;
	}
	private ContextCompat contextCompat;
	/**
	 * Callback from the latest onRequestRunPermission or onRunPermission call;
	 * onRequestPermissionsResult reports to it, and onResume passes it on when it restarts the
	 * round.
	 */
	private WSDKCallback callback;
	/**用于判断是否需要设置完权限重新start一次 */
	private boolean isShowConfig = false;
	/**游戏申请权限列表 */
	private List<String> requesPermissionLists = new ArrayList<>();
	/**SDK需要用到的权限列表 */
	private String[] sdkPermissionList = {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_FINE_LOCATION"};
	/**
	 * 如果type == activity则为Activity形式 , type == default则为默认形式
	 */
	private String type = "";
	/**
	 * Permissions still to be requested; startRequestPermissions sends exactly this list. It is
	 * either a fresh list filled with ungranted entries or, before "game_tips" is saved, the
	 * caller's list object itself.
	 */
	private List<String> mPermissions = new ArrayList<String>();

	/**
	 * String tags stored in type: onRunPermission sets DEFAULT, and ACTIVITY is set only when a
	 * caller passes it to startRequestPermissions. ACTIVITY makes a full grant finish the Activity
	 * and a denial show the activity dialogs.
	 */
	public static class Type{
		public static final String ACTIVITY 	= "activity";
		public static final String DEFAULT 		= "default";
	}
	
	/**
	 * 权限申请
	 * @param activity
	 * @param permissions
	 * @param callback
	 */
	public void onRequestRunPermission(final Activity activity , final List<String> permissions , final WSDKCallback callback){
		// With no Activity nothing is scheduled and the callback is never called.
		if(activity == null){
			return;
		}
		// A fresh list is made on each call, so entries from an earlier round are not carried
		// over. Until "game_tips" is saved, the caller's own list object replaces it below.
		mPermissions = new ArrayList<>();
		/** 在主线程延迟700毫秒后再申请权限 */
		Handler mHandler = new Handler(Looper.getMainLooper());
		// The work runs 700 ms later on the main looper, so the permission request and any dialogs
		// it leads to start on the main thread whatever thread called this.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any error inside the delayed task is printed and dropped, and the callback is
				// then not called.
				try {
                    PermissionManager.this.callback = callback;
					// Until "game_tips" has been saved, the caller's list is also the pending list.
					// After that, mPermissions stays the empty list from above and gets only the
					// caller's permissions still not granted, as on the return from settings.
					if(!SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips") && permissions != null){
						mPermissions = permissions;
					}
                    onRunPermission(activity, permissions, callback);
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		} ,700);
	}

    /**
     * SDK申请权限开放出去方便外部调用
     * @param activity
     * @param requesPermissionLists
     * @param callback
     */
    public void onRunPermission(final Activity activity , List<String> requesPermissionLists , final WSDKCallback callback){
        // Every path that ends normally reports code 1 with the same message, including the early
        // returns where no prompt is shown; an exception, such as an unparsable SDK level string,
        // is only printed and no callback follows.
        try {
            //目标版本和系统版本均 >= 30
            if (activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.R && Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) >= android.os.Build.VERSION_CODES.R) {
                LogUtil.d("onRequestRunPermission:目标版本跟系统版本均大于等于Android11，不申请权限");
                callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                return;
            }

            // Below level 23 permissions are granted at install, so there is nothing to ask.
            if (Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) < android.os.Build.VERSION_CODES.M) {//23
                callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                return;
            }

            //目标版本号<23
            if(activity.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.M){//23
                // An app targeting below 23 also gets install-time grants, even on newer devices.
                LogUtil.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
                callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                return;
            }

            if(requesPermissionLists == null || requesPermissionLists.size() <= 0){
                LogUtil.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
                // A null or empty list is replaced by a fresh one, so the SDK permissions are
                // added to that new list and not to the caller's empty one.
                requesPermissionLists = new ArrayList<>();
            }
            //已经提示过权限申请时 , 不再追加SDK需要的权限
            if(SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips")){
                // The field itself is overwritten, so on this singleton the SDK permissions stay
                // dropped for every later call in the process.
                sdkPermissionList = new String[0];
            }

            // Appends missing SDK permissions to the caller's list object itself; when
            // mPermissions is that same object, they join the pending list too. Example: [CAMERA]
            // on a first run becomes CAMERA, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE,
            // ACCESS_FINE_LOCATION.
            for (String permission : sdkPermissionList) {
                if(!requesPermissionLists.contains(permission)){
                    requesPermissionLists.add(permission);
                }
            }
//使用类变量传递
			this.callback = callback;
            // Kept so onResume can rerun the round with the same merged list after the settings
            // screen.
            this.requesPermissionLists = requesPermissionLists;

            LogUtil.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + this.requesPermissionLists.toString());

            // Only adds ungranted entries and skips duplicates; when mPermissions is the caller's
            // list it already holds every entry, granted or not, so all of them are requested.
            for (String permission: requesPermissionLists) {
                int permissionResult = ContextCompat.checkSelfPermission(activity, permission);
                //未授权
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    //需要申请
                    if(!mPermissions.contains(permission)){
                        mPermissions.add(permission);
                    }
                }
            }
            // An empty pending list means everything is granted, so success is reported without
            // any prompt.
            if(mPermissions.size() > 0){
//                一次性申请所有权限
                try {
                    // The answer comes back through onRequestPermissionsResult, which the host
                    // must forward.
                    startRequestPermissions(activity , Type.DEFAULT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }else{
                LogUtil.d("PermissionManager onRequestRunPermission Success");
                //授权成功
                callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void startRequestPermissions(Activity activity ,String type){
        // Does nothing on a null Activity or an empty pending list, and type then keeps its old
        // value.
        if(activity != null && mPermissions.size() > 0){
            this.type = type;
            List<String> permissionList = mPermissions;
            String[] permiss = new String[permissionList.size()];
            // Request code 1 is the only code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(permiss), 1);
        }
    }

	/**
	 * Must be called from the host Activity's onResume.
	 */
	public void onResume(Activity activity){
        LogUtil.d("PermissionManager onResume");
        try {
            //用户从权限设置界面回来后执行权限申请 , 只有在断定用户在权限设置中执行过权限设置操作才会执行
            if(isShowConfig){
                LogUtil.d("PermissionManager onResume , isShowConfig = true");
                // Cleared first so a later resume does not restart the round again.
                isShowConfig = false;
                // ACTIVITY mode re-asks the stored pending list directly; default mode restarts
                // the whole round, which by now, with game_tips saved, rebuilds mPermissions from
                // only the ungranted entries of the stored list.
                if (PermissionManager.Type.ACTIVITY.equals(type)){
                    startRequestPermissions(activity , PermissionManager.Type.ACTIVITY);
                }else{
                    onRequestRunPermission(activity, requesPermissionLists, callback);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(final Activity activity ,int requestCode, String[] permissions, int[] grantResults){
        LogUtil.d("PermissionManager onRequestPermissionsResult start");
        JSONObject storageJson = new JSONObject();//储存权限json
        JSONObject deviceJson = new JSONObject();//设备权限json
        // Other request codes are ignored; an empty grantResults, as when the request is
        // interrupted, also does nothing, leaving game_tips unsaved and the callback uncalled.
        if(requestCode == 1){
            try {
                if (grantResults.length > 0) {
                    // 循环判断授权结果
                    List<String> permissionDeniedList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        String permission = permissions[i];
                        // Only storage and phone-state get a JSON record: tab_b is 1 for granted,
                        // 2 for denied but askable again, 4 for denied with no rationale to show.
                        // Location and the caller's own permissions only go into the denied list.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                                storageJson.put("tab_a" , "storage");
                                // Right after a denial, a false rationale means the user chose not
                                // to be asked again.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                    // 判断用户是否勾选了不再询问的选项,是的话shouldShowRequestPermissionRationale（）返回false
                                    LogUtil.d("始终拒绝了储存权限");
                                    storageJson.put("tab_b" , "4");
                                } else {
                                    LogUtil.d("拒绝了储存权限");
                                    storageJson.put("tab_b" , "2");
                                }
                            }
                            if(permission.equals("android.permission.READ_PHONE_STATE")){
                                deviceJson.put("tab_a" , "device");
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                    LogUtil.d("始终拒绝了设备权限");
                                    deviceJson.put("tab_b" , "4");
                                } else {
                                    LogUtil.d("拒绝了设备权限");
                                    deviceJson.put("tab_b" , "2");
                                }
                            }
                            //记录被拒绝的权限
                            permissionDeniedList.add(permissions[i]);
                        }else if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                                storageJson.put("tab_a" , "storage");
                                storageJson.put("tab_b" , "1");
                                LogUtil.d("允许了储存权限");
                            }
                            if(permission.equals("android.permission.READ_PHONE_STATE")){
                                deviceJson.put("tab_a" , "device");
                                deviceJson.put("tab_b" , "1");
                                LogUtil.d("允许了设备权限");
                            }
                        }
                    }
                    //能走到这里说明玩家已经弹过提示了,历史记录里面有
                    SpUtil.getInstance().saveSp(activity , "permission_info" , "game_tips" , true);
                    // Saved after game_tips is set true; a JSON left as {} means that permission
                    // was not in this answer.
                    SpUtil.getInstance().saveSp(activity , "permission_info" , "storagePermissionJson" , storageJson.toString());
                    SpUtil.getInstance().saveSp(activity , "permission_info" , "devicePermissionJson" , deviceJson.toString());

                    // Full grant: ACTIVITY mode closes the Activity before reporting success.
                    if (permissionDeniedList.isEmpty()) {
                        //授权成功
                        LogUtil.d("PermissionManager onRequestPermissionsResult Success");

                        if(PermissionManager.Type.ACTIVITY.equals(type)){
                            activity.finish();
                        }
						if(callback != null){
							callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
						}
                    }else {
                        // A channel value of "false" accepts the denials and still reports
                        // success; any other result keeps asking.
                        String ignorePermissions = MyCommon.getChannelXml(activity, "YH_FORCE_PERMISSION");
                        if("false".equals(ignorePermissions)){
							if(callback != null){
								callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
							}
                        }else{
                            // Default mode goes to requestFail, which offers both re-asking and
                            // the settings screen.
                            if(!PermissionManager.Type.ACTIVITY.equals(type)) {
                                LogUtil.d("PermissionManager type != activity , run default mode");
                                requestFail(activity , permissionDeniedList);
                                return;
                            }

                                // isShow stays true only if every denied permission has a false
                                // rationale, so none can be asked again and only the settings
                                // screen can grant them. Example: READ_PHONE_STATE still askable
                                // and ACCESS_FINE_LOCATION set to don't ask again breaks on the
                                // first and shows the re-ask dialog.
                                boolean isShow = true;
                                for (String permission: permissionDeniedList){
                                    //只要有一个被拒绝的权限还能再次弹出申请 , 就先重新申请
                                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                                        LogUtil.d("PermissionManager 其中一个拒绝的权限是没有选择 不再提示的 , 所以需要先跑完弱提示的权限先");
                                        isShow = false;
                                        break;
                                    }
                                }
                                if(!isShow){
                                    activityRequestFail(activity , permissionDeniedList);
                                }else{
                                    activityRequestFail2(activity , permissionDeniedList);
                                }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** 申请失败的提示 , 可重新申请或跳入设置页面 */
    public void requestFail(final Activity activity, final List<String> permissions){
        // The dialog cannot be dismissed, so the user must pick one of its two buttons.
        LogUtil.d("PermissionManager requestFail , permissions : " + permissions.toString());
        try {
            new AlertDialog.Builder(activity , AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail")))
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_prompt")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity , "bn_sdk_reacquire")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-asks only the denied permissions with code 1, so the
                                    // answer returns to onRequestPermissionsResult; type is
                                    // unchanged, keeping default mode.
                                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                                }
                            })
                    .setNegativeButton(activity.getString(UIManager.getString(activity , "bn_sdk_open_setting")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                            // Set after launching settings so the next onResume, on return,
                            // restarts the round.
                            isShowConfig = true;
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used in ACTIVITY mode while at least one denied permission can still be asked; its single
     * button re-asks the denied list.
     */
    public void activityRequestFail(final Activity activity, final List<String> permissions){
        LogUtil.d("PermissionManager activityRequestFail , permissions : " + permissions.toString());
        try {
            new AlertDialog.Builder(activity , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false).setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title")))   //提示留在本页面
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity , "bn_sdk_permission_fail_btn_text")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //重新申请被拒绝的权限
                            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used in ACTIVITY mode when no denied permission can be asked again; its single button opens
     * this app's details settings, and onResume then re-asks the pending list.
     */
    public void activityRequestFail2(final Activity activity, List<String> list){
        LogUtil.d("PermissionManager activityRequestFail2 , permissions : " + list.toString());
        try {
            new AlertDialog.Builder(activity , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false).setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title_2")))   //跳入手机设置
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text_2")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity , "bn_sdk_permission_fail_btn_text_2")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //说明有权限没有申请
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                            isShowConfig = true;
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
