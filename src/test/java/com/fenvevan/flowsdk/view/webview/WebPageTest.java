package com.fenvevan.flowsdk.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.ui.fragment.BaseDialog;
import com.fenvevan.flowsdk.view.activity.PushWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The full-screen web page, also opened by a pushed URL, and the bottom input dialog. */
public class WebPageTest extends AppTestBase {

    @Test
    public void pushedUrlPageWalksBackRefreshesAndFinishesOnClose() {
        Activity activity = openPushedPage();
        DialogFragment page = dialog(activity, "fsWebView");
        WebView webView = find(page.getView(), WebView.class);
        ShadowWebView shadow = shadowOf(webView);
        // The page loads the URL from the intent's "url" extra.
        assertEquals("https://example.com/news", shadow.getLastLoadedUrl());

        click(page, "bn_os_btn_refresh");
        assertEquals(1, shadow.getReloadInvocations());

        // Two entries let the first back step go back in the web view; after that there is no
        // history left, so the next back closes the page and its activity.
        shadow.pushEntryToHistory("https://example.com/news");
        shadow.pushEntryToHistory("https://example.com/news/2");
        click(page, "bn_os_btn_back");
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(page.isAdded());
        assertFalse(activity.isFinishing());

        click(page, "bn_os_btn_back");
        assertNull(dialog(activity, "fsWebView"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonEndsThePushedPage() {
        Activity activity = openPushedPage();
        DialogFragment page = dialog(activity, "fsWebView");
        ShadowWebView shadow = shadowOf(find(page.getView(), WebView.class));
        // History is there, yet close ends the page without stepping back.
        shadow.pushEntryToHistory("https://example.com/news");
        shadow.pushEntryToHistory("https://example.com/news/2");
        click(page, "bn_os_btn_close");
        assertNull(dialog(activity, "fsWebView"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interceptedNavigationLoadsInTheShownPageWithItsReferer() {
        Activity activity = openPushedPage();
        DialogFragment page = dialog(activity, "fsWebView");
        ShadowWebView shadow = shadowOf(find(page.getView(), WebView.class));
        ((WebViewFragment) page).interceptGo("https://example.com/news/2", "https://example.com/news");
        assertEquals("https://example.com/news/2", shadow.getLastLoadedUrl());
        assertEquals("https://example.com/news", shadow.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void fileLinksOpenInTheSystemViewerAndPagesStayInside() {
        Activity activity = openPushedPage();
        WebView webView = find(dialog(activity, "fsWebView").getView(), WebView.class);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // False: ordinary pages load inside the web view and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/news/2.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An upper-case .APK with a query string still counts as a file link, so case and query
        // are ignored.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/dl/Game.APK?v=2"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com/dl/Game.APK?v=2", viewer.getDataString());
    }

    @Test
    public void inputDialogHandsTheTypedTextToItsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Target target = new Target();
        WebInputFragmentManager input = new WebInputFragmentManager();
        // The box starts with this text and the typed rest is appended to it.
        input.setGameSpititFragment(target, "Hel");
        input.show(activity.getFragmentManager(), "web_input");
        runFor(200);

        EditText box = find(input.getView(), EditText.class);
        assertEquals("Hel", box.getText().toString());
        box.append("lo");
        find(input.getView(), Button.class).performClick();
        runFor(50);
        assertNull(activity.getFragmentManager().findFragmentByTag("web_input"));
        assertEquals("Hello", target.text);
    }

    /** The dialog the typed text goes back to. */
    public static class Target extends BaseDialog {
        String text;

        @Override
        protected int getLayoutResId() {
            // Never shown; it only receives the text, so no layout is needed.
            return 0;
        }

        @Override
        public void setInputText(String inputText) {
            text = inputText;
        }
    }

    /** Starts PushWebViewActivity with a pushed URL, as a tapped push does. */
    private static Activity openPushedPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushWebViewActivity.class)
                .putExtra("url", "https://example.com/news");
        Activity activity = Robolectric.buildActivity(PushWebViewActivity.class, intent).setup().get();
        runFor(50);
        return activity;
    }

    /**
     * Depth first; the first match wins, and null means no view of that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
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
