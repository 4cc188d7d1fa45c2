package com.fenvevan.flowsdk.manager.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.ui.fragment.BaseDialog;
import com.fenvevan.flowsdk.ui.UIManager;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reward video behind the captcha the ad credential asks for, and the reward without an ad. */
public class RewardAdTest extends AppTestBase {
    private final WZSdkManager sdk = WZSDK_Platform.getInstance();

    @Before
    public void credentialAsksForTheCaptcha() {
        // Unlike captcha type 1 in AdCertTest, this type is used here for every reward shown.
        server.setSetting("show_captcha", "1"); // read when startApp fetches the credential
        server.setSetting("captcha_type", "0");
    }

    private String login(MainActivity activity) throws Exception {
        Answers login = new Answers();
        sdk.login2(activity, "device", login);
        return login.await().getString("uid");
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(DialogFragment dialog, String idName) {
        return (T) dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), idName));
    }

    private static DialogFragment captcha(MainActivity activity) {
        waitFor(() -> dialog(activity, "captcha") != null, 3000);
        DialogFragment captcha = dialog(activity, "captcha");
        ImageView image = view(captcha, "iv_captcha_image");
        waitFor(() -> image.getDrawable() != null, 5000); // the server's image
        return captcha;
    }

    private static long count(String path) {
        return server.requests().stream().filter(path::equals).count();
    }

    private static void enter(DialogFragment captcha, String code) {
        ((EditText) view(captcha, "ed_captcha_code")).setText(code);
        View submit = view(captcha, "btn_captcha_button");
        click(captcha, "btn_captcha_button");
        waitFor(submit::isEnabled, 5000); // the server answered
    }

    private static JSONObject assertVerified(Answers reward, String uid, String type, String options) throws Exception {
        JSONObject json = reward.await();
        assertEquals(json.toString(), 1, reward.code());
        assertEquals("奖励发放成功", json.getString("msg"));
        Object content = json.get("content");
        // The content may arrive either as an object or as a JSON string; both forms are read.
        JSONObject granted = content instanceof JSONObject ? (JSONObject) content : new JSONObject((String) content);
        assertEquals(uid, granted.getString("uid"));
        assertEquals(type, granted.getString("type"));
        assertEquals(options, granted.getString("options"));
        return json;
    }

    @Test
    public void captchaRefreshesRefusesEmptyAndWrongCodesThenTheAdPlaysAndTheServerGrantsTheReward() throws Exception {
        MainActivity activity = startApp();
        String uid = login(activity);
        String did = DeviceInfo.getInstance().getDeviceId(activity);
        Answers reward = new Answers();
        sdk.showRewardAd(activity, "reward_unit", "gift", reward);
        DialogFragment captcha = captcha(activity);

        ImageView image = view(captcha, "iv_captcha_image");
        Drawable first = image.getDrawable();
        click(captcha, "iv_refresh_img");
        // Compares by identity: refreshing must put a new drawable in place.
        waitFor(() -> image.getDrawable() != first, 5000);

        long verifies = count("/go/index/gsdk/captcha1_verify");
        long rewards = count("/go/index/gsdk/reward_verify");
        // An empty code is refused locally with a toast and sends no verify request.
        click(captcha, "btn_captcha_button");
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(verifies, count("/go/index/gsdk/captcha1_verify"));

        String code = server.lastCaptchaCode(did);
        // One more than the server's code, mod 10000 and padded to 4 digits, is always a wrong
        // code: "9999" gives "0000", "0042" gives "0043".
        enter(captcha, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        runFor(300);
        assertEquals(verifies + 1, count("/go/index/gsdk/captcha1_verify"));
        assertNotNull(dialog(activity, "captcha"));
        assertTrue(reward.codes.isEmpty());
        // A wrong code keeps the dialog open and sends no reward request.
        assertEquals(rewards, count("/go/index/gsdk/reward_verify"));

        enter(captcha, code);
        assertVerified(reward, uid, "1", "");
        assertNull(dialog(activity, "captcha"));
        assertEquals(1, reward.codes.size());
    }

    @Test
    public void refusedVerificationWithoutContentAnswersTheCaptchaOnce() throws Exception {
        MainActivity activity = startApp();
        sdk.showRewardAd(activity, "reward_unit", "gift", new Answers());
        DialogFragment captcha = captcha(activity);
        Answers tries = new Answers();
        ((BaseDialog) captcha).setCallBack(tries);
        server.setSetting("app_key", "other"); // the server refuses the sign: ret 0, no content
        enter(captcha, server.lastCaptchaCode(DeviceInfo.getInstance().getDeviceId(activity)));
        // Restored only after enter has waited for the reply, so later requests sign correctly.
        server.setSetting("app_key", MyCommon.getAppKey(activity));
        runFor(200);
        // The refusal is answered once, and the dialog stays open.
        assertEquals(1, tries.codes.size());
        assertEquals("sign error", tries.jsons.get(0).getString("msg"));
        assertNotNull(dialog(activity, "captcha"));
    }

    @Test
    public void preloadedRewardVideoCarriesTheGamesOptionsToTheVerification() throws Exception {
        MainActivity activity = startApp();
        String uid = login(activity);
        sdk.loadRewardAd(activity, "reward_unit", "shop");
        runFor(200);
        Answers reward = new Answers();
        // The game's options pass unchanged to the reward verification.
        sdk.showRewardAd(activity, "reward_unit", "shop", "{\"item\":\"gem\"}", reward);
        DialogFragment captcha = captcha(activity);
        enter(captcha, server.lastCaptchaCode(DeviceInfo.getInstance().getDeviceId(activity)));
        assertVerified(reward, uid, "1", "{\"item\":\"gem\"}");
    }

    @Test
    public void noneAdShowIsRefusedBeforeLoginAndGrantedAfter() throws Exception {
        MainActivity activity = startApp();
        Answers before = new Answers();
        // No login yet means no token, so the server refuses.
        sdk.noneAdShow(activity, "{\"item\":\"coin\"}", before);
        JSONObject refused = before.await();
        assertEquals(0, before.code());
        assertEquals(0, refused.getInt("ret"));
        assertEquals("token invalid", refused.getString("msg"));

        String uid = login(activity);
        Answers after = new Answers();
        sdk.noneAdShow(activity, "{\"item\":\"coin\"}", after);
        // Type "0" marks a reward without an ad; the video reward carries "1".
        assertEquals(1, assertVerified(after, uid, "0", "{\"item\":\"coin\"}").getInt("ret"));
        assertNull(dialog(activity, "captcha"));
    }
}
