/*
 * Builds share images from a JSON request: each entry's picture, loaded from a local file or
 * downloaded, gets a head image scaled to 117 by 117 in its lower left, title and content text
 * beside that head, and a QR code of the given URL in its lower right, and the result is saved
 * through SDCardUtil. makeImage parses the request into ShareImageEntity objects, and
 * loopDoMakeImage renders them one at a time through doMakeImg, downloadImg and
 * downloadHeadAndMerge. Each step reports through a WSDKCallback, with ret 1 and a file path or
 * ret 0 and a message. The list and filePaths fields of the shared singleton hold the queue and
 * results of the current run, so makeImage must set them before loopDoMakeImage runs.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.entity.ShareImageEntity;
import com.fenvevan.flowsdk.network.OkHttpClientInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUtil {
    private static final String TAG = "[ImageUtil]";
    /**
     * Created eagerly; every caller shares this one object and so the same list and filePaths
     * fields.
     */
    private static ImageUtil instance = new ImageUtil();
    private List<ShareImageEntity> list = null;
    private List<String> filePaths = null;

    /**
     * Size in pixels passed to ZxingUtils for the QR code.
     */
    private static final int QR_IMG_SIZE = 180;//二维码

    /**
     * Side in pixels of the square the head image is scaled to.
     */
    private static final int HEAD_IMG_SIZE = 117;//头像

    public static ImageUtil getInstance() {
        return instance;
    }

    /**
     * Parses the share request JSON and renders one image per entry in "images". A missing head,
     * qr_code or images array reports ret 0 with a message and stops, and so does a parse failure.
     */
    public void makeImage(final Context context, final String jsons, final WSDKCallback wsdkCallback) {
        // Each call starts with empty lists; loopDoMakeImage consumes list and appends to
        // filePaths.
        list = new ArrayList<>();
        filePaths = new ArrayList<>();
        LogUtil.d(TAG + "makeImage json:" + jsons);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsons);
            String qr_codes = jsonObject.optString("qr_code");
            String head = jsonObject.optString("head");
            String titles = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            // optBoolean gives false when isdownload is missing, so doMakeImg may reuse a cached
            // render.
            boolean isdownload = jsonObject.optBoolean("isdownload");
            String uid = jsonObject.optString("uid");
            JSONObject json = new JSONObject();
            if (TextUtils.isEmpty(head)) {
                try {
                    json.put("ret", 0);
                    json.put("msg", "头像url为空");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    wsdkCallback.onFinished(0, json);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            if (TextUtils.isEmpty(qr_codes)) {
                try {
                    json.put("ret", 0);
                    json.put("msg", "QR_Code地址为空");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                wsdkCallback.onFinished(0, json);
                return;
            }
            // optJSONArray returns null for a missing key or a non-array value; an empty array
            // passes this check and ends in the array-empty ret 0 reply from loopDoMakeImage.
            JSONArray images = jsonObject.optJSONArray("images");
            if (images == null) {
                try {
                    json.put("ret", 0);
                    json.put("msg", "图片地址为空");
                    wsdkCallback.onFinished(0, json);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            // Every entity gets the same head, title, content, QR code, uid and download flag.
            // Only image_url differs per entry. A non-object array element makes js null and
            // throws, which the outer catch reports.
            for (int i = 0; i < images.length(); i++) {
                JSONObject js = images.optJSONObject(i);
                ShareImageEntity entity = new ShareImageEntity();
                entity.setContent(content);
                entity.setHeadUrl(head);
                entity.setImageUrl(js.optString("image_url"));
                entity.setTitle(titles);
                entity.setQrCodeUrl(qr_codes);
                entity.setDownload(isdownload);
                entity.setUid(uid);
                list.add(entity);
            }
            loopDoMakeImage(context, list, wsdkCallback);
        } catch (Throwable e) {
            e.printStackTrace();
            // Reports both JSON parse errors and the exception from a non-object element in
            // images.
            wsdkCallback.onFinished(0, MyCommon.jsonMsg("json解析异常"));
        }
    }

    /**
     * Processes the queue recursively: it renders the first entity and, on success, records its
     * file, removes it and calls itself with the shorter list, so images are made strictly one
     * after another. With three entities that all succeed, the reply lists three paths in input
     * order; if the second fails, that failure's JSON is reported and the first path is not
     * returned.
     */
    public void loopDoMakeImage(final Context context, final List<ShareImageEntity> list, final WSDKCallback wsdkCallback) {

        if (list != null && list.size() > 0) {
            doMakeImg(context, list.get(0), new WSDKCallback() {//顺序执行第一个
                @Override
                public void onFinished(int ret, JSONObject json) {
                    if (ret == 1) {
                        filePaths.add(json.optString("file"));
                        // Removal happens only after success, and it mutates the list passed in,
                        // so that list shrinks by one each round.
                        list.remove(0);
                        loopDoMakeImage(context, list, wsdkCallback);
                    } else {
                        wsdkCallback.onFinished(0, json);
                    }
                }
            });
        } else {
            JSONObject rootjs = new JSONObject();
            // Reaching this branch means every entity succeeded, so an empty filePaths means no
            // entity was queued at all.
            if (filePaths.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < filePaths.size(); i++) {
                    jsonArray.put(filePaths.get(i));
                }
                try {
                    rootjs.put("ret", 1);
                    rootjs.put("filePaths", jsonArray);
                    wsdkCallback.onFinished(1, rootjs);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    rootjs.put("ret", 0);
                    rootjs.put("msg", "loopDoMakeImage 数组为空");
                    wsdkCallback.onFinished(0, rootjs);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses between a cached render and a fresh one. The stored title for a file name is written
     * only when none exists yet. A fresh render happens when isDownload is set, when checkBitmap
     * finds no file for the uid, or when the stored title differs from this entity's title.
     * Otherwise the cached path is reported with ret 1.
     */
    public void doMakeImg(final Context context, final ShareImageEntity entity, final WSDKCallback wsdkCallback) {
        final JSONObject json = new JSONObject();
        final String imageUrl = entity.getImageUrl();
        String fileName = null;
        // For a local path the cache key is its last segment: "/sdcard/pics/a.jpg" gives "a.jpg".
        // URLs go to MyCommon.getUrlFileName instead.
        if (entity.getImageUrl().startsWith("/")) {
            String[] splits = imageUrl.split("/");
            fileName = splits[splits.length - 1];
        } else {
            fileName = MyCommon.getUrlFileName(entity.getImageUrl());
        }
        if (TextUtils.isEmpty(SpUtil.getInstance().getSpData(context, "shareImageNickName", fileName))) {
            SpUtil.getInstance().saveSp(context, "shareImageNickName", fileName, entity.getTitle());
        }
        String path = SDCardUtil.getInstance().checkBitmap(context, entity.getUid(), fileName);
        if (entity.isDownload()) {
            downloadImg(context, entity, wsdkCallback, json, fileName);
        } else if (TextUtils.isEmpty(path) || !SpUtil.getInstance().getSpData(context, "shareImageNickName", fileName).equals(entity.getTitle())) {//文件不存在\id变了
            downloadImg(context, entity, wsdkCallback, json, fileName);
        } else {//文件存在
            try {
                json.put("file", path);
                wsdkCallback.onFinished(1, json);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes by the first character of the URL: a leading slash means a file on disk, and anything
     * else goes to downLoaImgUrl. A missing file reports ret 0 with its absolute path in the
     * message.
     */
    private void downloadImg(final Context context, final ShareImageEntity entity, final WSDKCallback wsdkCallback, final JSONObject json, final String fileName) {
        final String url = entity.getImageUrl();
        // Local paths are decoded straight from disk. If decodeFile returns null, the
        // head-download callback reports ret 0.
        if (url.startsWith("/")) {//若是本地路径，执行if
            LogUtil.d(TAG + "该图片是 本地路径");
            File file = new File(url);
            if (file.exists()) {//存在传入路径图片
                LogUtil.d(TAG + "存在传入路径图片 url:" + url);
                downloadHeadAndMerge(BitmapFactory.decodeFile(file.getAbsolutePath()), entity, context, fileName, wsdkCallback, json);
            } else {
                LogUtil.d(TAG + "不存在传入路径图片 url:" + url);
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                    result.put("msg", file.getAbsoluteFile() + "文件路径不存在");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                wsdkCallback.onFinished(0, result);
            }
        } else {
            LogUtil.d(TAG + "该图片是 网络图片");
            downLoaImgUrl(context, entity, wsdkCallback, json, fileName, url);
        }
    }

    /**
     * Fetches the picture through OkHttpClientInstance and hands the result, cast to Bitmap, to
     * downloadHeadAndMerge. A request failure reports ret 0 with the client's message. A null
     * picture is not checked here; the head-download callback checks it.
     */
    private void downLoaImgUrl(final Context context, final ShareImageEntity entity, final WSDKCallback wsdkCallback, final JSONObject json, final String fileName, String url) {
        OkHttpClientInstance.getInstance().getImge(url, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int flag, Call call, Response response, Object o) {
                Bitmap bitmap = (Bitmap) o;
                downloadHeadAndMerge(bitmap, entity, context, fileName, wsdkCallback, json);
            }

            @Override
            public void onFailure(int flag, Call call, String msg) {
                wsdkCallback.onFinished(0, MyCommon.jsonMsg(msg));
            }
        });
    }

    /**
     * 下载头像，与大图、二维码合成后保存到本地
     */
    private void downloadHeadAndMerge(final Bitmap imageBitmap, final ShareImageEntity entity, final Context context, final String fileName, final WSDKCallback wsdkCallback, final JSONObject json) {
        final String headUrl = entity.getHeadUrl();
            OkHttpClientInstance.getInstance().getImge(headUrl, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int flag, Call call, Response response, Object o) {
                    Bitmap bitmap = (Bitmap) o;
                    // Both bitmaps are checked only after the head download finishes, so a picture
                    // that failed to decode still costs one head request before ret 0.
                    if (imageBitmap == null || bitmap == null) {
                        wsdkCallback.onFinished(0, MyCommon.jsonMsg("图片解析失败"));
                        return;
                    }
                    Bitmap head = zoomImg(bitmap, HEAD_IMG_SIZE, HEAD_IMG_SIZE);
                    Bitmap qr = ZxingUtils.createQRCodeBitmap(entity.getQrCodeUrl(), QR_IMG_SIZE);
                    // The head sits 46 px from the left edge, with its bottom 82 px above the
                    // image's bottom. For a 1334 px tall image and the 117 px head, y = 1334 - 117
                    // - 82 = 1135.
                    Bitmap imageWithHead = ImageUtil.getInstance().mergeBitmap1(imageBitmap, head, 46, (imageBitmap.getHeight() - head.getHeight()) - 82,entity.getTitle(),entity.getContent());
                    // The QR code sits 37 px from the right edge and 55 px above the bottom. If
                    // the QR bitmap comes back 180 px wide on a 750 px wide image, x = 750 - (180
                    // + 37) = 533.
                    Bitmap mergeBitmap2 = ImageUtil.getInstance().mergeBitmap2(imageWithHead, qr, imageWithHead.getWidth() - (qr.getWidth() + 37), imageWithHead.getHeight() - (qr.getHeight() + 55));
                    // Saves under the same uid and file name that checkBitmap in doMakeImg looks
                    // up, which lets later calls reuse this render. An empty path means the save
                    // failed.
                    String path = SDCardUtil.getInstance().saveBitmap(context, mergeBitmap2, entity.getUid(), fileName);
                    if (TextUtils.isEmpty(path)) {
                        wsdkCallback.onFinished(0, MyCommon.jsonMsg("保存失败"));
                    } else {
                        try {
                            json.put("file", path);
                            LogUtil.d("file:" + json);
                            wsdkCallback.onFinished(1, json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int flag, Call call, String msg) {
                    wsdkCallback.onFinished(0, MyCommon.jsonMsg(msg));

                }
            });
    }

    /**
     * 将图片缩放到指定宽高
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // The two axes get separate factors, so the aspect ratio is not kept: a 200 by 100 head
        // scaled to 117 by 117 gets factors 0.585 and 1.17.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * 合并两张图片并绘制标题和内容
     *
     * @param bmp1
     * @param bmp2
     * @param x
     * @param y
     * @return
     */
    public Bitmap mergeBitmap1(Bitmap bmp1, Bitmap bmp2, int x, int y,String title,String content) {

        // Draws onto a new bitmap with bmp1's size and config, so bmp1 itself is left unchanged.
        Bitmap bitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, x, y, null);
        // Pictures wider than 750 px get larger text: a 40 px title and 35 px content wrapped at
        // 650 px. Narrower ones get 32 px, 30 px and 350 px.
        if (bmp1.getWidth() > 750) {
            // Text starts half the head's left margin past the head: with x 46 and a 117 px head,
            // 46 + 117 + 23 = 186. The title is anchored at height - 140 and the content's top at
            // height - 170.
            drawTextToPaint1(canvas, title, 40, title.length(), x + bmp2.getWidth() + x / 2, bmp1.getHeight() - 205 + 65);
            // Content is drawn last because drawTextToPaint2 leaves the canvas translated, and
            // anything drawn after it would be shifted by the same offset.
            drawTextToPaint2(canvas, content, 35, x + bmp2.getWidth() + x / 2, bmp1.getHeight() - 205 + 35, 650);
        } else {
            drawTextToPaint1(canvas, title, 32, title.length(), x + bmp2.getWidth() + x / 2, bmp1.getHeight() - 205 + 65);
            drawTextToPaint2(canvas, content, 30, x + bmp2.getWidth() + x / 2, bmp1.getHeight() - 205 + 35, 350);
        }
        return bitmap;
    }

    /**
     * 将第二张图片绘制到第一张图片的指定位置
     *
     * @param bmp1
     * @param bmp2
     * @param x
     * @param y
     * @return
     */
    public Bitmap mergeBitmap2(Bitmap bmp1, Bitmap bmp2, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, x, y, null);
        return bitmap;
    }

    /**
     * 将文字显示到画布上 指定位置 指定长度
     *
     * @param canvas
     * @param text
     * @param size
     * @param length
     * @param x
     * @param y
     */
    public void drawTextToPaint1(Canvas canvas, String text, int size, int length, int x, int y) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect bounds = new Rect();
        // Bounds cover only the first length characters. The baseline is drawn that bounds height
        // above y, so the text ends up above y rather than on it.
        textPaint.getTextBounds(text, 0, length, bounds);
        canvas.drawText(text, x, (y - bounds.height()), textPaint);
    }

    /**
     * 将文字显示到画布上 指定位置 指定宽度
     *
     * @param canvas
     * @param text
     * @param size
     * @param x
     * @param y
     * @param width
     */
    public void drawTextToPaint2(Canvas canvas, String text, int size, int x, int y, int width) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Wraps the text at width pixels with line spacing multiplier 1, no extra spacing, and
        // font padding included.
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        // The translation is not undone, so the caller's canvas stays shifted by (x, y) after this
        // call.
        canvas.translate(x, y);
        layout.draw(canvas);
    }
    /**
     * bitmap 转 base64
     *
     * @param bitmp
     * @return
     */
    public String bitmapToBase64(Bitmap bitmp) {
        // Stays null for a null bitmap or when the stream throws IOException.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmp != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 drops any alpha channel. Base64.DEFAULT output contains line
                // breaks.
                bitmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * base64转bitmap
     * @param base64Data
     * @return
     */
    public Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    /**
     * The resource's own density becomes the target density and inScaled is off, so the bitmap
     * keeps its file pixel size whatever the screen density.
     */
    public static Bitmap getBitmap(Context context, int vectorDrawableId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            TypedValue value = new TypedValue();
            context.getResources().getValue(vectorDrawableId, value, true);
            options.inTargetDensity = value.density;
            options.inScaled = false;
            return BitmapFactory.decodeResource(context.getResources(),vectorDrawableId, options);
    }
}
