package com.flowapp.cydjl2.id1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.api.WSDKCallback;

import org.json.JSONObject;

/**
 * The game's launcher activity: starts the SDK and forwards its lifecycle to it.
 */
public class MainActivity extends Activity {
    private static final String TAG = "Game";
    private static final String APP_VERSION = "100";

    /**
     * One callback object is reused for every back press, and it only logs.
     */
    private final WSDKCallback logCallback = new WSDKCallback() {
        @Override
        public void onFinished(int code, JSONObject json) {
            Log.i(TAG, "callback code:" + code + " json:" + json);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK gets onCreate before init, both on this same activity.
        WZSDK_Platform.getInstance().onCreate(this);
        WZSDK_Platform.getInstance().init(this, APP_VERSION, new WSDKCallback() {
            @Override
            public void onFinished(int code, JSONObject json) {
                Log.i(TAG, "init code:" + code + " json:" + json);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle call reaches the SDK only after super has run.
        WZSDK_Platform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WZSDK_Platform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WZSDK_Platform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WZSDK_Platform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WZSDK_Platform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WZSDK_Platform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WZSDK_Platform.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results and permission answers pass to the SDK unfiltered, so requests the SDK made
        // through this activity get their answers.
        WZSDK_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WZSDK_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WZSDK_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The SDK is told first, then the default handling finishes the activity. The callback
        // only logs the SDK's result, so it cannot stop the back press.
        WZSDK_Platform.getInstance().onBackPressed(this, logCallback);
        super.onBackPressed();
    }
}
