package com.telvomex.core.manager.helpers;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

/**
 * The extractors the player reads a channel's stream with. The player here reads PCM WAV streams
 * only.
 */
public class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        // A new extractor on every call; a stream in any other container finds no extractor.
        return new Extractor[] { new WavExtractor() };
    }
}
