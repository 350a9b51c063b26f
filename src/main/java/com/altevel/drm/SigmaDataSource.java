/*
 * Wraps an upstream DataSource so the player reads plaintext. open reads the first 32 bytes of the
 * resource as key then IV, initialises a NativeCipher with them and wraps the rest of the same
 * stream in a DecryptingInputStream, which read then drains. read depends on the stream that open
 * creates, so open must succeed first. close releases that stream, or closes the upstream directly
 * when open never created it.
 */
package com.altevel.drm;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Reads an encrypted resource from the upstream source and serves its plaintext. The resource
 * starts with the key material for the native cipher (key then IV); the ciphertext follows and is
 * decrypted through DecryptingInputStream.
 */
public final class SigmaDataSource implements DataSource {

	/**
	 * The key and IV are read together as one 32-byte block (16 + 16), and the key size is also
	 * passed to NativeCipher.
	 */
	private static final int KEY_SIZE = 16;
	private static final int IV_SIZE = 16;
	/**
	 * Passed unchanged to DecryptingInputStream as its chunk size.
	 */
	private static final long CHUNK_SIZE = 512;

	private final Context context;
	private final DataSource upstream;

	private Uri uri;
	private DecryptingInputStream inputStream;

	public SigmaDataSource(Context context, DataSource upstream) {
		this.context = context;
		this.upstream = upstream;
	}

	@Override
	public void addTransferListener(TransferListener transferListener) {
		upstream.addTransferListener(transferListener);
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		uri = dataSpec.uri;
		DataSourceInputStream source = new DataSourceInputStream(upstream, dataSpec);
		byte[] keyIv = new byte[KEY_SIZE + IV_SIZE];
		int read = 0;
		// The loop is needed because a single read may return fewer bytes than asked. If the
		// stream ends before all 32 bytes arrive, the source is closed and open fails, so no
		// cipher is ever set up with a partial key.
		while (read < keyIv.length) {
			int n = source.read(keyIv, read, keyIv.length - read);
			if (n == -1) {
				source.close();
				throw new IOException("No key in " + uri);
			}
			read += n;
		}
		NativeCipher cipher = new NativeCipher(KEY_SIZE);
		cipher.initialize(keyIv);
		inputStream = new DecryptingInputStream(source, cipher, CHUNK_SIZE);
		// The plaintext length is not worked out from the resource, so the player is told it is
		// unknown and reads until end of input.
		return C.LENGTH_UNSET;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		// A zero-length request returns 0 without touching the stream, as the DataSource contract
		// asks.
		if (readLength == 0) {
			return 0;
		}
		int read = inputStream.read(buffer, offset, readLength);
		// The stream's -1 is turned into ExoPlayer's end-of-input result, which is what callers of
		// DataSource.read test for.
		return read == -1 ? C.RESULT_END_OF_INPUT : read;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public Map<String, List<String>> getResponseHeaders() {
		return upstream.getResponseHeaders();
	}

	@Override
	public void close() throws IOException {
		uri = null;
		// After a successful open, closing goes through the wrapping stream. The finally block
		// clears the field even if that close throws, so a second close goes to the else branch.
		if (inputStream != null) {
			try {
				inputStream.close();
			} finally {
				inputStream = null;
			}
		} else {
			// This branch runs when open never built the decrypting stream, for example when it
			// threw before the key was complete.
			upstream.close();
		}
	}
}
