package com.fenvevan.flowsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.network.OkHttpClientInstance;
import com.fenvevan.flowsdk.ui.fragment.RetErrorFragment;
import com.fenvevan.flowsdk.ui.fragment.UpdateDialogFragment;
import com.fenvevan.flowsdk.ui.fragment.VerificationNameFragment;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

/** login2, setData and the risk check. */
public class LoginTest extends AppTestBase {
    /** The server's log lines of the signed requests it received ("[server] POST <path> form {...}"). */
    private static final List<String> posts = new CopyOnWriteArrayList<>();

    @Before
    public void readServerLog() {
        // The wrapper is installed once per JVM. The instanceof check keeps each test from
        // stacking another wrapper around the last one.
        if (!(System.out instanceof ServerLog)) {
            System.setOut(new ServerLog(System.out));
        }
        // Posts are cleared per test, so each test only sees the requests it caused.
        posts.clear();
    }

    private static class ServerLog extends PrintStream {
        ServerLog(PrintStream out) {
            // Autoflush is on so the server's lines still reach the console as they are printed.
            super(out, true);
        }

        @Override
        public void println(String line) {
            // Only signed POST lines are kept, and every line is still printed.
            if (line.startsWith("[server] POST ")) {
                posts.add(line);
            }
            super.println(line);
        }
    }

    private static List<String> posts(String path, String... parts) {
        // The space after the path keeps a longer path with the same start from matching. Every
        // part must appear in the line.
        return posts.stream().filter(l -> l.startsWith("[server] POST " + path + " ")
                && Arrays.stream(parts).allMatch(l::contains)).collect(Collectors.toList());
    }

    /** Whether this JVM's server already made the user of this device (the device id is kept for the class). */
    private static boolean deviceUserMade;

    private static JSONObject login(Activity activity, String type) {
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().login2(activity, type, answers);
        // Once any device login here returns ret 1, the flag stays true. Test order is not fixed,
        // so whichever login comes first makes the user.
        deviceUserMade |= answers.await().optInt("ret") == 1;
        return answers.jsons.get(0);
    }

    private static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static boolean loginEventOf(String uid) {
        return server.events().stream().anyMatch(e -> e.optString("path").equals("/flow/event")
                && e.optJSONObject("payload").optString("event").equals("login")
                && e.optJSONObject("payload").optString("uid").equals(uid));
    }

    @Test
    public void deviceLoginAnswersTheUserThenRunsTheLoginSteps() throws Exception {
        MainActivity activity = startApp();
        WZSDK_Platform.getInstance().setData("{\"is_real\":\"1\"}");

        // This is read before logging in, because this login itself may set the flag.
        boolean newUser = !deviceUserMade;
        JSONObject json = login(activity, "device");
        assertEquals(1, json.getInt("ret"));
        assertEquals(newUser ? 1 : 0, json.getInt("is_reg"));
        String uid = json.getString("uid");
        assertFalse(uid.isEmpty());
        assertFalse(json.getString("token").isEmpty());
        assertEquals(0, json.getInt("wechat_bind"));
        assertTrue(posts("/index/gsdk/login1", "type=device").size() > 0);

        waitFor(() -> loginEventOf(uid), 5000);
        // The push bind (type=2) must carry the token from this login.
        waitFor(() -> !posts("/index/gsdk/user_bind", "type=2", "token=" + json.optString("token")).isEmpty(), 5000);
        String pushId = WZSDK_Platform.getInstance().getPushUid();
        assertFalse(pushId.isEmpty());
        assertFalse(posts("/index/gsdk/user_bind", "type=2", "registrationId=" + pushId).isEmpty());
        // is_real 1 and a user without a real name: the verification dialog
        waitFor(() -> fragment(activity, VerificationNameFragment.class) != null, 5000);
        // risk level 0: no exit dialog
        waitFor(() -> !posts("/index/gsdk/volc_detect").isEmpty(), 5000);
        // This gives a risk dialog time to appear before its absence is asserted.
        runFor(500);
        assertNull(fragment(activity, RetErrorFragment.class));
    }

