package com.fenvevan.flowsdk.view.webview.iapi;

/**
 * The nav bar's three buttons: back through the page history, reload, close the page.
 */
public interface NavBarListener {
    void onBack();

    void onRefresh();

    /**
     * Closes the whole page, not just the current history entry.
     */
    void onClose();
}
