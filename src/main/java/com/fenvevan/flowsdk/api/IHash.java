package com.fenvevan.flowsdk.api;

/**
 * Hex digests used for request signing and file names.
 */
public interface IHash {
    /**
     * Both return the digest as a hex string.
     */
    String md5(String input);

    String sha256(String input);
}
