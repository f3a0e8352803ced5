package com.health.rehabair.doctor.utils;

/**
 * Base64 编码 of a signature, on one line with no line breaks, as it goes into a request.
 */
public final class Base64Sign {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
