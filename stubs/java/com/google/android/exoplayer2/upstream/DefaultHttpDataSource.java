// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): a DataSource over HTTP(S).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens an http or https Uri with HttpURLConnection and the user agent; redirects are followed
 * within the same scheme. A status outside 2xx is an IOException.
 */
public final class DefaultHttpDataSource implements DataSource {

    private static final int CONNECT_TIMEOUT_MS = 8000;
    private static final int READ_TIMEOUT_MS = 8000;

    private final String userAgent;

    private volatile HttpURLConnection connection;
    private volatile InputStream inputStream;
    private volatile boolean closed;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IOException("Unsupported scheme: " + uri);
        }
        URLConnection urlConnection = new URL(uri.toString()).openConnection();
        HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
        httpConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpConnection.setReadTimeout(READ_TIMEOUT_MS);
        if (userAgent != null) {
            httpConnection.setRequestProperty("User-Agent", userAgent);
        }
        connection = httpConnection;
        if (closed) {
            throw new IOException("Closed");
        }
        // No Range header is sent, so every open reads from the first byte; ExoPlayer's source
        // asks for its DataSpec's byte range with one.
        int responseCode = httpConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            httpConnection.disconnect();
            throw new IOException("HTTP " + responseCode + " for " + uri);
        }
        inputStream = httpConnection.getInputStream();
        if (closed) {
            // close() ran while connecting, before there was a socket to close
            httpConnection.disconnect();
            throw new IOException("Closed");
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        InputStream in = inputStream;
        if (in == null || closed) {
            throw new IOException("Not open");
        }
        if (readLength == 0) {
            return 0;
        }
        return in.read(buffer, offset, readLength);
    }

    /**
     * Disconnecting closes the socket, so a read blocked in another thread ends at once.
     */
    @Override
    public void close() {
        closed = true;
        HttpURLConnection httpConnection = connection;
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        connection = null;
        inputStream = null;
    }
}
