/*
 * Shows a full-screen charge screen, built from a layout looked up by name, with one back button
 * that closes it. onCreate sets up the window first, then loads the content and wires up the
 * button. Closing the screen turns off the exit transition animation.
 */
package com.fenvevan.flowsdk.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

public class ChargeActivity extends Activity {
    /**返回*/
    private Button btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreen();
        initWindow();
        setContentView(UIManager.getLayout(this, "activity_sdk_charge"));
        btnBack=findViewById(UIManager.getID(ChargeActivity.this,"bt_charge_back_button"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    private void FullScreen() {
        // Display cutout mode exists only from API 28, so on older devices this step is skipped
        // and only initWindow's settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.d("phone is Full screen , open LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets the content extend into the notch area along the short sides
            // of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void initWindow() {
        final Window window = this.getWindow();
        // A window feature can only be requested before content is set, which is why initWindow
        // runs ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on and lets the window show above the lock screen and dismiss a
        // non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Hides both system bars, and IMMERSIVE_STICKY lets a swipe show them briefly without
        // clearing these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The translucent status flag has to be cleared and system bar backgrounds enabled for the
        // transparent bar colours to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void finishActivity(){
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0,0);
    }
}
