// Stand-in for the native DRM library libsigmaott.so (which can't load on this JVM), as the
// NativeHelper methods SigmaHelper and NativeCipher call. A plain stand-in: it reports no HDCP
// output protection ("0.0"), describes this device for a licence request, and its cipher objects
// are AES/CBC/PKCS5Padding over a key of keySize bytes followed by a 16-byte IV.
package com.altevel.drm;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeHelper {

	private static final int IV_SIZE = 16;

	private static final Map<Long, Cipher> ciphers = new HashMap<>();
	private static long lastHandle = 0;

	public static String getHdcpLevelSupport() {
		return "0.0";
	}

	public static String generateRequestInfo() {
		return "{\"platform\":\"android\",\"model\":\"" + Build.MODEL + "\",\"sdk\":" + Build.VERSION.SDK_INT + "}";
	}

	public static synchronized long newObj(long keySize) {
		try {
			ciphers.put(++lastHandle, Cipher.getInstance("AES/CBC/PKCS5Padding"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return lastHandle;
	}

	public static void reset(long handle) {
	}

	public static void setKeyIv(long handle, byte[] keyIv, long keySize) {
		try {
			cipher(handle).init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyIv, 0, (int) keySize, "AES"),
					new IvParameterSpec(keyIv, (int) keySize, IV_SIZE));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] doUpdate(long handle, byte[] input, int offset, int len) {
		return cipher(handle).update(input, offset, len);
	}

	public static byte[] doFinal(long handle) throws IllegalBlockSizeException, BadPaddingException {
		return cipher(handle).doFinal();
	}

	public static void logInfo(long handle) {
	}

	public static synchronized void delObj(long handle) {
		ciphers.remove(handle);
	}

	private static synchronized Cipher cipher(long handle) {
		Cipher cipher = ciphers.get(handle);
		if (cipher == null) {
			throw new IllegalStateException("no cipher object " + handle);
		}
		return cipher;
	}
}
