/*
 * Keeps one shared set of file extensions (archives, executables, documents, audio and video) as
 * keys of a JSONObject and answers whether an extension is in it. The set is empty until init()
 * has run. Lookups are exact, case-sensitive key matches, so "PDF" or ".pdf" do not match "pdf".
 */
package com.fenvevan.flowsdk.view.webview;

import org.json.JSONObject;

public class WebFileType {
    private static final WebFileType instance = new WebFileType();
    private String[] fileType = new String[]{
            "exe",
            "pdf",
            "swf",
            "apk",
            "gz",
            "tgz",
            "tbz",
            "zip",
            "rar",
            "tar",
            "7z",
            "mp3",
            "ogg",
            "mp4a",
            "wav",
            "wma",
            "mp4",
            "avi",
            "flv",
            "mkv",
    };

    public static WebFileType getInstance() {
        return instance;
    }

    public JSONObject object = new JSONObject();

    /**
     * Running init again rewrites the same keys with the same values, so repeated calls leave the
     * set unchanged.
     */
    public void init() {
        try {
            for (int i = 0; i < fileType.length; i++) {
                object.put(fileType[i], fileType[i]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isWebFileType(String extension) {
        if (object != null) {
            return object.has(extension);
        }
        return false;
    }
}
