package com.fenvevan.flowsdk.login.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.flowapp.cydjl2.id1.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** WeChat sign-in (also through login2 "w"), bind and share. */
public class WeChatTest extends AppTestBase {

    /** Each test is a new app process: WeChat's API object must not hold an earlier test's Application. */
    @Before
    public void freshProcess() throws Exception {
        // WeChatMode is a singleton that outlives each test, so its API object is cleared by
        // reflection and the next WeChat call builds one for this test's Application.
        Field api = WeChatMode.class.getDeclaredField("mApi");
        api.setAccessible(true);
        api.set(WeChatMode.getInstance(), null);
        // Values from an earlier test's setData, such as wappid, would otherwise carry into this
        // one.
        SDKManager.getInstance().getDataMap().clear();
        // The installed flag is static in WXAPIFactory. withoutWeChatLoginAnswersRetZeroOnce sets
        // it false, so every test starts again from true.
        WXAPIFactory.setWXAppInstalled(true);
    }

    private Activity startWithWeChat() {
        Activity activity = startApp();
        // setData runs after startApp, so init has already answered when the WeChat app id is set.
        WZSDK_Platform.getInstance().setData("{\"wappid\":\"wx123\"}");
        return activity;
    }

    /** WeChat answers: the entry activity it starts runs. */
    private static void weChatAnswers() {
        // Only the next started activity is read. Any other activity started before WeChat's entry
        // intent would fail this assertion.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the entry activity, which is what hands WeChat's
        // answer to the SDK.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    private static void passTime(long seconds) {
        // idleFor moves the paused main looper's clock forward and runs every task that comes due,
        // so timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loginWAnswersTheWeChatCodeAndTheTimeoutStaysQuiet() throws Exception {
        Activity activity = startWithWeChat();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().login(activity, "w", answers);
        weChatAnswers();
        JSONObject json = answers.await();
        assertEquals(1, answers.code());
        assertEquals(1, json.getInt("ret"));
        // Only the shape of the code is checked: a leading o, then word characters on both sides
        // of a dash.
        assertTrue(json.toString(), json.getString("code").matches("o\\w+-\\w+"));
        // Eleven seconds is past the ten-second login timeout. A count still at one shows the
        // timeout adds no second answer once WeChat has answered.
        passTime(11);
        assertEquals(1, answers.codes.size());
    }

    @Test
    public void refusalsAnswerRetZeroWithoutServerLogin() throws Exception {
        Activity activity = startWithWeChat();
        // The next WeChat answer carries error code -4 instead of success.
        WXAPIFactory.failNextAnswer(-4);
        Answers login = new Answers();
        WZSDK_Platform.getInstance().login(activity, "wx987", login);
        weChatAnswers();
        assertEquals(0, login.await().getInt("ret"));
        // The second argument of login is the app id sent to WeChat, as the logged sendReq line
        // shows.
        assertTrue(ShadowLog.getLogsForTag("WeChatSDK").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq SendAuth appId:wx987")));

        // Counted before the refusal, so the later comparison sees only requests that this refusal
        // could have caused.
        long logins = server.requests().stream().filter("/index/gsdk/login1"::equals).count();
        WXAPIFactory.failNextAnswer(-4);
        Answers login2 = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "w", login2);
        weChatAnswers();
        assertEquals(0, login2.await().getInt("ret"));
        assertEquals(0, login2.code());
        // Gives any server login time to go out before the count is compared.
        runFor(300);
        assertEquals(logins, server.requests().stream().filter("/index/gsdk/login1"::equals).count());
        passTime(11);
        assertEquals(1, login.codes.size());
        assertEquals(1, login2.codes.size());
    }

    @Test
    public void loginWithoutAnAnswerTimesOutAfterTenSeconds() throws Exception {
        Activity activity = startWithWeChat();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().login(activity, "w", answers);
        // At nine seconds nothing has answered. One more second reaches the ten-second timeout.
        passTime(9);
        assertTrue(answers.codes.isEmpty());
        passTime(1);
        assertEquals(0, answers.code());
        assertEquals("登录超时", answers.jsons.get(0).getString("msg"));
    }

    @Test
    public void withoutWeChatLoginAnswersRetZeroOnce() throws Exception {
        Activity activity = startWithWeChat();
        // Set after startApp, so only this login sees WeChat as missing.
        WXAPIFactory.setWXAppInstalled(false);
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().login(activity, "w", answers);
        assertEquals(0, answers.await().getInt("ret"));
        passTime(11);
        assertEquals(1, answers.codes.size());
    }

