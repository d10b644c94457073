/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes the digest two hex digits per
 * byte.
 */
package selnotia.log;

import java.security.MessageDigest;

/**
 * 字符串的 MD5，32 位小写十六进制。
 */
public class HashUtil {

	public static String hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0–255, so -1 prints as "ff" and not
				// as a longer negative value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, and a null s fails here as well.
			throw new RuntimeException(e);
		}
	}
}
