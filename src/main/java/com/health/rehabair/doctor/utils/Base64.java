package com.health.rehabair.doctor.utils;

/**
 * Base64 解码: standard alphabet, line breaks and padding allowed.
 */
public final class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
