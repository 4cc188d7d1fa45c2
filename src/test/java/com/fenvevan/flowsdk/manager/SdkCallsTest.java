package com.fenvevan.flowsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.ibingniao.bnnative.BnFmdsz;
import com.flowapp.cydjl2.id1.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The game's plain calls on the SDK. */
public class SdkCallsTest extends AppTestBase {
    /**
     * The same manager instance the game calls.
     */
    private final WZSdkManager sdk = WZSDK_Platform.getInstance();

    @Test
    public void keyedStorageIsRefusedBeforeInit() {
        // is_init is static, so it must be reset by hand.
        WZSdkManager.is_init = false; // a new process: init has not answered yet
        MainActivity activity = launch().get(); // the privacy prompt is up
        sdk.writeData(activity, "level", "7");
        // Writing before init keeps nothing, and the read gives "".
        assertEquals("", sdk.loadData(activity, "level"));

        click(dialog(activity, "start_protocol"), "bn_btn_right");
        runFor(800);
        answerPermissions(activity, true);
        waitFor(() -> !ShadowLog.getLogsForTag("Game").isEmpty(), 5000);
        assertEquals("", sdk.loadData(activity, "level")); // nothing was kept before init
        sdk.writeData(activity, "level", "7");
        sdk.writeData(activity, "coins", "120");
        assertEquals("7", sdk.loadData(activity, "level"));
        assertEquals("120", sdk.loadData(activity, "coins"));
        // A key never written reads as "".
        assertEquals("", sdk.loadData(activity, "name"));
    }

    @Test
    public void encodesForTheServerAndDecodesServerStrings() {
        Context context = RuntimeEnvironment.getApplication();
        String encoded = sdk.getEnCode(context, "4711");
        assertNotEquals("4711", encoded);
        // The encoded text differs from the input, yet BnFmdsz gives the input back.
        assertEquals("4711", new BnFmdsz().textDecode(null, encoded)); // as the server reads it

        String text = "邀请码 AB12";
        String base64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        // Server strings are Base64 of UTF-8 text, encoded with BnFmdsz and prefixed with "k9".
        // deCode reverses all three steps.
        String fromServer = "k9" + new BnFmdsz().textEncode(null, base64, "did-1");
        assertEquals(text, sdk.deCode(context, fromServer));
        assertEquals("", sdk.deCode(context, ""));
        // Both empty and undecodable input give "" instead of throwing.
        assertEquals("", sdk.deCode(context, "k9%%not-encoded"));
    }

    @Test
    public void clipboardCopiesAndTellsEmptyOrNot() {
        MainActivity activity = startApp();
        Answers copied = new Answers();
        sdk.clipboard(activity, "AB12CD", copied);
        // The clipboard answer is posted to the main looper.
        runFor(50);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12CD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, copied.code());
        assertEquals(1, copied.jsons.get(0).optInt("ret"));

        Answers empty = new Answers();
        sdk.clipboard(activity, "", empty);
        runFor(50);
        assertEquals(0, empty.code());
        assertEquals("复制内容为空", empty.jsons.get(0).optString("msg"));
    }

    @Test
    public void flyOpensTheUrlInTheSystemViewer() {
        MainActivity activity = startApp();
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        sdk.fly(activity, "https://example.com/event?id=3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/event?id=3", intent.getDataString());

        sdk.fly(activity, "");
        // An empty URL starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyAndUserAgreementPages() {
        MainActivity activity = startApp();
        sdk.showPrivate(activity);
        runFor(50);
        DialogFragment page = dialog(activity, "user_protocol");
        assertEquals("隐私政策", find(page.getView(), TextView.class).getText().toString());
        // The page URL ends with the appid 10321 that init reported.
        assertTrue(shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl()
                .endsWith("/index/privacy/index/10321"));
        page.dismiss();
        runFor(50);

        sdk.showUser(activity);
        runFor(50);
        page = dialog(activity, "user_protocol");
        assertEquals("用户协议", find(page.getView(), TextView.class).getText().toString());
        assertTrue(shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl()
                .endsWith("/index/privacy/user/10321"));
    }

    /** The first view of that type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself counts. null means no view of that type was found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The search never descends into a WebView's own children.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
