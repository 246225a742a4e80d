/*
 * Static helpers that turn strings into Base64 or into lowercase hex digests; the encoding and
 * digest methods catch their checked exceptions and return null in that case.
 */
package com.mivelix.decoder;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingUtil {
	public static String base64Encode(String str) {
		
		String encode = null;
		// A null input returns null.
		if(str != null) {
			
			try {
				// Base64.DEFAULT wraps long output into lines and ends it with a newline.
				encode = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);

			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return encode;
	}
	
	public static String toHexString(byte[] data) {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < data.length; i++) {

			if (i % 4 == 0 && i != 0)
				sb.append("");

			// Shifts the signed byte into 0..255 and zero-pads values below 16, so each byte gives
			// two lowercase digits: -1 becomes ff and 10 becomes 0a.
			int b = data[i];
			if (b < 0)
				b = 256 + b;

			if (b < 16)
				sb.append("0");

			sb.append(Integer.toString(b, 16));
		}

		return sb.toString();
	}
	
	public static String digestHex(String str) {
		
		String strHex = null;
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("");
			byte [] bytes = str.getBytes("utf-8");
			md.update(bytes,0,bytes.length);
			byte [] digest = md.digest();
			strHex = toHexString(digest);	
			
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			
		}
		return strHex;
	}
	
	public static String sha1Hex(String str) {
		
		String strHex = null;		
		try {
			
			// A SHA-1 digest is 20 bytes, so the result is 40 hex characters.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte [] bytes = str.getBytes("utf-8");
			md.update(bytes,0,bytes.length);
			byte [] digest = md.digest();
			strHex = toHexString(digest);
			
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			
		}
		
		return strHex;
	}
}