    @Test
    public void tokenLoginUsesTheStoredTokenAndAnInvalidOneFallsBackToDevice() throws Exception {
        MainActivity activity = startApp();
        WZSDK_Platform.getInstance().setData("{\"is_real\":\"0\"}");
        JSONObject first = login(activity, "device");

        JSONObject byToken = login(activity, "token");
        assertEquals(1, byToken.getInt("ret"));
        assertEquals(first.getString("uid"), byToken.getString("uid"));
        assertEquals(0, byToken.getInt("is_reg"));
        assertFalse(posts("/index/gsdk/login1", "token=" + first.getString("token")).isEmpty());

        // An unknown token replaces the stored one. The token login must then fall back to device
        // login and return the same uid.
        WZSDK_Platform.getInstance().setData("{\"token\":\"0123456789abcdef\"}");
        Answers fallback = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "token", fallback);
        assertEquals(1, fallback.await().getInt("ret"));
        assertEquals(first.getString("uid"), fallback.jsons.get(0).getString("uid"));
        assertFalse(posts("/index/gsdk/login1", "token=0123456789abcdef").isEmpty());
        runFor(500);
        // The fallback answers once, not once for the failed token and again for the device login.
        assertEquals(1, fallback.codes.size());
        // With is_real 0, no verification dialog is shown.
        assertNull(fragment(activity, VerificationNameFragment.class));
    }

    @Test
    public void emptyTypeAndAnOldAppAnswerRetZeroTheOldAppWithTheUpdateDialog() throws Exception {
        MainActivity activity = startApp();
        Answers empty = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "", empty);
        assertEquals(0, empty.await().getInt("ret"));
        assertEquals(0, empty.code());

        // A raised min_appv makes this app count as old.
        server.setSetting("min_appv", "101");
        try {
            Answers old = new Answers();
            WZSDK_Platform.getInstance().login2(activity, "device", old);
            assertEquals(0, old.await().getInt("ret"));
            assertEquals(0, old.code());
        } finally {
            server.setSetting("min_appv", "1");
        }
        runFor(100);
        UpdateDialogFragment update = fragment(activity, UpdateDialogFragment.class);
        // The update button must open the server's apk address in a viewer.
        click(update, "btn_flow_update");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(server.baseUrl() + "/file/app.apk"));
    }

    @Test
    public void setDataMergesTheMapAndBindsTheStoredInvitationOnlyWhenAllowed() throws Exception {
        MainActivity activity = startApp();
        // the game's map before login: invite bind on, but no invitation yet
        WZSDK_Platform.getInstance().setData("{\"auto_invite_bind\":\"1\",\"abcid\":\"7\",\"is_real\":\"0\"}");
        String uid = login(activity, "device").getString("uid");
        WZSDK_Platform.getInstance().setData("{\"abrid\":\"9\"}");
        WZSDK_Platform.getInstance().customUpLoadEvent("level", "{}");
        waitFor(() -> server.events().stream().anyMatch(e -> e.optJSONObject("payload").optString("event").equals("level")
                && e.optJSONObject("payload").optString("abcid").equals("7")
                && e.optJSONObject("payload").optString("abrid").equals("9")
                && e.optJSONObject("payload").optString("uid").equals(uid)), 5000);
        // Invite bind is on, but with no stored invitation no type=1 bind is sent.
        assertTrue(posts("/index/gsdk/user_bind", "type=1").isEmpty());

        // commit() writes at once, so the next setData already sees the invitation.
        RuntimeEnvironment.getApplication().getSharedPreferences("invitation", Context.MODE_PRIVATE)
                .edit().putString("invitation", "INV42").commit();
        WZSDK_Platform.getInstance().setData("{\"auto_invite_bind\":\"0\"}");
        runFor(1000);
        // auto_invite_bind 0 holds the bind back even with an invitation stored.
        assertTrue(posts("/index/gsdk/user_bind", "type=1").isEmpty());
        WZSDK_Platform.getInstance().setData("{\"auto_invite_bind\":\"1\"}");
        // Turning it back on is enough to bind the stored code, without another login.
        waitFor(() -> !posts("/index/gsdk/user_bind", "type=1", "invite_code=INV42").isEmpty(), 5000);
    }

    @Test
    public void riskyAccountGetsTheExitDialogWhoseButtonEndsTheGame() {
        MainActivity activity = startApp();
        WZSDK_Platform.getInstance().setData("{\"is_real\":\"0\"}");
        server.setSetting("risk_level", "1");
        try {
            login(activity, "device");
            waitFor(() -> fragment(activity, RetErrorFragment.class) != null, 5000);
        } finally {
            // The setting is reset in finally because other tests share this server.
            server.setSetting("risk_level", "0");
        }
        click(fragment(activity, RetErrorFragment.class), "btn_flow_update");
        // The exit dialog's button ends the game by finishing the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAnswerThatIsNotJsonReachesTheCallerAsAFailure() {
        List<String> ends = new CopyOnWriteArrayList<>();
        OkHttpClientInstance.getInstance().get(server.baseUrl() + "/file/page.txt?size=64", null, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object o) {
                ends.add("success");
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                ends.add(code + " " + msg);
            }
        });
        waitFor(() -> !ends.isEmpty(), 5000);
        // An HTTP 200 answer that is not JSON still goes to onFailure, keeping code 200.
        assertEquals(List.of("200 服务器异常 , 数据格式错误"), ends);
    }
}
