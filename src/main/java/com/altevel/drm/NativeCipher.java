/*
 * Holds a handle to a native cipher object and forwards initialize, update and finish to
 * NativeHelper, counting input and output bytes. initialize resets the handle and loads keyIv for
 * the update and finish calls that follow, and finalize frees the handle.
 */
package com.altevel.drm;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class NativeCipher {
	private long bytesIn = 0L;
	private long bytesOut = 0L;

	private long keySize;
	private long nativeHandle;
	private boolean started = false;

	public NativeCipher(long keySize) {
		this.keySize = keySize;
		// The handle is created once here and passed to every later NativeHelper call.
		this.nativeHandle = NativeHelper.newObj(keySize);
	}

	public void initialize(byte[] keyIv) {
		NativeHelper.reset(nativeHandle);
		NativeHelper.setKeyIv(nativeHandle, keyIv, keySize);
	}

	public byte[] finish() throws IllegalBlockSizeException, BadPaddingException  {
		byte[] res = NativeHelper.doFinal(nativeHandle);
		if (res != null) {
			bytesOut += res.length;
		}

		return res;
	}

	public byte[] update(byte[] input, int offset, int len) {
		boolean log = false;
		if (false == started) {
			started = true;
		}

		// bytesIn stays 0 until an update brings input, so logInfo runs after the first such
		// update only.
		if (bytesIn == 0) {
			log = true;
		}

		bytesIn = bytesIn + len;

		byte[] res = NativeHelper.doUpdate(nativeHandle, input, offset, len);
		if (log) {
			NativeHelper.logInfo(nativeHandle);
		}

		// A null result adds nothing to bytesOut and is returned to the caller as is.
		if (res != null) {
			bytesOut += res.length;
		}

		return res;
	}

	@Override
	protected void finalize() throws Throwable {
		NativeHelper.delObj(this.nativeHandle);
		super.finalize();
	}

}
