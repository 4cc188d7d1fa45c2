package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves images as PNG under the app's own files, one folder per uid, and finds them again.
 */
public class SDCardUtil {
    private static final String TAG = "[SDCardUtil]";
    private static SDCardUtil instance = new SDCardUtil();

    public static SDCardUtil getInstance() {
        return instance;
    }

    // 应用自己的图片目录，外部存储不可用时用内部存储
    private File getUidDir(Context context, String uid) {
        // Files here need no storage permission and are deleted with the app.
        File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root == null) {
            root = context.getFilesDir();
        }
        // uid is used as a folder name as given; an empty uid puts files directly in the root.
        return new File(root, uid);
    }

    /**
     * 已保存的图片路径，不存在时返回 ""
     */
    public String checkBitmap(Context context, String uid, String fileName) {
        try {
            File file = new File(getUidDir(context, uid), fileName);
            // Only existence is checked; a partly written file still counts.
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存图片，返回路径，失败时返回 ""
     */
    public String saveBitmap(Context context, Bitmap bitmap, String uid, String fileName) {
        FileOutputStream fos = null;
        try {
            File dir = getUidDir(context, uid);
            if (!dir.exists()) {
                // If mkdirs fails, opening the stream throws and the method returns "".
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            // PNG is lossless, so quality 100 has no effect; a file with the same name is
            // overwritten.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                LogUtil.d(TAG + "saveBitmap path:" + file.getAbsolutePath());
                return file.getAbsolutePath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "saveBitmap fail msg:" + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
