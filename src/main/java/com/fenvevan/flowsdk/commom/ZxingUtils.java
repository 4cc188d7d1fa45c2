package com.fenvevan.flowsdk.commom;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * QR codes as bitmaps, made with ZXing.
 */
public class ZxingUtils {
    private static final String TAG = "[ZxingUtils]";

    /**
     * 生成 size x size 的二维码图片（白底黑块），失败时返回 null
     */
    public static Bitmap createQRCodeBitmap(String text, int size) {
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            // Without this hint ZXing encodes text as ISO-8859-1, which mangles non-Latin
            // characters.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A size of 0 or less ends in an exception, and the method returns null.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major layout: with size 3, the module at x=2, y=1 lands at index 5.
                    pixels[y * size + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals size because the rows are packed with no padding.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "createQRCodeBitmap fail msg:" + e.getMessage());
        }
        return null;
    }
}
