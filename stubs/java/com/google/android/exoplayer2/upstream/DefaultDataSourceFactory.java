// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): makes the DataSource a source is read through.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes HTTP(S) data sources that send the given user agent. The stand-in reads no local files or
 * content Uris, so the context is not needed.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent);
    }
}
