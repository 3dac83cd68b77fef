// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): gives the extractors a source may be read with.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {

    /** New extractors, in the order the player tries them. */
    Extractor[] createExtractors();
}
