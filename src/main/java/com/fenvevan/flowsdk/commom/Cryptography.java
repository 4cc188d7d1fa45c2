/*
 * Computes MD5 and SHA-256 digests of a string's UTF-8 bytes and returns them as lowercase hex,
 * through a private IHash implementation held in a static field. Both methods return null if
 * hashing throws, for example on a null input.
 */
package com.fenvevan.flowsdk.commom;

import com.fenvevan.flowsdk.api.IHash;

import java.security.MessageDigest;

public class Cryptography {
    public static String md5(String input) {
        return hash.md5(input);
    }

    public static String sha256(String input) {
        return hash.sha256(input);
    }

    private static Hash hash = new Hash();

    private static class Hash implements IHash {

        @Override
        public String md5(String input) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(input.getBytes("UTF-8"));

                return bytesToHex(digest.digest());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        public String sha256(String input) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.reset();
                digest.update(input.getBytes("UTF-8"));

                return bytesToHex(digest.digest());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        private final static char[] hexArray = "0123456789abcdef".toCharArray();

        public static String bytesToHex(byte[] bytes) {
            // Each byte takes two hex characters, so a 16-byte MD5 digest gives 32 characters and
            // SHA-256 gives 64.
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF stops sign extension, so the byte -1 becomes 255 and never a
                // negative index. The high nibble is written first: 0xAB gives 10 and then 11,
                // which is "ab".
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }
}
