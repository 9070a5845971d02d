/*
 * Computes a lower-case hex digest of a value followed by a key, using the algorithm and charset
 * the caller names, through one shared instance.
 */
package com.easy.base.util;

import java.security.MessageDigest;

/**
 * 摘要工具类
 */
public class MD5Util {
	private static final MD5Util instance = new MD5Util();

	public static MD5Util getInstance() {
		return instance;
	}

	/**
	 * 以algorithm计算value再key在charset下的字节的摘要
	 * 
	 * @return 小写的十六进制摘要
	 */
	public String getKeyedDigest(String value, String key, String algorithm, String charset) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.update(value.getBytes(charset));
			// The key bytes are fed after the value bytes, so the result equals the digest of
			// value+key.
			digest.update(key.getBytes(charset));
			StringBuilder response = new StringBuilder();
			for (byte b : digest.digest()) {
				// A negative byte still yields two digits, for example (byte) -1 gives ff.
				response.append(String.format("%02x", b));
			}
			return response.toString();
		} catch (Exception e) {
			// An unknown algorithm or charset, or a null value or key, surfaces as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
