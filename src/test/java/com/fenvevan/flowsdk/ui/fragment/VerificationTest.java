package com.fenvevan.flowsdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.ui.UIManager;
import com.flowapp.cydjl2.id1.MainActivity;
import com.flowapp.cydjl2.id1.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The real-name dialog (showVerification). */
public class VerificationTest extends AppTestBase {

    /** An 18-character resident id number of someone born on that day, with its check character. */
    private static String idNumber(LocalDate birth) {
        // Six fixed digits, the birth date as yyyyMMdd, then a three-digit sequence: 17 digits,
        // one for each weight below.
        String id = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The remainder picks the check character; a sum with remainder 2 ends the number in 'X',
        // remainder 0 in '1'.
        return id + "10X98765432".charAt(sum % 11);
    }

    private static String deviceUserToken(Activity activity) throws Exception {
        Answers login = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "device", login);
        // The device login gives a fresh account whose token the dialog is opened for.
        return login.await().getString("token");
    }

    private static DialogFragment show(Activity activity, String token, Answers answers) {
        WZSDK_Platform.getInstance().showVerification(activity, token, answers);
        // Lets the dialog commit, so shown() can find it in the fragment manager.
        runFor(100);
        return shown(activity, VerificationNameFragment.class);
    }

    private static DialogFragment shown(Activity activity, Class<? extends DialogFragment> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        // Throws instead of returning null, so a missing dialog fails the test with its type
        // named.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void submit(DialogFragment dialog, String name, String id) {
        ((EditText) dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), "ed_flow_name"))).setText(name);
        ((EditText) dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), "ed_flow_code"))).setText(id);
        click(dialog, "bt_flow_verifiname_verity");
    }

    private static long realNameRequests() {
        return server.requests().stream().filter("/index/gsdk/bind_real"::equals).count();
    }

    @Test
    public void adultIsVerifiedAndTheDialogCloses() throws Exception {
        MainActivity activity = startApp();
        Answers answers = new Answers();
        DialogFragment dialog = show(activity, deviceUserToken(activity), answers);
        submit(dialog, "张三", idNumber(LocalDate.of(1990, 1, 1)));
        assertEquals(1, answers.await().getInt("ret"));
        assertEquals(1, answers.code());
        runFor(100);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void emptyFieldsBadIdAndMinorAreRefusedWithAToast() throws Exception {
        MainActivity activity = startApp();
        Answers answers = new Answers();
        DialogFragment dialog = show(activity, deviceUserToken(activity), answers);
        // Counted now, so only the requests of the submits below are compared.
        long requests = realNameRequests();
        // A blank name is refused like an empty one, so the name is trimmed before the check.
        submit(dialog, " ", idNumber(LocalDate.of(1991, 2, 3)));
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        submit(dialog, "李四", "");
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        runFor(300);
        assertEquals(requests, realNameRequests());

        String valid = idNumber(LocalDate.of(1991, 2, 3));
        // Swaps the check character for another one, so only the check digit is wrong; '1' when it
        // was '0', so it always changes.
        submit(dialog, "李四", valid.substring(0, 17) + (valid.endsWith("0") ? "1" : "0"));
        // This refusal calls back with code 0, so wait for it before reading its toast.
        answers.await();
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());

        // Ten years old is a minor whatever today's date is.
        submit(dialog, "李四", idNumber(LocalDate.now().minusYears(10)));
        // The second callback, also code 0, is the minor's refusal.
        waitFor(() -> answers.codes.size() == 2, 5000);
        assertEquals("未成年人暂时无法进入游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) answers.codes.get(0));
        assertEquals(0, (int) answers.codes.get(1));
        assertTrue(dialog.isAdded());
    }

    @Test
    public void idVerifiedForAnotherUserShowsTheExitGameMessage() throws Exception {
        MainActivity activity = startApp();
        // The same id for both accounts, so the second binding finds it taken.
        String id = idNumber(LocalDate.of(1985, 5, 5));
        Answers first = new Answers();
        submit(show(activity, deviceUserToken(activity), first), "王五", id);
        first.await();

        // another account: the WeChat user of this install
        WZSDK_Platform.getInstance().setData("{\"wappid\":\"wx0123456789abcdef\"}");
        Answers weChat = new Answers();
        WZSDK_Platform.getInstance().login2(activity, "w", weChat);
        // The WeChat login goes through WXEntryActivity; starting it from the intent the SDK
        // launched lets that login finish.
        Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        String otherToken = weChat.await().getString("token");

        Answers second = new Answers();
        submit(show(activity, otherToken, second), "王五", id);
        assertEquals(0, second.await().getInt("ret"));
        DialogFragment message = shown(activity, VerityNameExitGameFragment.class);
        TextView text = message.getView().findViewById(UIManager.getID(activity, "tv_flow_verifiname_msg_text"));
        assertEquals("该身份证已绑定其他账号", text.getText().toString());
        // A fixed pid, so the kill of this process can be checked.
        ShadowProcess.setPid(4242);
        click(message, "bt_flow_verifiname_msg_exit_game");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
    }

    @Test
    public void exitEndsTheApp() {
        MainActivity activity = startApp();
        // An empty token will do: the exit button sends nothing to the server.
        DialogFragment dialog = show(activity, "", new Answers());
        ShadowProcess.setPid(4242);
        click(dialog, "bt_flow_verifiname_exit_game");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
    }
}
