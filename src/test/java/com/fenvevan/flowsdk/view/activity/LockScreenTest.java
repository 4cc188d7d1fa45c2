package com.fenvevan.flowsdk.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.entity.LockEntity;
import com.fenvevan.flowsdk.keep.LockReceiver;
import com.fenvevan.flowsdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The lock screen, the charge screen and the package receiver, as the system starts them. */
public class LockScreenTest extends AppTestBase {

    /**
     * The app registers its screen receiver once per process (a static guard), but Robolectric
     * makes a new Application for each test of this JVM: register it again, as a new process does.
     */
    @Before
    public void registerScreenReceiver() {
        // Clearing the guard first makes register() register again instead of returning.
        ReflectionHelpers.setStaticField(LockReceiver.class, "receiver", null);
        LockReceiver.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void screenOffOpensLockScreenWhoseSwipeShowsTheVideoThenUnlocks() throws Exception {
        server.setSetting("lock_status", "1");
        // The whole day, so a screen-off at any time but 23:59 falls inside a period.
        server.setSetting("periods", "00:00-23:59");
        // A chance of 100 so the ad under the swipe is always loaded.
        server.setSetting("slidead_chance", "100");
        startAppWithConfig();
        assertEquals(1, LockEntity.getInstance().getStatus());
        assertEquals("00:00-23:59", LockEntity.getInstance().getPeriods());

        Intent intent = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        // Read before and after the screen starts, so a minute rolling over between them still
        // matches one of the two.
        String before = now("HH:mm") + " " + now("MM月dd日 EEEE");
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, intent).setup();
        LockActivity lock = controller.get();
        runFor(500);
        String shown = text(lock, "tv_lock_current_time") + " " + text(lock, "tv_lock_date");
        assertTrue(shown, Arrays.asList(before, now("HH:mm") + " " + now("MM月dd日 EEEE")).contains(shown));
        ViewGroup ad = lock.findViewById(UIManager.getID(lock, "fl_lock_content_layout"));
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, ((View) ad.getParent()).getVisibility());

        click(lock, "bt_lock_open_phone");
        assertEquals(Intent.ACTION_DIAL, shadowOf(lock).getNextStartedActivity().getAction());
        click(lock, "bt_lock_open_camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(lock).getNextStartedActivity().getAction());

        // 60 dp stays under the unlock distance and 120 dp passes it, so the threshold lies
        // between them.
        swipe(lock, 60); // too short: the screen springs back
        runFor(200);
        assertFalse(lock.isFinishing());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) lock.findViewById(
                UIManager.getID(lock, "rl_lock_root_layout")).getLayoutParams()).leftMargin);

        swipe(lock, 120);
        assertFalse("the video plays first", lock.isFinishing());
        // The screen finishes only after the full-screen video has been shown.
        waitFor(lock::isFinishing, 5000);
        waitFor(() -> shownFullVideoUnit() != null, 5000);
        assertEquals("slide_unit", shownFullVideoUnit()); // the config's unit for it
        controller.pause().stop().destroy();
    }

    @Test
    public void screenOffIntentsKeepOneWakeLockThatDestroyReleases() {
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
        // With the screen off, each new intent takes a wake lock.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).turnScreenOn(false);
        controller.newIntent(new Intent());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second intent must not leave another lock held; after destroy the first one is
        // released.
        controller.newIntent(new Intent());
        controller.pause().stop().destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void screenOffOpensNothingWhenTheLockIsOff() {
        server.setSetting("lock_status", "0");
        server.setSetting("periods", "00:00-23:59");
        startAppWithConfig();
        assertEquals(0, LockEntity.getInstance().getStatus());
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void screenOffOpensNothingOutsideTheLockPeriods() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        // At 14:20 this gives 15:20, and the end 16:20, so the current time is never inside.
        String start = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        String end = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        server.setSetting("lock_status", "1");
        server.setSetting("periods", start + "-" + end); // the next hour but one, never now
        startAppWithConfig();
        assertEquals(start + "-" + end, LockEntity.getInstance().getPeriods());
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void powerConnectedOpensChargeScreenOnlyWhenSwitchedOn() {
        WZSDK_Platform.getInstance().setIsShowCharge(true);
        Intent intent = broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        click(charge, "bt_charge_back_button");
        assertTrue(charge.isFinishing());

        WZSDK_Platform.getInstance().setIsShowCharge(false);
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void packageAddedIsLogged() {
        Application app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        // The manifest's receiver for it; Robolectric registers manifest receivers without their
        // <data> scheme, so the broadcast is addressed to the receiver the manifest resolves.
        String receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
        app.sendBroadcast(added.setClassName(app, receiver));
        runFor(100);
        assertTrue(ShadowLog.getLogsForTag("WZ_SDK").stream().anyMatch(l -> l.msg.equals("[AdReceiver]安装新App")));
    }

    /** The first start, then the alive config's answer applied. */
    private void startAppWithConfig() {
        startApp();
        // Waits for the log line of the answered alive config; without it LockEntity still holds
        // its defaults.
        waitFor(() -> ShadowLog.getLogsForTag("WZ_SDK").stream().anyMatch(l -> l.msg.contains("getAliveConfig:")), 5000);
    }

    /** Sends a system broadcast to the app; answers the activity it started, or null. */
    private static Intent broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Drains what was started earlier, so the answer belongs to this broadcast alone.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before
        }
        app.sendBroadcast(new Intent(action));
        runFor(100);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The ad unit of the first full-screen video the server heard was shown, or null. */
    private static String shownFullVideoUnit() {
        for (JSONObject event : server.events()) {
            JSONObject payload = event.optJSONObject("payload");
            if (event.optString("path").equals("/flow/ad") && payload.optString("event").equals("view")
                    && payload.optJSONObject("data").optString("adtype").equals("3")) {
                return payload.optString("code");
            }
        }
        return null;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(UIManager.getID(activity, id))).getText().toString();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(UIManager.getID(activity, id)).performClick();
    }

    /** A finger moving right by dp across the screen. */
    private static void swipe(Activity activity, int dp) {
        // Dp to px, e.g. 120 dp at density 1.5 is 180 px.
        float px = dp * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway at +50 ms, and up at the full distance at +100 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20 + px / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + px, 300, 0));
    }
}
