package com.fenvevan.flowsdk.keep;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.entity.LockEntity;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.view.activity.ChargeActivity;
import com.fenvevan.flowsdk.view.activity.LockActivity;

import java.util.Calendar;

/**
 * Registered at the app's start (screen-off reaches registered receivers only). Opens LockActivity
 * on screen-off when the alive config turned the lock on and the time is within its periods,
 * opens ChargeActivity on power connected when the charge switch is on, and tracks whether the
 * phone's own lock is on.
 */
public class LockReceiver extends BroadcastReceiver {
    private static final String TAG = "[LockReceiver]";
    private static LockReceiver receiver = null;
    private static boolean isLock = false;

    public static void register(Context context) {
        try {
            if (receiver != null) {
                return;
            }
            receiver = new LockReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            context.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机自带锁屏是否处于锁定状态
     */
    public static boolean isIsLock() {
        return isLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            LogUtil.d(TAG + "onReceive  action:" + action);
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    isLock = km.isKeyguardLocked();
                    LockEntity lockEntity = LockEntity.getInstance();
                    if (!WZSdkManager.isOpen && lockEntity.getStatus() == 1 && isInPeriods(lockEntity.getPeriods())) {
                        LogUtil.d(TAG + "打开锁屏界面");
                        startActivity(context, LockActivity.class);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    isLock = km.isKeyguardLocked();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    isLock = false;
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    if (WZSdkManager.getInstance().isCharge()) {
                        LogUtil.d(TAG + "打开充电界面");
                        startActivity(context, ChargeActivity.class);
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A receiver's context has no task; SINGLE_TOP hands a new screen-off to a lock screen
        // already on top through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 当前时间是否在 "HH:mm-HH:mm,HH:mm-HH:mm" 时段内，为空表示全天；结束早于开始的时段跨过零点
     */
    private static boolean isInPeriods(String periods) {
        if (TextUtils.isEmpty(periods)) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (String period : periods.split(",")) {
            try {
                String[] times = period.trim().split("-");
                int start = toMinutes(times[0]);
                int end = toMinutes(times[1]);
                if (start <= end ? (now >= start && now <= end) : (now >= start || now <= end)) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.d(TAG + "periods format error:" + period);
            }
        }
        return false;
    }

    private static int toMinutes(String time) {
        String[] hm = time.trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }
}
