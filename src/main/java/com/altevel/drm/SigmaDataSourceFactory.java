/*
 * Creates SigmaDataSource instances, each wrapping a new upstream taken from the base factory, and
 * registers an optional TransferListener on each. All constructors lead to the three-argument one;
 * the userAgent forms build a DefaultHttpDataSourceFactory with the same listener as the base.
 */
package com.altevel.drm;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class SigmaDataSourceFactory implements DataSource.Factory {

  private final DataSource.Factory baseDataSourceFactory;
  private final Context context;

  private final TransferListener listener;

  public SigmaDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
    // No listener is registered through this constructor.
    this(context, null, baseDataSourceFactory);
  }

  public SigmaDataSourceFactory(
      Context context, String userAgent, TransferListener listener) {
    this(
        context,
        listener,
        new DefaultHttpDataSourceFactory(userAgent, listener));
  }

  public SigmaDataSourceFactory(
      Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    // Keeping the application context stops the factory from holding on to an Activity.
    this.context = context.getApplicationContext();
    this.listener = listener;
    this.baseDataSourceFactory = baseDataSourceFactory;
  }


  public SigmaDataSourceFactory(Context context, String userAgent) {
    this(context, userAgent, null);
  }

  @Override
  public SigmaDataSource createDataSource() {
    SigmaDataSource dataSource =
        new SigmaDataSource(
            context, baseDataSourceFactory.createDataSource());
    // The listener is added to each source as it is created.
    if (listener != null) {
      dataSource.addTransferListener(listener);
    }
    return dataSource;
  }
}
