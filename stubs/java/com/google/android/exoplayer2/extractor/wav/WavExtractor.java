// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): reads RIFF/WAVE streams of 16-bit PCM.
package com.google.android.exoplayer2.extractor.wav;

import android.media.AudioFormat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * RIFF/WAVE: the "fmt " chunk gives the sample rate and channel count (16-bit PCM only), and after
 * the "data" chunk header everything is PCM. The data chunk's size is not trusted: a live stream
 * has no end to announce.
 */
public final class WavExtractor implements Extractor {

    private static final int WAVE_FORMAT_PCM = 1;
    private static final int WAVE_FORMAT_EXTENSIBLE = 0xFFFE;

    private int frameSize;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] header = new byte[12];
        if (!input.peekFully(header, 0, header.length)) {
            return false;
        }
        // Only the 12-byte RIFF/WAVE header is peeked in this stub, whereas ExoPlayer's WAV sniff
        // also peeks and checks the fmt chunk; here a stream with an unreadable fmt chunk is still
        // chosen and then fails in readFormat.
        return "RIFF".equals(tag(header, 0)) && "WAVE".equals(tag(header, 8));
    }

    @Override
    public Format readFormat(ExtractorInput input) throws IOException {
        byte[] header = new byte[12];
        if (!input.readFully(header, 0, header.length)
                || !"RIFF".equals(tag(header, 0)) || !"WAVE".equals(tag(header, 8))) {
            throw new IOException("Not a RIFF/WAVE stream");
        }
        Format format = null;
        byte[] chunkHeader = new byte[8];
        while (true) {
            if (!input.readFully(chunkHeader, 0, chunkHeader.length)) {
                throw new IOException("WAV stream ended before its data chunk");
            }
            String id = tag(chunkHeader, 0);
            long size = littleEndian(chunkHeader, 4, 4);
            if ("data".equals(id)) {
                if (format == null) {
                    throw new IOException("WAV data chunk before its fmt chunk");
                }
                frameSize = format.getFrameSize();
                return format;
            }
            long remaining = size + (size & 1);
            if ("fmt ".equals(id)) {
                if (size < 16) {
                    throw new IOException("WAV fmt chunk too short: " + size);
                }
                byte[] fmt = new byte[16];
                if (!input.readFully(fmt, 0, fmt.length)) {
                    throw new IOException("WAV stream ended in its fmt chunk");
                }
                format = parseFmt(fmt);
                remaining -= fmt.length;
            }
            if (!input.skipFully(remaining)) {
                throw new IOException("WAV stream ended in chunk " + id);
            }
        }
    }

    @Override
    public int readPcm(ExtractorInput input, byte[] buffer) throws IOException {
        if (frameSize == 0) {
            throw new IllegalStateException("readFormat has not read the header");
        }
        int length = buffer.length - buffer.length % frameSize;
        int read = input.read(buffer, 0, length);
        if (read == -1) {
            return RESULT_END_OF_INPUT;
        }
        int partial = read % frameSize;
        if (partial != 0) {
            // complete the last frame; at the end of the input it is dropped
            if (input.readFully(buffer, read, frameSize - partial)) {
                read += frameSize - partial;
            } else {
                read -= partial;
            }
        }
        return read;
    }

    private static Format parseFmt(byte[] fmt) throws IOException {
        int formatTag = (int) littleEndian(fmt, 0, 2);
        int channelCount = (int) littleEndian(fmt, 2, 2);
        int sampleRate = (int) littleEndian(fmt, 4, 4);
        int blockAlign = (int) littleEndian(fmt, 12, 2);
        int bitsPerSample = (int) littleEndian(fmt, 14, 2);
        if (formatTag != WAVE_FORMAT_PCM && formatTag != WAVE_FORMAT_EXTENSIBLE) {
            throw new IOException("WAV format " + formatTag + " is not PCM");
        }
        // Only 16-bit PCM is accepted in this stub; ExoPlayer's WAV extractor also reads 8-, 24-
        // and 32-bit integer PCM.
        if (bitsPerSample != 16) {
            throw new IOException("WAV PCM of " + bitsPerSample + " bits is not supported");
        }
        if (channelCount <= 0 || sampleRate <= 0 || blockAlign != channelCount * 2) {
            throw new IOException("Bad WAV fmt: " + channelCount + " channels, " + sampleRate
                    + " Hz, block " + blockAlign);
        }
        return Format.createAudioPcmFormat(sampleRate, channelCount, AudioFormat.ENCODING_PCM_16BIT);
    }

    private static String tag(byte[] data, int offset) {
        return new String(data, offset, 4, StandardCharsets.US_ASCII);
    }

    private static long littleEndian(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
