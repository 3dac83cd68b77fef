// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the format of the PCM an extractor reads.
package com.google.android.exoplayer2;

import android.media.AudioFormat;

/**
 * Raw PCM format: sample rate in Hz, channel count and an android.media.AudioFormat ENCODING_PCM_*
 * encoding.
 */
public final class Format {

    public final int sampleRate;
    public final int channelCount;
    public final int pcmEncoding;

    private Format(int sampleRate, int channelCount, int pcmEncoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.pcmEncoding = pcmEncoding;
    }

    public static Format createAudioPcmFormat(int sampleRate, int channelCount, int pcmEncoding) {
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new IllegalArgumentException("sampleRate " + sampleRate + ", channelCount " + channelCount);
        }
        return new Format(sampleRate, channelCount, pcmEncoding);
    }

    /** Bytes of one frame: one sample for each channel. */
    public int getFrameSize() {
        switch (pcmEncoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return channelCount;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2 * channelCount;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4 * channelCount;
            default:
                throw new IllegalStateException("Not a PCM encoding: " + pcmEncoding);
        }
    }

    @Override
    public String toString() {
        return "Format(" + sampleRate + " Hz, " + channelCount + " channels, encoding " + pcmEncoding + ")";
    }
}
