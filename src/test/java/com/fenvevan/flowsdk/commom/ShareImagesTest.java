package com.fenvevan.flowsdk.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.fenvevan.flowsdk.AppTestBase;
import com.fenvevan.flowsdk.WZSDK_Platform;
import com.flowapp.cydjl2.id1.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * getShareImages composes each background with the head, QR code, title and content, saves
 * the result under the uid and answers it from that cache later. (Robolectric's default LEGACY
 * graphics keep sizes but draw no pixels, so the files are checked by size, not by content.)
 */
public class ShareImagesTest extends AppTestBase {

    @Test
    public void composesEachBackgroundAndAnswersTheSavedFilesFromTheCache() throws Exception {
        MainActivity activity = startApp();
        JSONObject request = request("u1", false, "a", "b");
        JSONObject made = share(activity, request, 1);
        JSONArray files = made.getJSONArray("filePaths");
        assertEquals(2, files.length());
        for (int i = 0; i < 2; i++) {
            File file = new File(files.getString(i));
            // Each file is saved as <uid>/<background name>.png, in the order of the request's
            // images.
            assertEquals(new File("u1", new String[] {"a.png", "b.png"}[i]).getPath(),
                    file.getParentFile().getName() + File.separator + file.getName());
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            // The saved image keeps the background's 750x1334 size. The 200x200 head does not
            // change it.
            assertEquals(750, size.outWidth);
            assertEquals(1334, size.outHeight);
        }

        int fetched = fetches("/img/a.png");
        // The same request is answered with the same paths, without fetching the background again.
        assertEquals(files.toString(), share(activity, request, 1).getJSONArray("filePaths").toString());
        assertEquals(fetched, fetches("/img/a.png")); // from the cache

        JSONObject otherUid = share(activity, request("u2", false, "a"), 1);
        assertTrue(otherUid.getJSONArray("filePaths").getString(0).endsWith("/u2/a.png"));
        share(activity, request("u1", true, "a"), 1); // isdownload makes it again
        // The count rises by 2 because uid u2 and isdownload=true each fetched a.png once more.
        assertEquals(fetched + 2, fetches("/img/a.png"));
    }

    @Test
    public void missingHeadQrCodeOrImagesAFailedHeadAndALocalFileThatIsNoImageAnswerCodeZero() throws Exception {
        MainActivity activity = startApp();
        JSONObject noHead = request("u3", false, "c");
        noHead.remove("head");
        // Each missing field gets its own message, checked in this order: head, then QR code, then
        // images.
        assertEquals("头像url为空", share(activity, noHead, 0).getString("msg"));
        JSONObject noQr = request("u3", false, "c");
        noQr.remove("qr_code");
        assertEquals("QR_Code地址为空", share(activity, noQr, 0).getString("msg"));
        JSONObject noImages = request("u3", false);
        noImages.remove("images");
        assertEquals("图片地址为空", share(activity, noImages, 0).getString("msg"));

        JSONObject lostHead = request("u3", false, "c").put("head", server.baseUrl() + "/head/missing.png");
        share(activity, lostHead, 0);
        // When the head cannot be fetched, no composed file is left behind.
        assertFalse(new File(activity.getExternalFilesDir("Pictures"), "u3/c.png").exists());

        // Robolectric otherwise decodes any bytes to a bitmap, so the text file would pass as an
        // image.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from a text file
        File text = new File(activity.getCacheDir(), "note.png");
        Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        JSONObject local = request("u3", false);
        local.getJSONArray("images").put(new JSONObject().put("image_url", text.getPath()));
        share(activity, local, 0);
    }

    /** The game's request: a 200x200 head, and one 750x1334 background per name. */
    private static JSONObject request(String uid, boolean isdownload, String... names) throws Exception {
        JSONArray images = new JSONArray();
        for (String name : names) {
            images.put(new JSONObject().put("image_url",
                    server.baseUrl() + "/img/" + name + ".png?w=750&h=1334&c=" + Integer.toHexString(0x800000 + name.hashCode())));
        }
        return new JSONObject().put("head", server.baseUrl() + "/img/head.png?w=200&h=200")
                .put("qr_code", "https://example.com/invite?code=" + uid)
                .put("title", "Join me").put("content", "Play together and win prizes")
                .put("uid", uid).put("isdownload", isdownload).put("images", images);
    }

    private static JSONObject share(MainActivity activity, JSONObject request, int code) {
        Answers answers = new Answers();
        WZSDK_Platform.getInstance().getShareImages(activity, request.toString(), answers);
        JSONObject json = answers.await();
        // The answer's JSON is used as the failure message, so a wrong code shows what came back.
        assertEquals(json.toString(), code, answers.code());
        return json;
    }

    private static int fetches(String path) {
        return (int) server.requests().stream().filter(path::equals).count();
    }
}
