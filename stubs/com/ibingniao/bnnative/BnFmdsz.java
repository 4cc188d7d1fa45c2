/*
 * Stand-in for the maker's native text codec (libbnnative). It is the wire format between the SDK
 * and its server, so the server stand-in uses this same class. Any reversible scheme does: here the
 * key travels in front of the data, the data is XORed with the key and the whole is Base64.
 */
package com.ibingniao.bnnative;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class BnFmdsz {

    public String textEncode(Context context, String data, String key) {
        byte[] k = (key == null || key.isEmpty() ? "0" : key).getBytes(StandardCharsets.UTF_8);
        k = Arrays.copyOf(k, Math.min(k.length, 255));
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[1 + k.length + d.length];
        out[0] = (byte) k.length;
        System.arraycopy(k, 0, out, 1, k.length);
        for (int i = 0; i < d.length; i++) {
            out[1 + k.length + i] = (byte) (d[i] ^ k[i % k.length]);
        }
        return Base64.getEncoder().encodeToString(out);
    }

    public String textDecode(Context context, String data) {
        byte[] in = Base64.getDecoder().decode(data.trim());
        int kLen = in[0] & 0xff;
        byte[] k = Arrays.copyOfRange(in, 1, 1 + kLen);
        byte[] d = new byte[in.length - 1 - kLen];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) (in[1 + kLen + i] ^ k[i % kLen]);
        }
        return new String(d, StandardCharsets.UTF_8);
    }
}
