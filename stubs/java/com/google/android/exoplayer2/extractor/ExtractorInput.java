// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the input an extractor sniffs and reads.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads from a DataSource. Peeked bytes are kept, so sniffing consumes nothing: a later read
 * returns them first.
 */
public final class ExtractorInput {

    private final DataSource dataSource;

    private byte[] peekBuffer = new byte[64];
    /** Bytes held in peekBuffer, not read yet. */
    private int peekLength;
    /** Where the next peek starts, within the held bytes. */
    private int peekPosition;

    public ExtractorInput(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Copies the next length bytes after the peek position; false when the input ends first.
     */
    public boolean peekFully(byte[] target, int offset, int length) throws IOException {
        int end = peekPosition + length;
        if (end > peekBuffer.length) {
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(end, peekBuffer.length * 2));
        }
        while (peekLength < end) {
            int read = dataSource.read(peekBuffer, peekLength, end - peekLength);
            if (read == -1) {
                return false;
            }
            peekLength += read;
        }
        System.arraycopy(peekBuffer, peekPosition, target, offset, length);
        peekPosition = end;
        return true;
    }

    public void resetPeekPosition() {
        peekPosition = 0;
    }

    /** Reads up to length bytes; returns the count, or -1 at the end of the input. */
    public int read(byte[] target, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (peekLength > 0) {
            int count = Math.min(length, peekLength);
            System.arraycopy(peekBuffer, 0, target, offset, count);
            peekLength -= count;
            System.arraycopy(peekBuffer, count, peekBuffer, 0, peekLength);
            peekPosition = 0;
            return count;
        }
        return dataSource.read(target, offset, length);
    }

    /** Reads exactly length bytes; false when the input ends first. */
    public boolean readFully(byte[] target, int offset, int length) throws IOException {
        // An input that ends early gives false here, where ExoPlayer's readFully throws
        // EOFException.
        int done = 0;
        while (done < length) {
            int read = read(target, offset + done, length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }
        return true;
    }

    /** Skips exactly length bytes; false when the input ends first. */
    public boolean skipFully(long length) throws IOException {
        byte[] scratch = new byte[(int) Math.min(length, 4096)];
        long remaining = length;
        while (remaining > 0) {
            int read = read(scratch, 0, (int) Math.min(remaining, scratch.length));
            if (read == -1) {
                return false;
            }
            remaining -= read;
        }
        return true;
    }
}
