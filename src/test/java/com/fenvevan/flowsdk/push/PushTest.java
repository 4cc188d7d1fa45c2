package com.fenvevan.flowsdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.commom.BindUtils;
import com.fenvevan.flowsdk.view.activity.PushWebViewActivity;
import com.flowapp.cydjl2.id1.MainActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushLocalNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Push, and the invitation from a deep link. */
public class PushTest extends AppTestBase {

    @Test
    public void pushIdAndPushUidGiveTheSameRegistrationId() throws Exception {
        startApp();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().getPushId(answers);
        String pushId = answers.await().getString("pushId");
        assertEquals(1, answers.code());
        assertFalse(pushId.isEmpty());
        assertEquals(pushId, WZSDK_Platform.getInstance().getPushUid());
    }

    @Test
    public void openedPushesReachTheCallbackByKind() throws Exception {
        startApp();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().setPushCallback(answers);

        // A local notification answers ret 0 with its data.
        JSONObject local = open(answers, "localNotification", "true", "data", "{\"k\":1}");
        assertEquals(0, local.getInt("ret"));
        assertEquals("{\"k\":1}", local.getString("data"));

        // Cleared so that the next started activity is the one this push opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A url push opens the web page and sends nothing to the callback.
        open(answers, "url", "https://example.com/news");
        assertTrue(answers.codes.isEmpty());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/news", page.getStringExtra("url"));

        // Plain data answers ret 1. A scheme link answers ret 2, with an object holding the scheme
        // and its data.
        JSONObject data = open(answers, "data", "gift=7");
        assertEquals(1, data.getInt("ret"));
        assertEquals("gift=7", data.getString("data"));

        JSONObject scheme = open(answers, "mobpush_link_k", "flowapp://open/shop", "schemeData", "s=1");
        assertEquals(2, scheme.getInt("ret"));
        assertEquals("flowapp://open/shop", scheme.getJSONObject("data").getString("scheme"));
        assertEquals("s=1", scheme.getJSONObject("data").getString("schemeData"));
    }

    @Test
    public void notificationBarTapCarriesItsDataBackAndClears() throws Exception {
        MainActivity activity = startApp();
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().setPushCallback(answers);
        WZSDK_Platform.getInstance().showNotificationBar(activity,
                "{\"title\":\"Daily gift\",\"content\":\"Come back\",\"data\":{\"gift\":\"7\"}}");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Daily gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        // The tap targets the launcher; handing it over as a new intent is how the callback gets
        // the data.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        deliver(activity, tap);
        assertEquals(1, answers.code());
        assertEquals("{\"gift\":\"7\"}", answers.jsons.get(0).getString("data"));
        // Handling the tap clears the posted notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void eachPushNotificationTapCarriesItsOwnData() {
        MainActivity activity = startApp();
        for (int id = 1; id <= 2; id++) { // two pushes arrive, each posted under its own id
            MobPushLocalNotification push = new MobPushLocalNotification();
            push.setNotificationId(id);
            // A mutable copy, since Map.of gives an immutable map.
            push.setExtrasMap(new HashMap<>(Map.of("data", "gift=" + id)));
            MobPush.addLocalNotification(push);
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sorted because the notification order is not fixed. Each tap keeps its own data, not the
        // later push's.
        assertEquals(Arrays.asList("gift=1", "gift=2"), shadowOf(nm).getAllNotifications().stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sdk_notification_data"))
                .sorted().collect(Collectors.toList()));
    }

    @Test
    public void deepLinkInvitationIsKeptAndBoundForALoggedInUser() throws Exception {
        MainActivity activity = startApp();
        Answers login = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "device", login);
        assertEquals(1, login.await().getInt("ret"));
        // With this setting, a delivered invitation is bound at once.
        WZSDK_Platform.getInstance().setData("{\"auto_invite_bind\":\"1\"}");
        runFor(1000); // whatever setData sends is answered before the link comes

        deliver(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("flowapp://open/invite?invitation=INV42")));
        assertEquals("INV42", WZSDK_Platform.getInstance().getInvitation());
        // the server's answer to user_bind type 1 (logged by the SDK) echoes the code it bound
        waitFor(() -> ShadowLog.getLogsForTag("WZ_SDK").stream()
                .anyMatch(l -> l.msg.contains("\"invite_code\":\"INV42\"")), 5000);
    }

    /** Each test is a new app process: no invite is bound yet. */
    @Before
    public void freshProcess() throws Exception {
        // The flag is static and survives between tests in one JVM; left true, it would skip the
        // binds below.
        Field bound = BindUtils.class.getDeclaredField("isBindInvite");
        bound.setAccessible(true);
        bound.set(null, false);
    }

    @Test
    public void invitationBeforeLoginIsBoundAfterLoginAndNotAgain() throws Exception {
        MainActivity activity = startApp();
        WZSDK_Platform.getInstance().setData("{\"auto_invite_bind\":\"1\"}");
        deliver(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("flowapp://open/invite?invitation=FRIEND-7")));
        // bound at once with no token yet: the server refuses it
        waitFor(() -> !bindAnswers("\"ret\":0").isEmpty(), 5000);

        Answers login = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "device", login);
        String uid = login.await().getString("uid");
        // After login, the kept code is bound again under the new uid.
        waitFor(() -> !bindAnswers("\"ret\":1", "\"user_id\":\"" + uid + "\"", "\"invite_code\":\"FRIEND-7\"").isEmpty(), 5000);
        // Lets any further bind settle before the count is taken.
        runFor(500);

        int sent = bindAnswers().size();
        deliver(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("flowapp://open/invite?invitation=FRIEND-8")));
        runFor(1000);
        assertEquals("FRIEND-8", WZSDK_Platform.getInstance().getInvitation());
        // A later link updates the invitation but sends no new bind once one has succeeded.
        assertEquals(sent, bindAnswers().size());
    }

    /** The server's answers to invite binds, as the SDK logs them, that contain every part. */
    private static List<String> bindAnswers(String... parts) {
        // With no parts given, this returns every logged bind answer.
        return ShadowLog.getLogsForTag("WZ_SDK").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("[BindUtils]绑定邀请码") && Arrays.stream(parts).allMatch(m::contains))
                .collect(Collectors.toList());
    }

    /** Plays a push the user opened; answers what the callback got, or null when it got nothing. */
    private static JSONObject open(Answers answers, String... extras) {
        // Cleared so that index 0 is this push's answer.
        answers.codes.clear();
        answers.jsons.clear();
        HashMap<String, String> map = new HashMap<>();
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            map.put(extras[i], extras[i + 1]);
        }
        MobPush.openServerPush("title", "content", map);
        runFor(50);
        return answers.jsons.isEmpty() ? null : answers.jsons.get(0);
    }

    /** Hands an intent to the running launcher, as the system does for a tap or a link. */
    private static void deliver(Activity activity, Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
        runFor(50);
    }
}