    @Test
    public void withoutWappidEachWeChatCallAnswersCodeZero() throws Exception {
        // No setData here, so there is no wappid.
        Activity activity = startApp();
        Answers device = new Answers();
        // The device login still answers ret 1, so only the WeChat calls fail without a wappid.
        WZSDK_Platform.getInstance().login2(activity, "device", device);
        assertEquals(1, device.await().getInt("ret"));

        Answers login = new Answers();
        WZSDK_Platform.getInstance().login(activity, "w", login);
        assertEquals("wxAppId 为空", login.await().getString("msg"));
        assertEquals(0, login.code());
        Answers login2 = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "w", login2);
        assertEquals("微信登录失败", login2.await().getString("msg"));
        assertEquals(0, login2.code());
        Answers bind = new Answers();
        WZSDK_Platform.getInstance().wbind(activity, bind);
        assertEquals("code invalid", bind.await().getString("msg"));
        assertEquals(0, bind.code());
        passTime(11);
        // Each call answered exactly once, even after the timeout has passed.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(login.codes.size(), login2.codes.size(), bind.codes.size()));
    }

    @Test
    public void wbindThenLogin2WFindsTheSameUser() throws Exception {
        Activity activity = startWithWeChat();
        Answers device = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "device", device);
        // Kept so it can be compared with the uid that the WeChat login returns after the bind.
        String uid = device.await().getString("uid");

        Answers bind = new Answers();
        WZSDK_Platform.getInstance().wbind(activity, bind);
        weChatAnswers();
        assertEquals(1, bind.await().getInt("ret"));
        assertEquals(1, bind.code());
        assertTrue(server.requests().contains("/index/gsdk/user_bind"));

        Answers login = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "w", login);
        weChatAnswers();
        JSONObject json = login.await();
        assertEquals(1, login.code());
        assertEquals(uid, json.getString("uid"));
        assertEquals(1, json.getInt("wechat_bind"));
        // is_reg 0: the WeChat login found the bound user instead of registering a new one.
        assertEquals(0, json.getInt("is_reg"));
    }

    /** The game comes back to the front. */
    private static void backTo(Activity activity) {
        // Pause then resume, as when the user returns from WeChat. The share answer is given on
        // this resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static String png() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 300x200 PNG file, so the share gets a readable image path.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String share(String path, int target) throws Exception {
        return new JSONObject().put("imageUrl", path).put("type", 1).put("target", target).toString();
    }

    /** The scenes of the share requests WeChat got, in order. */
    private static List<String> scenes() {
        // The scene is cut out of the logged sendReq text. A message without "scene:<digits>,"
        // would pass through whole.
        return ShadowLog.getLogsForTag("WeChatSDK").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("sendReq SendMessageToWX"))
                .map(m -> m.replaceAll(".*scene:(\\d+),.*", "$1")).collect(Collectors.toList());
    }

    @Test
    public void shareToSessionAndTimelineAnswersOnReturn() throws Exception {
        Activity activity = startWithWeChat();
        String png = png();

        Answers session = new Answers();
        WZSDK_Platform.getInstance().shareWeChat(share(png, 1), session);
        weChatAnswers();
        backTo(activity);
        assertEquals(1, session.await().getInt("ret"));
        assertEquals(1, session.codes.size());
        assertEquals(Arrays.asList("0"), scenes());

        Answers invalid = new Answers();
        // Target 3 is refused before anything is sent to WeChat, so the scene list stays at one
        // entry.
        WZSDK_Platform.getInstance().shareWeChat(share(png, 3), invalid);
        assertEquals(0, invalid.await().getInt("ret"));
        assertEquals(1, scenes().size());

        // The user comes back from WeChat without its answer: the return reports the share.
        Answers timeline = new Answers();
        WZSDK_Platform.getInstance().shareWeChat(share(png, 2), timeline);
        assertEquals(Arrays.asList("0", "1"), scenes());
        // Without WeChat's answer, the first return reports the share.
        backTo(activity);
        assertEquals(1, timeline.code());
        // A second return must not answer again.
        backTo(activity);
        assertEquals(1, timeline.codes.size());
    }

    @Test
    public void shareWithoutWeChatAppIdOpensTheChooser() throws Exception {
        Activity activity = startApp();
        // An empty wappid is set, not a missing one.
        WZSDK_Platform.getInstance().setData("{\"wappid\":\"\"}");
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().shareWeChat(share(png(), 1), answers);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's result comes back with this request code. receiveResult below delivers it.
        assertEquals(10101010, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getExtras().get(Intent.EXTRA_STREAM)).endsWith("share.png"));
        // No answer until the chooser returns.
        assertTrue(answers.codes.isEmpty());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.await().getInt("ret"));
    }
}
