package com.telvomex.core.sharing;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the current title of a SHOUTcast/Icecast stream from its in-band ICY metadata: the server
 * sends a metadata block after every icy-metaint bytes of audio.
 */
public class IcyStreamMeta {

    /**
     * Used for both connect and every read, so a silent server fails within about five seconds.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final String TITLE_START = "StreamTitle='";

    private final URL streamUrl;
    private String streamTitle;

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Opens the stream asking for metadata, skips the first icy-metaint audio bytes and takes
     * StreamTitle from the metadata block that follows. Throws when the stream sends no metadata
     * or the block has no title.
     */
    public void refreshMeta() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) streamUrl.openConnection();
        try {
            // Without this header, servers send plain audio and no icy-metaint.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // Reading a header connects, so the request property and timeouts have to be set
            // before this.
            String metaInt = connection.getHeaderField("icy-metaint");
            if (metaInt == null) {
                throw new IOException("No icy-metaint from " + streamUrl);
            }
            int metaInterval;
            try {
                metaInterval = Integer.parseInt(metaInt.trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad icy-metaint: " + metaInt);
            }

            InputStream stream = connection.getInputStream();
            skipFully(stream, metaInterval);
            // The length byte counts 16-byte units: 0 is an empty block, which then fails as
            // having no StreamTitle, and 255 gives 4080 bytes.
            int length = stream.read();
            if (length < 0) {
                throw new EOFException("Stream ended before its metadata");
            }
            byte[] block = new byte[length * 16];
            readFully(stream, block);

            // The block is padded with zero bytes up to its length; the title ends at "';", so the
            // padding is not included.
            streamTitle = parseStreamTitle(new String(block, StandardCharsets.UTF_8));
        } finally {
            // Each refresh uses a new connection and reads a single block.
            connection.disconnect();
        }
    }

    /** The part of the stream title before " - ", empty when there is none. */
    public String getArtist() {
        if (streamTitle == null) {
            // Null until a refresh has succeeded.
            return null;
        }
        int separator = streamTitle.indexOf(" - ");
        if (separator < 0) {
            return "";
        }
        return streamTitle.substring(0, separator).trim();
    }

    /** The part of the stream title after " - ", or the whole title when there is none. */
    public String getTitle() {
        if (streamTitle == null) {
            return null;
        }
        int separator = streamTitle.indexOf(" - ");
        if (separator < 0) {
            return streamTitle.trim();
        }
        // Plus 3 skips the " - " separator.
        return streamTitle.substring(separator + 3).trim();
    }

    /**
     * The value of StreamTitle='...'; it ends at "';", so an apostrophe inside the title is
     * kept.
     */
    private static String parseStreamTitle(String metadata) throws IOException {
        int start = metadata.indexOf(TITLE_START);
        if (start < 0) {
            throw new IOException("No StreamTitle in the stream's metadata");
        }
        start += TITLE_START.length();
        int end = metadata.indexOf("';", start);
        if (end < 0) {
            // Without "';" the last apostrophe ends the title, so StreamTitle='A - B' gives "A -
            // B".
            end = metadata.lastIndexOf('\'');
        }
        // This happens when the last apostrophe is the opening one.
        if (end < start) {
            throw new IOException("Unterminated StreamTitle in the stream's metadata");
        }
        return metadata.substring(start, end);
    }

    private static void skipFully(InputStream stream, long count) throws IOException {
        byte[] scratch = new byte[4096];
        long remaining = count;
        while (remaining > 0) {
            // The cast is safe because the count is at most 4096.
            int read = stream.read(scratch, 0, (int) Math.min(remaining, scratch.length));
            if (read < 0) {
                throw new EOFException("Stream ended before its metadata");
            }
            remaining -= read;
        }
    }

    private static void readFully(InputStream stream, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = stream.read(buffer, offset, buffer.length - offset);
            if (read < 0) {
                throw new EOFException("Stream ended inside its metadata");
            }
            offset += read;
        }
    }
}
