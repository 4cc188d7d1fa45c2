package com.fenvevan.flowsdk.manager.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** The ad credential (refresh after cert_time ads, refused units, captcha rule) and the segment info. */
public class AdCertTest extends AppTestBase {
    private static final String CERT = "/go/index/gsdk/cert";
    private static final String SEG = "/go/index/gsdk/seg";
    private final WZSdkManager sdk = WZSDK_Platform.getInstance();

    @Before
    public void oneAdPerCredentialAndCaptchaForTheFirst() {
        // One ad per credential, so the second ad already needs a fresh one; captcha type 1 asks
        // only before a credential's first ad.
        server.setSetting("cert_time", "1"); // read when startApp fetches the credential, and at each refresh
        server.setSetting("show_captcha", "1");
        server.setSetting("captcha_type", "1");
    }

    /**
     * Counts recorded requests whose path equals the given one exactly.
     */
    private static long count(String path) {
        return server.requests().stream().filter(path::equals).count();
    }

    private String login(MainActivity activity) throws Exception {
        Answers login = new Answers();
        sdk.login2(activity, "device", login);
        return login.await().getString("uid");
    }

    /** Shows an interstitial of the unit; returns the answer. */
    private Answers interstitial(MainActivity activity, String unit) {
        Answers shown = new Answers();
        sdk.showInteractionAd(activity, unit, "pause", 600, 400, shown);
        shown.await();
        return shown;
    }

    @Test
    public void usedUpCredentialIsRefreshedBeforeTheNextShowAndRefusesLimitedUnits() throws Exception {
        MainActivity activity = startApp();
        assertEquals(1, interstitial(activity, "inter_unit").code()); // uses up the credential
        // Taken after the first ad, so the next assertion counts only the refresh made for the
        // second show.
        long certs = count(CERT);
        Answers played = interstitial(activity, "inter_unit");
        assertEquals(1, played.code());
        assertEquals(certs + 1, count(CERT));

        // A refused unit still costs a credential fetch first, since the one from the second show
        // is used up again.
        Answers limited = interstitial(activity, "limited_unit");
        assertEquals(0, limited.code());
        assertEquals("广告位异常限制", limited.jsons.get(0).getString("msg"));
        assertEquals(certs + 2, count(CERT));
    }

    @Test
    public void captchaTypeOneAsksOnlyBeforeTheFirstAdOfACredential() throws Exception {
        MainActivity activity = startApp();
        String uid = login(activity);
        interstitial(activity, "inter_unit"); // one ad shown: no captcha now
        Answers reward = new Answers();
        sdk.showRewardAd(activity, "reward_unit", "gift", reward);
        JSONObject granted = reward.await();
        assertEquals(granted.toString(), 1, reward.code());
        assertEquals(uid, granted.getJSONObject("content").getString("uid"));
        assertNull(dialog(activity, "captcha"));

        // The refused show leaves a fresh credential with no ad shown yet, so the next reward asks
        // for the captcha.
        interstitial(activity, "limited_unit"); // a fresh credential with no ad shown yet
        Answers asked = new Answers();
        sdk.showRewardAd(activity, "reward_unit", "gift", asked);
        waitFor(() -> dialog(activity, "captcha") != null, 3000);
        // No answer while the captcha is open; the reward waits on it.
        runFor(300);
        assertEquals(0, asked.codes.size());
    }

    @Test
    public void segmentInfoReachesTheMediationSdkAfterLoginAndEveryTwoMinutes() throws Exception {
        MainActivity activity = startApp();
        // Cleared so the wait below sees only what the login sends.
        GMMediationAdSdk.setUserInfoForSegment(null);
        long segs = count(SEG);
        String uid = login(activity);
        waitFor(() -> GMMediationAdSdk.getUserInfoForSegment() != null, 5000);
        GMConfigUserInfoForSegment info = GMMediationAdSdk.getUserInfoForSegment();
        assertEquals(uid, info.getCustomInfos().get("uid"));
        assertEquals("default", info.getCustomInfos().get("segment"));
        assertEquals("flow_official", info.getSubChannel());
        assertEquals(segs + 1, count(SEG));

        // Changed before the timer fires, so the next segment request returns "vip".
        server.setSetting("segment", "vip");
        // At 115 s of the two-minute period no new segment request has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(115));
        runFor(300);
        assertEquals(segs + 1, count(SEG));
        // 115 + 5 = 120 s: the periodic request goes out now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "vip".equals(GMMediationAdSdk.getUserInfoForSegment().getCustomInfos().get("segment")), 5000);
        assertEquals(segs + 2, count(SEG));
    }
}
