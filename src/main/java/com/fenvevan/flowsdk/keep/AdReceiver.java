/*
 * Receives package broadcasts and only logs which of four package events arrived (install,
 * removal, version replacement or data clearing); it does no other work.
 */
package com.fenvevan.flowsdk.keep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvevan.flowsdk.commom.LogUtil;

public class AdReceiver extends BroadcastReceiver {
    private static final String TAG = "[AdReceiver]";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and printed, so onReceive never throws; this includes the switch
        // on a null action.
        try {
            LogUtil.d(TAG+"onReceive  action:"+intent.getAction());
            String type = intent.getAction();
            // Actions other than the four below match no case, so they produce only the log line
            // above.
            switch (type){
                case Intent.ACTION_PACKAGE_ADDED:
                    LogUtil.d(TAG+"安装新App");
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    LogUtil.d(TAG+"卸载App");
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    LogUtil.d(TAG+"安装新版本已有App");
                    break;
                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    LogUtil.d(TAG+"清除App数据");
                    break;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
