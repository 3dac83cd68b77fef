// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): a source read from a Uri with extractors.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * What the player prepares: where the stream is, how to open it and which extractors may read it.
 * Load errors reach the player's own listeners; the handler and listener given here are not used.
 */
public final class ExtractorMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final ExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        // ExoPlayer posts load errors to this listener on this handler; this stub drops both.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public ExtractorsFactory getExtractorsFactory() {
        return extractorsFactory;
    }
}
