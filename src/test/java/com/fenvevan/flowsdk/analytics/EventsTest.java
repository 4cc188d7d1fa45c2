package com.fenvevan.flowsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.manager.WZSdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Events (register, login, custom, heartbeat, start, getBdDid). */
public class EventsTest extends AppTestBase {

    /** Payloads of the events the server received at that path since the given count of events. */
    private static List<JSONObject> events(int since, String path) {
        // since is an index into everything the server received, taken before the action, so only
        // events sent afterwards are counted.
        List<JSONObject> all = server.events();
        return all.subList(since, all.size()).stream().filter(e -> e.optString("path").equals(path))
                .map(e -> e.optJSONObject("payload")).collect(Collectors.toList());
    }

    private static List<JSONObject> events(int since, String path, String event) {
        return events(since, path).stream().filter(p -> p.optString("event").equals(event)).collect(Collectors.toList());
    }

    private static long riskChecks() {
        return server.requests().stream().filter("/index/gsdk/volc_detect"::equals).count();
    }

    private static boolean appLogGot(String text) {
        // This is a prefix match, so the log line may carry more text after the expected part.
        return ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.startsWith(text));
    }

    @Test
    public void registerAndLoginEventsReachAppLogAndTheServer() {
        startApp();
        WZSDK_Platform.getInstance().registerEvent("phone", "200001");
        // This is checked without waiting, so AppLog must have logged the event by the time
        // registerEvent returns.
        assertTrue(appLogGot("onEventRegister method:phone, success:true"));

        WZSDK_Platform.getInstance().loginEvent("phone", "200002");
        assertTrue(appLogGot("onEventLogin method:phone, success:true"));

        int since = server.events().size();
        long checks = riskChecks();
        // This login event must reach the server with the given uid and also trigger one more
        // risk-check request.
        WZSDK_Platform.getInstance().loginEvent(false, "device", "200003");
        waitFor(() -> !events(since, "/flow/event", "login").isEmpty(), 5000);
        assertEquals("200003", events(since, "/flow/event", "login").get(0).optString("uid"));
        waitFor(() -> riskChecks() > checks, 5000);
    }

    @Test
    public void customEventsGoToTheServerAndCashoutAlsoToTheRiskCheck() throws Exception {
        startApp();
        int since = server.events().size();
        long checks = riskChecks();
        WZSDK_Platform.getInstance().customUpLoadEvent("level_up", "{\"level\":3}");
        WZSDK_Platform.getInstance().customUpLoadEvent("cashout", "{\"amount\":30}");
        waitFor(() -> events(since, "/flow/event", "cashout").size() == 1, 5000);
        // Exactly one new risk check is expected: the cashout event triggers it, and level_up does
        // not.
        waitFor(() -> riskChecks() == checks + 1, 5000);
        assertEquals(3, events(since, "/flow/event", "level_up").get(0).getJSONObject("data").getInt("level"));
        assertEquals(30, events(since, "/flow/event", "cashout").get(0).getJSONObject("data").getInt("amount"));
        // The count is taken again after a pause to show no late second check arrives.
        runFor(300);
        assertEquals(checks + 1, riskChecks());
    }

    @Test
    public void heartbeatGoesOutEveryTwoMinutesAfterInit() throws Exception {
        // With is_init false, init runs again here, which starts the heartbeat timer as in a fresh
        // process.
        WZSdkManager.is_init = false; // a new process, where init has not run yet
        int since = server.events().size();
        startApp();
        assertTrue(events(since, "/flow/event", "heartbeat").isEmpty());

        // This moves the looper clock two minutes ahead, so the delayed heartbeat runs without
        // real waiting. Only its request is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> events(since, "/flow/event", "heartbeat").size() == 1, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> events(since, "/flow/event", "heartbeat").size() == 2, 5000);
        List<JSONObject> beats = events(since, "/flow/event", "heartbeat");
        // h_time counts the beats: 1 for the first and 2 for the second.
        assertEquals("1", beats.get(0).getJSONObject("data").getString("h_time"));
        assertEquals("2", beats.get(1).getJSONObject("data").getString("h_time"));
        assertEquals("1", beats.get(1).getJSONObject("data").getString("type"));
    }

    @Test
    public void firstStartSendsActivationAndALaterStartSendsLaunch() {
        int since = server.events().size();
        startApp();
        waitFor(() -> events(since, "/flow/start").size() == 1, 5000);
        int again = server.events().size();
        // A second launch in the same JVM must report f=2, after the first start's f=1.
        launch();
        waitFor(() -> events(again, "/flow/start").size() == 1, 5000);
        assertEquals(1, events(since, "/flow/start").get(0).optInt("f"));
        assertEquals(2, events(again, "/flow/start").get(0).optInt("f"));
    }

    @Test
    public void getBdDidAnswersTheAppLogIds() throws Exception {
        startApp();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().getBdDid(answers);
        JSONObject json = answers.await();
        assertEquals(1, answers.code());
        assertEquals(1, json.getInt("ret"));
        assertFalse(AppLog.getDid().isEmpty());
        assertEquals(AppLog.getDid(), json.getString("bdDid"));
        assertEquals(AppLog.getIid(), json.getString("installId"));
    }

    @Test
    public void adEventsCarryTheLoggedInUid() throws Exception {
        Activity activity = startApp();
        Answers login = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "device", login);
        String uid = login.await().getString("uid");
        int since = server.events().size();
        WZSDK_Platform.getInstance().loadFullVideoAd(activity, "full_unit", "level");
        waitFor(() -> !events(since, "/flow/ad").isEmpty(), 5000);
        assertEquals(uid, events(since, "/flow/ad").get(0).getString("uid"));
    }

    @Test
    public void laterIdEventsDoNotRepeatTheStartReport() {
        startApp();
        long reports = ShadowLog.getLogsForTag("WZ_SDK").stream()
                .filter(l -> l.msg.startsWith("[HsSafeAnalytics]onUploadEvent sceneName:start")).count();
        assertTrue(reports > 0);
        // AppLog's server answers with the device's ids
        List<IDataObserver> observers = ReflectionHelpers.getStaticField(AppLog.class, "observers");
        for (IDataObserver observer : observers) {
            observer.onRemoteIdGet(false, AppLog.getDid(), AppLog.getDid(), AppLog.getIid(), AppLog.getIid(), "", "");
        }
        // The count is unchanged, so answering the ids does not send the start report again.
        assertEquals(reports, ShadowLog.getLogsForTag("WZ_SDK").stream()
                .filter(l -> l.msg.startsWith("[HsSafeAnalytics]onUploadEvent sceneName:start")).count());
    }
}
