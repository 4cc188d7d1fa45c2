/*
 * Reads text files bundled in the app's assets through one eagerly created shared instance. init
 * must run first with a non-null Context: it caches that context's AssetManager, and until then
 * getAssetsJsonFile returns an empty string.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Assets文件夹管理类
 */
public class AssetsUtil {
    private static String TAG = "[AssetsUtils]:";
    private static AssetsUtil instance = new AssetsUtil();

    private AssetManager assetsManage;

    public static AssetsUtil getInstance() {
        return instance;
    }

    public void init(Context context){
        if (context == null){
            LogUtil.d(TAG+"context is null");
            return ;
        }
        if (assetsManage==null){
            // Only the first non-null context's AssetManager is kept; later init calls leave it
            // unchanged.
            assetsManage = context.getAssets();
        }
    }

    public String getAssetsJsonFile(String fileName){
        StringBuilder s = new StringBuilder();
        if (assetsManage ==null){
            LogUtil.d(TAG+"assetsManage is null, need to init");
            return "";
        }
        // try-with-resources closes the asset stream even when reading throws; the reader decodes
        // with the default charset.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetsManage.open(fileName)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined with no separator: a file
                // holding the lines "{" and "}" comes back as "{}".
                s.append(line);
            }
            return s.toString();
        }catch (Throwable e){
            // A missing file or a read error is only printed and leads to the empty-string result
            // below.
            e.printStackTrace();
        }
        return "";
    }

    private String getFileContent(String fileName){
        try {
            InputStream is = assetsManage.open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            String content = outputStream.toString();
            is.close();
            return content;
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return "";
    }

}
