/*
 * Wraps an encrypted InputStream and decrypts it on the fly through a NativeCipher, exposing the
 * plaintext as an ordinary stream. fillBuffer reads up to 512 encrypted bytes, passes them to
 * cipher.update and keeps the result in decrypted; at end of input it calls cipher.finish for the
 * final bytes. The read methods serve bytes from decrypted between bufferPos and bufferLen, and
 * call fillBuffer only when that range is used up. Byte and chunk counts and update timings are
 * kept for the log lines in read and close.
 */
package com.altevel.drm;

import com.google.android.exoplayer2.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class DecryptingInputStream extends FilterInputStream {
	private NativeCipher cipher;
	private boolean endOfInput = false;
	private int bufferPos;
	private int bufferLen;
	private long totalBytesRead;
	private long chunkCount;

	private byte[] encryptedBuffer = new byte[512 * 1];
	private byte[] decrypted;

	private InputStream source;
	private long decryptTimeMs;

	public DecryptingInputStream(InputStream in, NativeCipher cipher, long chunkSize) {
		super(in);
		// The stream starts with an empty buffer, so the first read calls fillBuffer.
		bufferPos = 0;
		bufferLen = 0;
		totalBytesRead = 0;
		chunkCount = 0;
		decryptTimeMs = 0;
		source = in;
		this.cipher = cipher;
	}

	/**
	 * Returns the number of new plaintext bytes, 0 when the cipher produced none, or -1 once both
	 * the input and the final block are exhausted.
	 */
	private int fillBuffer() throws IOException {
		if (endOfInput) {
			return -1;
		}

		int readLen = source.read(encryptedBuffer);
		if (readLen == -1) {
			// The flag is set before finish, so later calls return -1 instead of finishing the
			// cipher a second time.
			endOfInput = true;
			try {
				decrypted = cipher.finish();

				long startTest = System.currentTimeMillis();
				for (int i = 0; i < 3017600; i++) {
					;
				}
				long endTest = System.currentTimeMillis();
			} catch (IllegalBlockSizeException e) {
				throw new IOException(e);
			} catch (BadPaddingException e) {
				throw new IOException(e);
			}
			// A null finish ends the stream with no final bytes.
			if (decrypted == null) {
				return -1;
			}

			bufferPos = 0;
			bufferLen = decrypted.length;
			return bufferLen;

		}
		try {
			totalBytesRead += readLen;
			chunkCount++;
			long start = System.currentTimeMillis();
			decrypted = cipher.update(encryptedBuffer, 0, readLen);
			long end = System.currentTimeMillis();
			decryptTimeMs += end - start;
		} catch (IllegalStateException e) {
			// When update throws IllegalStateException the read fails with an IOException.
			throw new IOException(e);
		}
		bufferPos = 0;

		// A null update result leaves nothing to serve, so 0 is returned and the callers loop to
		// read another chunk.
		if (decrypted == null) {
			bufferLen = 0;
		} else {
			bufferLen = decrypted.length;
		}

		return bufferLen;
	}

	@Override
	public int available() throws IOException {
		// Counts only bytes already decrypted, not what the source still holds.
		return bufferLen - bufferPos;
	}

	@Override
	public void close() throws IOException {
		Log.e("DRM", String.format("1: %d -- %d", totalBytesRead, chunkCount));
		source.close();
		try {
			Log.e("DRM", String.format("2: %d -- %d", totalBytesRead, chunkCount));
			// The cipher is finished on close as well; padding and block-size errors are logged,
			// not thrown.
			cipher.finish();
		} catch (BadPaddingException e) {
			Log.e("DRM", String.format("3: %d -- %d", totalBytesRead, chunkCount));
		} catch (IllegalBlockSizeException e) {
			Log.e("DRM", String.format("4: %d -- %d", totalBytesRead, chunkCount));
		}

		bufferLen = 0;
		bufferPos = 0;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		if (bufferPos >= bufferLen) {
			int available = 0;
			// The loop skips fills that produced 0 bytes, because a chunk may decrypt to nothing.
			while (available == 0) {
				available = fillBuffer();
				if (available == -1) {
					Log.e("DRM", String.format("Read All: %d -- %d -- %d", totalBytesRead, chunkCount, decryptTimeMs));
					return -1;
				}
			}
		}

		// Masking keeps the low 8 bits, giving 0 to 255, so a 0xFF byte reads as 255 and not as
		// the end-of-stream value -1.
		return ((int) decrypted[bufferPos++] & 0x00000000000000ff);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		int available;
		if (bufferPos >= bufferLen) {
			available = 0;
			while (available == 0) {
				available = fillBuffer();
				if (available == -1) {
					return -1;
				}
			}
		}
		// This check comes after the fill, so a zero-length read may still consume a chunk from
		// the source.
		if (length <= 0) {
			return 0;
		}

		available = bufferLen - bufferPos;
		// No more than the buffered bytes are returned: with 300 bytes left and 1000 requested,
		// 300 are copied.
		length = length >= available ? available : length;

		// A null buffer discards the bytes but still advances bufferPos.
		if (buffer != null) {
			System.arraycopy(decrypted, bufferPos, buffer, offset, length);
		}

		bufferPos += length;
		return length;
	}

	@Override
	public long skip(long count) throws IOException {
		// Skips only within the buffered plaintext: with bufferLen 512 and bufferPos 500,
		// skip(100) moves 12 bytes, and a negative count skips 0.
		int remaining = bufferLen;
		int pos = bufferPos;
		remaining -= pos;
		if (count > remaining)
			count = remaining;
		if (count < 0)
			count = 0L;
		pos = (int) (pos + count);
		bufferPos = pos;
		return count;
	}
}
