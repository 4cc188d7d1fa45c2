package com.flowapp.cydjl2.id1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvevan.flowsdk.network.SdkUrlApi;
import com.fenvevan.flowsdk.ui.UIManager;

import flowserver.FlowServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's start command, not a test of the suite: main() starts the SDK's server stand-in,
 * then runs the app once under Robolectric, its host here. The app starts through its manifest
 * (FlowSDKApplication, then the launcher activity); the user agrees to the first-run prompt and
 * grants the permissions; every SDK log line and game callback is printed beside the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // The port is the first argument, else 0.
        FlowServer server = FlowServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // A system property rather than a static field: the test runs in Robolectric's own class
        // loader, which sees other copies of the app's classes.
        System.setProperty("flow.server", server.baseUrl());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit status tells a shell whether the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Every log call goes through this stream; AppLines keeps only the app's lines.
        ShadowLog.stream = new PrintStream(new AppLines(System.out), true);
        SdkUrlApi.BASE_URL = System.getProperty("flow.server");
        // Both the SDK's API and its statistics requests go to the local server.
        SdkUrlApi.BASE_TJ_URL = SdkUrlApi.BASE_URL;

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[user] opens the app: " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        runFor(500);

        // The prompt is only there on a first run, so a missing one is skipped.
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("start_protocol");
        if (prompt != null) {
            System.out.println("[user] agrees to the privacy prompt");
            prompt.getView().findViewById(UIManager.getID(activity, "bn_btn_right")).performClick();
        }
        runFor(1000);

        // Null when the app asked for no permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("[user] grants " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Granted in the shadow too, so later permission checks agree with the result passed
            // to the activity.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        runFor(4000);
    }

    /** Lets the app's main looper and its network answers run for a while. */
    private static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            // Each step runs 50 ms of main-looper time, then sleeps 50 ms so network threads can
            // answer; runFor(500) is ten steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Passes on the log lines of the SDK and of the game, not the framework's. */
    private static class AppLines extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        AppLines(PrintStream out) {
            this.out = out;
        }

        @Override
        public synchronized void write(int b) {
            // Splitting only at '\n' keeps multi-byte characters whole until the line is decoded.
            if (b != '\n') {
                line.write(b);
                return;
            }
            String text = line.toString();
            line.reset();
            // Lines tagged for the SDK or the game; the framework's are dropped.
            if (text.contains("WZ_SDK") || text.contains("/Game")) {
                out.println(text);
            }
        }
    }
}
