package com.fenvevan.flowsdk.manager.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.entity.MySplashAd;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

/** The splash dialog, mediation splash, full-screen video, interstitial, banner and list ads. */
public class AdsTest extends AppTestBase {
    private final WZSdkManager sdk = WZSDK_Platform.getInstance();

    /** Puts a value into the channel config cached by MyCommon.getChannelXml; null drops the cache. */
    @SuppressWarnings("unchecked")
    static void channel(String key, String value) throws Exception {
        // The put casts the cached map, so it must already be loaded; tests call this only after
        // startApp.
        Field map = MyCommon.class.getDeclaredField("channelMap");
        map.setAccessible(true);
        if (key == null) {
            map.set(null, null);
        } else {
            ((HashMap<String, String>) map.get(null)).put(key, value);
        }
    }

    /**
     * The cache is static and outlives the test, so it is dropped to keep one test's values out of
     * the next.
     */
    @After
    public void rereadChannelConfig() throws Exception {
        channel(null, null);
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The callback's code must match the JSON's "ret" as well as the expected value.
     */
    private static void assertAnswer(Answers answers, int code, String msg) throws Exception {
        JSONObject json = answers.await();
        assertEquals(json.toString(), code, answers.code());
        assertEquals(code, json.getInt("ret"));
        assertEquals(msg, json.getString("msg"));
    }

    private static void assertPlace(View view, int width, int height, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
    }

    @Test
    public void adSplashShowsItsDialogAndAnswersOnePlayedThroughOrZeroWhenItCannotLoad() throws Exception {
        MainActivity activity = startApp();
        // The null pass keeps the configured unit; the "" pass clears it.
        for (String codeId : new String[] {null, ""}) {
            if (codeId != null) {
                channel("SPLASH_CODE_ID", codeId); // no unit id: the load fails
            }
            Answers splash = new Answers();
            boolean[] inDialog = {false};
            // Records whether the splash dialog is still up when the answer arrives; the answer
            // comes before the dismissal.
            sdk.adSplash(activity, (code, json) -> {
                inDialog[0] = dialog(activity, "show_splash") != null;
                splash.onFinished(code, json);
            });
            if (codeId == null) {
                assertAnswer(splash, 1, "播放完毕");
            } else {
                assertAnswer(splash, 0, "加载失败");
            }
            assertTrue(inDialog[0]);
            runFor(100);
            assertNull(dialog(activity, "show_splash"));
            // Exactly one answer, even though the dialog closes afterwards.
            assertEquals(1, splash.codes.size());
        }
    }

    @Test
    public void preloadedSplashIsShownASecondAfterShowSplashAndAFailedLoadAnswersZero() throws Exception {
        MainActivity activity = startApp();
        sdk.initSplash(activity, "splash_unit", "launch", new Answers());
        runFor(200);
        Answers shown = new Answers();
        sdk.showSplash(activity, "splash_unit", "launch", shown);
        // At 900 ms the preloaded splash has neither answered nor added a view to the content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(shown.codes.isEmpty());
        assertEquals(0, content(activity).getChildCount());
        assertAnswer(shown, 1, "播放完毕");
        assertEquals(0, content(activity).getChildCount()); // the splash's container is gone

        Answers failed = new Answers();
        sdk.showSplash(activity, "", "launch", failed); // not preloaded: loaded now, and fails
        assertAnswer(failed, 0, "ad unit id is empty");
    }

    @Test
    public void splashThatFailsToShowAnswersTheFailure() throws Exception {
        MainActivity activity = startApp();
        sdk.initSplash(activity, "splash_unit", "launch", new Answers());
        runFor(200);
        // The key is scene, "_", then unit: "launch" and "splash_unit" give "launch_splash_unit".
        HashMap<String, MySplashAd> splashes = ReflectionHelpers.getField(TTAdUtils.getInstance(), "splashAdMap");
        GMSplashAd ad = splashes.get("launch_splash_unit").getmTTSplashAd();
        ReflectionHelpers.setField(ad, "shown", true); // its display cannot happen
        Answers shown = new Answers();
        sdk.showSplash(activity, "splash_unit", "launch", shown);
        // The listener exists only once showSplash has handed it over; the failure is then fired
        // by hand.
        waitFor(() -> ReflectionHelpers.getField(ad, "listener") != null, 3000);
        ReflectionHelpers.<GMSplashAdListener>getField(ad, "listener").onAdShowFail(new AdError(1, "show failed"));
        assertAnswer(shown, 0, "show failed");
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void fullScreenVideoPlaysItsPreloadOnce() throws Exception {
        MainActivity activity = startApp();
        sdk.loadFullVideoAd(activity, "full_unit", "level");
        runFor(200);
        Answers played = new Answers();
        sdk.showFullVideoAd(activity, "full_unit", "level", played);
        assertAnswer(played, 1, "播放完毕");
        Answers again = new Answers();
        // The preload is used up by the first show, so the second finds none.
        sdk.showFullVideoAd(activity, "full_unit", "level", again);
        assertAnswer(again, 0, "没有预加载过该条全屏广告");
    }

    @Test
    public void interstitialPlaysAndAFailedLoadAnswersZero() throws Exception {
        MainActivity activity = startApp();
        sdk.loadInteractionAd(activity, "inter_unit", "pause", 600, 400);
        Answers played = new Answers();
        sdk.showInteractionAd(activity, "inter_unit", "pause", 600, 400, played);
        assertAnswer(played, 1, "播放完毕");
        Answers failed = new Answers();
        // An empty unit id fails to load, so the show answers 0.
        sdk.showInteractionAd(activity, "", "pause", 600, 400, failed);
        assertAnswer(failed, 0, "该广告为加载失败的广告");
    }

    @Test
    public void bannerShowsAtItsPlaceClosesAndPageBannerSitsAtTheBottom() throws Exception {
        MainActivity activity = startApp();
        // Each entry gives the unit, its name and its place: a width of 600 and a height of 100 at
        // x 10 and y 20.
        String banners = "[{\"id\":\"banner_unit\",\"pname\":\"top\",\"width\":600,\"height\":100,\"x\":10,\"y\":20}]";
        sdk.loadBannerAd(activity, "", banners);
        runFor(200);
        Answers shown = new Answers();
        sdk.showBannerAd(activity, "", banners, shown);
        assertAnswer(shown, 1, "展示成功");
        assertEquals(1, content(activity).getChildCount());
        assertPlace(content(activity).getChildAt(0), 600, 100, 10, 20);
        sdk.closeBannerAd(activity);
        runFor(100);
        assertEquals(0, content(activity).getChildCount());

        sdk.showPageBanner(activity, "page_unit");
        waitFor(() -> content(activity).getChildCount() == 1, 5000);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The page banner keeps a 640:100 ratio to the screen width, using integer division: a
        // width of 1080 gives 168.
        int height = width * 100 / 640;
        // Placed flush with the bottom: y is the content height minus the banner height.
        assertPlace(content(activity).getChildAt(0), width, height, 0, content(activity).getHeight() - height);
    }

    @Test
    public void listAdShowsHidesShowsAgainAndClosesByTag() throws Exception {
        MainActivity activity = startApp();
        sdk.loadListAd(activity, "list_unit", "feed", 300, 200);
        runFor(200);
        Answers shown = new Answers();
        sdk.showListAd(activity, "list_unit", "feed", 300, 200, 10, 20, shown);
        assertAnswer(shown, 1, "展示成功");
        View ad = content(activity).getChildAt(0);
        assertEquals("feed", ad.getTag());
        assertPlace(ad, 300, 200, 10, 20);

        sdk.hideListAd(activity, "list_unit", "feed");
        // Hiding only sets GONE. The next show reuses the same view, so the content keeps one
        // child.
        assertEquals(View.GONE, ad.getVisibility());
        Answers again = new Answers();
        sdk.showListAd(activity, "list_unit", "feed", 300, 200, 0, 50, again);
        assertAnswer(again, 1, "展示成功");
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertPlace(ad, 300, 200, 0, 50);
        assertEquals(1, content(activity).getChildCount());

        // Closing works by the scene tag, not the unit.
        sdk.closeListAd(activity, "feed");
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void isShowAdZeroAnswersSuccessAndShowsNothing() throws Exception {
        MainActivity activity = startApp();
        // Set after startApp so the loaded cache exists. With a value of 0, every show answers
        // success without displaying anything.
        channel("IS_SHOW_AD", "0");
        // One per answering call; showPageBanner takes no callback and is checked only through the
        // empty content.
        Answers[] answers = new Answers[7];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = new Answers();
        }
        sdk.adSplash(activity, answers[0]);
        sdk.showSplash(activity, "splash_unit", "launch", answers[1]);
        sdk.showRewardAd(activity, "reward_unit", "gift", answers[2]);
        sdk.showRewardAd(activity, "reward_unit", "gift", "{}", answers[3]);
        sdk.showFullVideoAd(activity, "full_unit", "level", answers[4]);
        sdk.showInteractionAd(activity, "inter_unit", "pause", 600, 400, answers[5]);
        sdk.showListAd(activity, "list_unit", "feed", 300, 200, 0, 0, answers[6]);
        sdk.showPageBanner(activity, "page_unit");
        // Long enough for any second, late answer to appear in the counts.
        runFor(1500);
        for (Answers answer : answers) {
            assertAnswer(answer, 1, "Success");
            assertEquals(1, answer.codes.size());
        }
        assertNull(dialog(activity, "show_splash"));
        assertNull(dialog(activity, "captcha"));
        assertEquals(0, content(activity).getChildCount());
    }
}
