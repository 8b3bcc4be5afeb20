/*
 * Hashes text. The private constructor makes md5 the only way to get an instance, and it binds a
 * MessageDigest for MD5. hash encodes the text as UTF-8, digests it, and wraps the bytes in a
 * Hash, whose toString renders them as lowercase hex.
 */
package com.pridalio.android.security;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest over UTF-8 text.
 */
public final class HashAlgorithm {

    private final MessageDigest digest;

    private HashAlgorithm(@NonNull final MessageDigest digest) {
        this.digest = digest;
    }

    @NonNull
    public static HashAlgorithm md5() throws NoSuchAlgorithmException {
        return new HashAlgorithm(MessageDigest.getInstance("MD5"));
    }

    @NonNull
    public Hash hash(@NonNull final String text) {
        // digest(byte[]) finishes the hash and resets the MessageDigest, so successive calls on
        // one instance never mix their inputs.
        return new Hash(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A digest; {@link #toString()} gives it as lowercase hex.
     */
    public static final class Hash {
        private final byte[] bytes;

        Hash(@NonNull final byte[] bytes) {
            this.bytes = bytes;
        }

        @NonNull
        @Override
        public String toString() {
            // Each byte gives two hex characters, so a 16-byte MD5 digest yields 32 characters.
            final StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (final byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0–255, so byte -1 prints as ff rather
                // than a sign-extended value; %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
    }
}
