package com.fenvevan.flowsdk.commom.captcha;

import android.app.Activity;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.fragment.CaptchaFragment;

/**
 * 输入验证码
 */
public class InputCaptchaUtil {

    private static final String TAG = "[InputCaptchaUtil]";

    private static InputCaptchaUtil instance = new InputCaptchaUtil();

    public static InputCaptchaUtil getInstance() {
        return instance;
    }

    /**
     * Shows the captcha dialog; the callback gets code 1 once the server verified the code, and
     * code 0 for each failed try.
     */
    public void showInputCaptcha(Activity activity, WSDKCallback callback) {
        // Any error is only printed, and the callback then never fires.
        try {
            LogUtil.d(TAG + "showInputCaptcha");
            CaptchaFragment fragment = new CaptchaFragment();
            fragment.setViewType("captcha");
            fragment.setCallBack(callback);
            // Uses the platform FragmentManager; showing after the activity has saved its state
            // throws, and the error is swallowed above.
            fragment.show(activity.getFragmentManager(), "captcha");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
