/*
 * MD5 helpers that turn a string into lowercase hexadecimal. getMd5 writes every byte as two
 * digits and returns null if hashing fails. getMD5Str wraps failures in a new Exception.
 * getMd5Token builds its digest by calling getMd5 twice.
 */
package cn.ks.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {
	
	
	/**
	 * Hashes "appId,userId,userName,YOUR_APP_ID,YOUR_APP_SECRET" with MD5, then hashes that 32-char hex
	 * result again. Changing the field order or dropping the second pass changes every token.
	 */
	public static String getMd5Token(String userId,String userName,String appId) throws Exception{
		String token = null;
		try {
			token = String.format("%s,%s,%s,%s,%s", appId,userId,userName,"YOUR_APP_ID","YOUR_APP_SECRET");
			token = getMd5(token);
			token = getMd5(token);
		} catch (Exception e) {
			throw new Exception("MD5加密出现错误，"+e.toString());
		}
		return token;
	}
	
	public static String getMD5Str(String str) throws Exception{
		MessageDigest messageDigest = null;
		
		try {
			Logger.d("Community.Md5加密前字符串 ：" + str);
			messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed as its
			// bytes in that encoding.
			messageDigest.update(str.getBytes());
		} catch (Exception e) {
			throw new Exception("MD5加密出现错误，"+e.toString());
		}
		// BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31 digits
		// instead of 32, unlike getMd5.
		return new BigInteger(1, messageDigest.digest()).toString(16);
	}
	
	public static String getMd5(String token) {
		String result = null;
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(token.getBytes());
			byte[] bytes = mDigest.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < bytes.length; offset++) {
				i = bytes[offset];
				// Java bytes are signed, so adding 256 maps, e.g., -1 to 255. Values under 16 get
				// a leading 0, so 10 becomes "0a".
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
}
