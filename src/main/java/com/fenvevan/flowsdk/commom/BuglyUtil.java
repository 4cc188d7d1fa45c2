/*
 * Sets up Bugly crash reporting through one shared instance. init builds a UserStrategy tagged
 * with the channel, app version and package name, registers a crash callback and starts
 * CrashReport. setUid stores a user ID in CrashReport, and the callback reads it back to attach it
 * to each crash. Every failure is caught and logged, so neither method throws to its caller.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * bugly 捕获异常
 */
public class BuglyUtil {
    private static BuglyUtil instance = new BuglyUtil();
    private String TAG = "[BuglyUtil]:";
    public static BuglyUtil getInstance() {
        return instance;
    }
    public void init(Context context){
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(SDKDataUtil.getInstance().getChannel(context));//设置渠道
            strategy.setAppVersion(MyCommon.getApkVersion(context));      //App的版本
            strategy.setAppPackageName(MyCommon.getPackageName(context));  //App的包名
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback(){
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                           String s,
                                                                           String s1,
                                                                           String s2) {
                    try {
                        LogUtil.d(TAG+"s="+s+",s1="+s1+",s2="+s2);
                        Map<String, String> m = new HashMap<>();
                        // The uid is whatever CrashReport.getUserId returns at crash time; an
                        // empty or unset value adds no entry.
                        if (!TextUtils.isEmpty(CrashReport.getUserId())){
                            m.put("uid", CrashReport.getUserId());//崩溃信息附带uid
                        }
                        // With no uid the map would be empty, so the parent implementation's
                        // result is returned instead.
                        if (m.size()>0){
                            return m;
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    // Also reached when building the map throws.
                    return super.onCrashHandleStart(crashType, s, s1, s2);
                }
            });
            CrashReport.initCrashReport(context,strategy);
            LogUtil.d(TAG+"bugly init finish");
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG+"bugly init err msg:"+e.getMessage());
        }
    }

    //设置uid 以便bug跟踪人员获取信息
    public void setUid(String uid){
        try {
            LogUtil.d(TAG+"set bugly uid");
            // Stored in CrashReport, where the crash callback above reads it back through
            // getUserId.
            CrashReport.setUserId(uid);
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG+"set bugly uid err msg:"+e.getMessage());
        }
    }
}
