package com.fenvevan.flowsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.network.SdkUrlApi;
import com.fenvevan.flowsdk.ui.UIManager;
import com.flowapp.cydjl2.id1.MainActivity;

import flowserver.FlowServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the SDK's server stand-in on this machine (one per test JVM; each test class
 * runs in its own JVM, so the SDK's singletons start fresh), the app started from its launcher as a
 * user does, and a main looper that runs while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static FlowServer server;

    @Before
    public void pointAtServer() throws IOException {
        // There is one server per JVM, shared by every test in the class. Port 0 lets the system
        // pick a free port.
        if (server == null) {
            server = FlowServer.start(0);
        }
        // These are set before every test, so the SDK never reaches a real host even if an earlier
        // test changed the fields.
        SdkUrlApi.BASE_URL = server.baseUrl();
        SdkUrlApi.BASE_TJ_URL = server.baseUrl();
    }

    /** Starts the launcher activity from the manifest, as the system does when the user taps the app. */
    protected ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // This gives the launch's network calls and delayed posts time to answer before the test
        // continues.
        runFor(800);
        return controller;
    }

    /** A first run that agrees to the prompt and grants every permission; waits for init's answer. */
    protected MainActivity startApp() {
        MainActivity activity = launch().get();
        DialogFragment prompt = dialog(activity, "start_protocol");
        // dialog() returns null when no dialog with that tag is showing, so the click only happens
        // when the prompt is there.
        if (prompt != null) {
            click(prompt, "bn_btn_right");
        }
        runFor(800);
        answerPermissions(activity, true);
        // Init counts as answered once anything is logged under the tag "Game".
        waitFor(() -> !ShadowLog.getLogsForTag("Game").isEmpty(), 5000);
        return activity;
    }

    /** Answers the last permission request as the user does: all granted, or all denied. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        if (grant) {
            // Permissions are granted on the application first, so later permission checks agree
            // with the results handed to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        runFor(100);
    }

    protected static DialogFragment dialog(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    protected static void click(DialogFragment dialog, String idName) {
        dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), idName)).performClick();
        runFor(50);
    }

    /** Runs the main looper while real time passes, so network answers and delayed posts arrive. */
    protected static void runFor(long millis) {
        // Each 20 ms step advances the looper clock and also sleeps real time, so work on other
        // threads can finish and post back. For example, runFor(800) is 40 steps.
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before each step. The test fails once the counted steps pass
        // the timeout, so the real wait can exceed it by the time the checks take.
        for (long waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited > timeoutMillis) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // This restores the interrupt flag, which Thread.sleep clears when it throws.
            Thread.currentThread().interrupt();
        }
    }

    /** Keeps what an SDK callback answers. */
    public static class Answers implements WSDKCallback {
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> jsons = new ArrayList<>();

        @Override
        public void onFinished(int code, JSONObject json) {
            codes.add(code);
            jsons.add(json);
        }

        public JSONObject await() {
            waitFor(() -> !codes.isEmpty(), 8000);
            // Only the first answer is returned. Later answers stay in codes and jsons for the
            // test to check.
            return jsons.get(0);
        }

        public int code() {
            return codes.get(0);
        }
    }
}
