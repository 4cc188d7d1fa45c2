package com.fenvevan.flowsdk.commom.download;

/**
 * What a DownloadTask reports: progress in percent, then finished, paused, cancelled or failed.
 */
public interface DownloadListner {
    /**
     * A 0 to 100 percentage, not a 0 to 1 fraction.
     */
    void onProgress(float progress);

    void onFinished();

    void onPause();

    void onCancel();

    void onFail(String msg);
}
