/*
 * Reads media bytes through an upstream DataSource while tracking the read position, the bytes
 * still expected and a count of bytes taken while no upstream is set. read drives the work: when
 * readPosition reaches nextBoundary it opens the next source, and when the upstream reports end of
 * input before the expected length it closes and reopens the upstream and retries. Errors are
 * inspected in read and close, and some set ignoreCache before being rethrown. closeUpstream
 * clears upstream and spanIsCached so that a following openNextSource starts from a clean state.
 */
package com.altevel.drm;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheDataSource implements DataSource {

  @Override
  public void addTransferListener(TransferListener transferListener) { throw null; }

  private DataSource upstream;
  private Uri requestUri;
  private Uri currentUri;
  private String key;
  private int flags;


  @Override
  public long open(DataSpec dataSpec) throws IOException { throw null; }

  private void openNextSource(boolean checkCache) throws IOException {
    if (!initialized) { throw null; }
    // The spec uses readPosition as both the absolute and the cache position and asks for
    // bytesRemaining bytes, so a reopen resumes where the previous read stopped.
    DataSpec nextSpec =
        new DataSpec(
            requestUri, httpMethod, null, readPosition, readPosition, bytesRemaining, key, flags);
    // Past the guard above, initialized is true, so this yields Long.MAX_VALUE.
    nextBoundary = !initialized ? readPosition + 102400L : Long.MAX_VALUE;

    if (!checkCache) {
      upstream = null;
      spanIsCached = nextSpec.length == C.LENGTH_UNSET;
      throw null;
    }
    // On the cache-checking path the previous upstream must already have been released, for
    // example by closeUpstream.
    Assertions.checkState(upstream == null);
  }

  private boolean initialized;

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    // A zero-length request returns 0 even when no bytes remain; only a non-zero request can
    // report end of input.
    if (readLength == 0) {
      return 0;
    } else if (bytesRemaining == 0) {
      return C.RESULT_END_OF_INPUT;
    }

    try {
      // Crossing nextBoundary opens the next source, with the cache checked, before any bytes are
      // read.
      if (readPosition >= nextBoundary) {
        openNextSource(true);
      }

      int bytesRead = upstream.read(buffer, offset, readLength);
      if (bytesRead != C.RESULT_END_OF_INPUT) {
        if (hasNoUpstream()) {
          bytesFromCache += bytesRead;
        }
        readPosition += bytesRead;
        // C.LENGTH_UNSET marks an unknown length, so it is kept as is rather than decremented into
        // a wrong count.
        if (bytesRemaining != C.LENGTH_UNSET) {
          bytesRemaining -= bytesRead;
        }
      } else if (spanIsCached) {
        onEndOfData();
      } else {
        // Data is still expected: reopen the source and continue reading.
        if (bytesRemaining > 0 || bytesRemaining == C.LENGTH_UNSET) {
          // For example, with 500 bytes still expected at end of input, the upstream is closed,
          // reopened at readPosition for those 500 bytes, and the read is retried recursively.
          closeUpstream();
          openNextSource(false);
          return read(buffer, offset, readLength);
        }
      }
      return bytesRead;
    } catch (IOException e) {
      // The cause chain is walked: a POSITION_OUT_OF_RANGE DataSourceException anywhere in it, on
      // a cached span, counts as the end of the data rather than an error.
      if (spanIsCached) {
        boolean isEOF = false;
        Throwable cause = e;
        while (cause != null) {
          if (cause instanceof DataSourceException) {
            int reason = ((DataSourceException) cause).reason;
            if (reason == DataSourceException.POSITION_OUT_OF_RANGE) {
              isEOF = true;
              break;
            }
          }
          cause = cause.getCause();
        }
        if (isEOF) {
          onEndOfData();
          return C.RESULT_END_OF_INPUT;
        }
      }
      // The exception is always rethrown; the flag only records that the cache should be bypassed.
      if (hasNoUpstream() || e instanceof Cache.CacheException) {
        ignoreCache = true;
      }
      throw e;
    }
  }

  private boolean hasNoUpstream() {
    return upstream == null;
  }

  private long nextBoundary;
  private long readPosition;

  private boolean spanIsCached;
  private long bytesRemaining;

  private void onEndOfData() throws IOException {
    // With bytesRemaining at 0, the next non-zero read returns end of input at once.
    bytesRemaining = 0;
    if (hasNoUpstream()) {
      throw null;
    }
  }

  private long bytesFromCache;

  @Override
  public Uri getUri() {
    return currentUri;
  }

  @Override
  public void close() throws IOException {
    // The request state is cleared before the upstream is closed, so it is reset even when that
    // close throws.
    requestUri = null;
    currentUri = null;
    httpMethod = 1;

    try {
      closeUpstream();
    } catch (IOException e) {
      if (hasNoUpstream() || e instanceof Cache.CacheException) {
        ignoreCache = true;
      }
      throw e;
    }
  }

  private boolean ignoreCache;
  private CacheSpan lockedSpan;

  /**
   * Returns at once when no upstream is set, so a second call does nothing.
   */
  private void closeUpstream() throws IOException {
    if (upstream == null) {
      return;
    }

    try {
      upstream.close();
    } finally {
      // The finally block clears upstream and spanIsCached even when close throws, so a later open
      // does not reuse a failed source.
      upstream = null;
      spanIsCached = false;
      if (lockedSpan != null) {
        throw null;
      }
    }
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    if (!hasNoUpstream()) {
      throw null;
    }
    // With no upstream open there are no response headers, so an empty map is returned.
    return Collections.emptyMap();
  }

  private int httpMethod;


}
