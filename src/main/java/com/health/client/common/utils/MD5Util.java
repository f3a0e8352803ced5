package com.health.client.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * MD5 摘要(上传文件名)与 DES 加密(分享链接中的日记 id)。
 */
public class MD5Util {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * UTF-8 bytes of origin to 32 lower-case hex digits, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e". null is hashed as "null".
     */
    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(String.valueOf(origin).getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DES (ECB, PKCS5 padding) of the UTF-8 bytes of data, as lower-case hex so it can go into a
     * URL unescaped. Only the first 8 bytes of key are used; a key shorter than 8 bytes throws.
     */
    public static String encryptByDES(String data, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return toHex(cipher.doFinal(data.getBytes(UTF8)));
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
