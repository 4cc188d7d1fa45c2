package com.fenvevan.flowsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.commom.DeviceInfoModel;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Init from the app's start, and the lifecycle the launcher forwards. */
public class InitTest extends AppTestBase {
    /**
     * Static so it survives between tests. It is read once, before any test has shortened the
     * singleton's list.
     */
    private static String[] sdkPermissions;

    /**
     * Each test is a new process: PermissionManager (a singleton) drops the SDK's own permissions
     * for good once the user has been asked, which a new process starts without.
     */
    @Before
    public void wholePermissionList() {
        // Only the first test reads the field. Later tests may find it already shortened.
        if (sdkPermissions == null) {
            sdkPermissions = ReflectionHelpers.getField(PermissionManager.getInstance(), "sdkPermissionList");
        }
        ReflectionHelpers.setField(PermissionManager.getInstance(), "sdkPermissionList", sdkPermissions);
    }

    @Test
    public void firstRunAgreesGrantsAndAnswersRetOne() throws Exception {
        // Counted before startApp, so only this run's requests and events are checked.
        int requests = server.requests().size();
        int events = server.events().size();
        startApp();
        // The first Game line is the init answer, shaped "init code:<code> … json:<json>".
        String line = ShadowLog.getLogsForTag("Game").get(0).msg;
        assertTrue(line, line.startsWith("init code:1"));
        // The + 5 skips the "json:" marker itself.
        JSONObject json = new JSONObject(line.substring(line.indexOf("json:") + 5));
        assertEquals(1, json.getInt("ret"));
        assertEquals("100", json.getString("appv"));
        assertEquals("10321", json.getString("appid"));
        assertEquals("7c4a9d2e51f3b80a6e29d4c17b5f0e83", json.getString("key"));
        assertEquals("android", json.getJSONObject("os").getString("os"));
        // The config request can arrive after init answers, hence the wait of up to 5000 ms.
        waitFor(() -> server.requests().subList(requests, server.requests().size())
                .contains("/index/kalive/config"), 5000);
        waitFor(() -> startEvents(events).contains(1), 5000); // activation
    }

    @Test
    public void laterRunSkipsThePrompt() {
        // The first start records agreement. The second launch must not show the prompt again.
        startApp();
        int events = server.events().size();
        MainActivity again = launch().get();
        assertNull(dialog(again, "start_protocol"));
        waitFor(() -> startEvents(events).contains(2), 5000); // launch, not activation again
        assertFalse(startEvents(events).contains(1));
    }

    @Test
    public void refusingThePromptEndsTheApp() {
        ShadowProcess.setPid(4321); // a real process never has pid 0
        MainActivity activity = launch().get();
        click(dialog(activity, "start_protocol"), "bn_btn_left");
        // Lets the finish and the process kill that follow the refusal run.
        runFor(700);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
        // A refusal stores no agreement, so the next start shows the prompt again.
        assertFalse(activity.getSharedPreferences("start_protocol", Context.MODE_PRIVATE)
                .getBoolean("is_show_start_protocol", false));
    }

    @Test
    public void nullActivityAnswersCodeZero() {
        Answers answers = new Answers();
        // A null activity answers code 0 instead of throwing.
        WZSDK_Platform.getInstance().init(null, "100", answers);
        assertEquals(0, answers.code());
    }

    @Test
    public void deniedPermissionsRetryThenSettingsThenInit() {
        ActivityController<MainActivity> app = launch();
        MainActivity activity = app.get();
        click(dialog(activity, "start_protocol"), "bn_btn_right");
        // Leaves time for the permission request that follows agreement.
        runFor(800);
        answerPermissions(activity, false);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals("权限申请失败", shadowOf(retry).getTitle().toString());
        assertTrue(ShadowLog.getLogsForTag("Game").isEmpty()); // init waits for the permissions

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals("重新申请", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(50);
        // A new request object shows a second request was made, not the first one read again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission()); // asked again
        answerPermissions(activity, false);

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // After a second denial a different dialog appears, offering settings.
        assertNotSame(retry, again);
        assertEquals("前往设置", again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runFor(50);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.flowapp.cydjl2.id1", settings.getDataString());
        assertTrue(ShadowLog.getLogsForTag("Game").isEmpty());

        // In the settings page the user turns the permissions on, then comes back.
        app.pause().stop();
        // Granted while the activity is stopped. The restart and resume below are where init goes
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(first.requestedPermissions);
        app.restart().resume();
        waitFor(() -> !ShadowLog.getLogsForTag("Game").isEmpty(), 5000);
        assertTrue(ShadowLog.getLogsForTag("Game").get(0).msg.startsWith("init code:1"));
    }

    @Test
    public void backFromSettingsWithNothingGrantedAsksAgain() {
        ActivityController<MainActivity> app = launch();
        click(dialog(app.get(), "start_protocol"), "bn_btn_right");
        runFor(800);
        answerPermissions(app.get(), false);
        ShadowActivity.PermissionsRequest first = shadowOf(app.get()).getLastRequestedPermission();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runFor(50); // in the settings page the user turns nothing on, then comes back
        app.pause().stop();
        app.restart().resume();
        runFor(800);
        // With nothing granted, the return asks for the permissions again and init still waits.
        assertNotSame(first, shadowOf(app.get()).getLastRequestedPermission());
        assertTrue(ShadowLog.getLogsForTag("Game").isEmpty());
    }

    @Test
    public void backToForegroundAfterStopSendsStartEventThree() {
        ActivityController<MainActivity> app = launch();
        click(dialog(app.get(), "start_protocol"), "bn_btn_right");
        runFor(800);
        answerPermissions(app.get(), true);
        waitFor(() -> !ShadowLog.getLogsForTag("Game").isEmpty(), 5000);
        int events = server.events().size();

        app.pause().resume(); // a dialog over the game: not a return
        runFor(300);
        assertFalse(startEvents(events).contains(3));

        // The return is judged by the importance that ActivityManager reports, so it is set around
        // stop and restart.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED); // home pressed
        app.pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.restart().resume();
        waitFor(() -> startEvents(events).contains(3), 5000);
    }

    @Test
    public void onMiuiTheDeviceIdKeptOnTheSdCardIsDeleted() {
        // The SD card copy needs both this manufacturer and mounted external storage.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = startApp(); // a first run keeps its new device id on the SD card
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        assertEquals(model.getDeviceID(activity), model.getSdCardDeviceID(activity));
        model.delSdCardData(activity, DeviceInfoModel.DEVICE_ID);
        // After the delete, reading back gives an empty string.
        assertEquals("", model.getSdCardDeviceID(activity));
    }

    /** What the system reports for the app's process. */
    private static void setImportance(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4321, null);
        process.importance = importance;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** The "f" of each start event the server received after the first `from` events. */
    private static List<Integer> startEvents(int from) {
        List<JSONObject> events = server.events();
        List<Integer> fs = new ArrayList<>();
        for (JSONObject event : events.subList(from, events.size())) {
            if (event.optString("path").equals("/flow/start")) {
                fs.add(event.optJSONObject("payload").optInt("f"));
            }
        }
        return fs;
    }
}
