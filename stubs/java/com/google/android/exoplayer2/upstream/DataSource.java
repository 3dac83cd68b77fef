// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the source of the bytes an extractor reads.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Bytes of one opened resource. close() may be called from another thread to end a read that
 * blocks.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    void open(Uri uri) throws IOException;

    /** Reads up to readLength bytes; returns the count read, or -1 at the end of the resource. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
