/*
 * Stand-in for the Hume SDK's HumeSDK (ByteDance channel packaging). getChannel reads the channel
 * written into the installed APK: its zip comment, in the form "channel=<name>".
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class HumeSDK {

    private static final String TAG = "HumeSDK";
    private static final String VERSION = "1.0.0-stand-in";
    private static final String CHANNEL_KEY = "channel=";
    /** End of central directory record: signature, then 18 bytes, then the comment length. */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    public static String getChannel(Context context) {
        String path = null;
        try {
            path = context.getApplicationInfo().sourceDir;
            String comment = readZipComment(new File(path));
            String channel = "";
            for (String line : comment.split("[\\r\\n]+")) {
                line = line.trim();
                if (line.startsWith(CHANNEL_KEY)) {
                    channel = line.substring(CHANNEL_KEY.length()).trim();
                    break;
                }
            }
            Log.d(TAG, "getChannel apk:" + path + ", comment:" + comment + ", channel:" + channel);
            return channel;
        } catch (Throwable e) {
            Log.d(TAG, "getChannel apk:" + path + " not read: " + e);
            return "";
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * The comment of the zip file, "" when it has none. Looks for the end record from the end of
     * the file backwards; the record's comment must reach exactly to the end of the file.
     */
    private static String readZipComment(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            if (length < EOCD_SIZE) {
                return "";
            }
            int tailSize = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            byte[] tail = new byte[tailSize];
            raf.seek(length - tailSize);
            raf.readFully(tail);
            for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
                if (readInt(tail, i) != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                if (i + EOCD_SIZE + commentLength == tailSize) {
                    return new String(tail, i + EOCD_SIZE, commentLength, StandardCharsets.UTF_8);
                }
            }
            return "";
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8) | ((b[at + 2] & 0xff) << 16)
                | ((b[at + 3] & 0xff) << 24);
    }
}
