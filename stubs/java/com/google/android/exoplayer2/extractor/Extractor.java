// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): reads a container stream into a Format and PCM.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

/**
 * The player sniffs with each extractor in turn (peeking only), then reads the format and the PCM
 * with the first that recognised the stream.
 */
public interface Extractor {

    int RESULT_END_OF_INPUT = -1;

    /** Peeks at the start of the input; true when this extractor can read it. */
    boolean sniff(ExtractorInput input) throws IOException;

    /** Reads the header up to the first PCM byte. */
    Format readFormat(ExtractorInput input) throws IOException;

    /**
     * Reads whole frames of PCM into buffer from index 0; returns the byte count, or
     * RESULT_END_OF_INPUT.
     */
    int readPcm(ExtractorInput input, byte[] buffer) throws IOException;
}
