/*
 * Computes lowercase hex MD5 digests: of a string through an instance that reuses one
 * MessageDigest and one output buffer, or of a file's bytes through the static methods, which
 * stream it in 1024-byte chunks and return null when it cannot be read.
 */
package com.health.rehabair.doctor.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5转换工具类
 */
public class MD5Digest {

	/**
	 * 摘要计算
	 */
	private MessageDigest md5 = null;

	/**
	 * Byte数值转换缓冲
	 */
	private StringBuffer digestBuffer = null;

	public MD5Digest() throws NoSuchAlgorithmException {
		this.md5 = MessageDigest.getInstance("MD5");
		this.digestBuffer = new StringBuffer();
	}

	/**
	 * @return 把字符串转换成为MD5值
	 */
	public String md5crypt(String srcStr) {
		if (TextUtils.isEmpty(srcStr)) {
			return "";
		}
		// The buffer still holds the previous result, so it is cleared first; because of this
		// shared state one instance should not serve several threads at once.
		digestBuffer.setLength(0);

		byte[] sb = md5.digest(srcStr.getBytes());

		for (int i = 0; i < sb.length; i++) {
			digestBuffer.append(toHex(sb[i]));
		}
		return digestBuffer.toString();
	}

	/**
	 * 将byte转换为16进制。
	 */
	public String toHex(byte b) {
		// b & 0xf0 shifted right gives the high nibble and b & 0xf the low one: byte 0xA3 gives 10
		// then 3, so "a3".
		char[] result = { "0123456789abcdef".charAt((b & 0xf0) >> 4),
				"0123456789abcdef".charAt(b & 0xf) };
		return new String(result);
	}

	/**
	 * 获取文件的MD5
	 */
	public static String getFileMD5(String filePath) {
		return getFileMD5(new File(filePath));
	}

	/**
	 * 获取文件的MD5
	 */
	@SuppressWarnings("resource")
	public static String getFileMD5(File file) {
		if (!file.exists() || !file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
		byte[] bytes = digest.digest();

		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			sb.append(toFullHex(b));
		}
		return sb.toString();
	}

	private static String toFullHex(byte b) {
		int value = b & 0xff;
		// Pads values below 16, so 0x0F gives "0f" and every digest is 32 characters.
		if (value < 16) {
			return "0" + Integer.toHexString(value);
		} else {
			return Integer.toHexString(value);
		}
	}
}
