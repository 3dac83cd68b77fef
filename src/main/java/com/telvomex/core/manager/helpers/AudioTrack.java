package com.telvomex.core.manager.helpers;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.telvomex.core.manager.RecordManager;
import com.telvomex.core.models.AudioFormat;

import java.nio.ByteBuffer;

/**
 * The sink the audio renderer writes PCM into: a platform AudioTrack for the configured format.
 * Each configuration is reported to RecordManager, and while recording every buffer is also
 * appended to the recording.
 */
public class AudioTrack implements AudioSink {

    /** The platform track is at least this long, so a late buffer does not underrun it. */
    private static final int MIN_BUFFER_MS = 250;

    /**
     * Null before configure and after release; play and pause then do nothing, and handleBuffer
     * throws.
     */
    private android.media.AudioTrack audioTrack;

    /**
     * Releases the track of an earlier format, then creates one for this format, tunneled when a
     * tunneling session is given.
     */
    @Override
    public void configure(Format format, int tunnelingAudioSessionId) {
        // A reconfigure frees the earlier track first, and the field is null if anything below
        // throws.
        release();

        int channelConfig = channelConfig(format.channelCount);
        int encoding = format.pcmEncoding;
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(format.sampleRate, channelConfig, encoding);
        // Unsupported parameters give a negative error code instead of a size.
        if (minBufferSize <= 0) {
            throw new IllegalArgumentException("No AudioTrack for " + format);
        }
        // For 44100 Hz stereo with 4-byte frames this is 176400 bytes per second, so 250 ms is
        // 44100 bytes, used when larger than the minimum.
        int bytesPerSecond = format.sampleRate * format.getFrameSize();
        int bufferSize = Math.max(minBufferSize, bytesPerSecond * MIN_BUFFER_MS / 1000);

        // AUDIO_SESSION_ID_UNSET is the AudioSink value that means playback is not tunneled.
        boolean tunneling = tunnelingAudioSessionId != AUDIO_SESSION_ID_UNSET;
        if (tunneling) {
            audioTrack = createHwAvSyncAudioTrackV21(format.sampleRate, channelConfig, encoding,
                    bufferSize, tunnelingAudioSessionId);
        } else {
            audioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate,
                    channelConfig, encoding, bufferSize, android.media.AudioTrack.MODE_STREAM);
        }
        // A failed track is released and cleared, so later buffers are rejected rather than
        // written to it.
        if (audioTrack.getState() != android.media.AudioTrack.STATE_INITIALIZED) {
            release();
            throw new IllegalStateException("AudioTrack not initialized for " + format);
        }

        // Reported only once the track exists, because the session id comes from it.
        RecordManager.getInstance().setplayingRadioFormat(new AudioFormat(tunneling,
                AudioManager.STREAM_MUSIC, format.sampleRate, channelConfig, encoding, bufferSize,
                audioTrack.getAudioSessionId()));
    }

    /**
     * Writes the whole buffer to the track; while recording, a duplicate of it goes to
     * RecordManager first, so both get the same bytes.
     */
    @Override
    public void handleBuffer(ByteBuffer buffer) {
        if (audioTrack == null) {
            throw new IllegalStateException("handleBuffer before configure");
        }
        if (RecordManager.getInstance().getRecordState()) {
            // The duplicate shares the bytes but has its own position; taken after the get below,
            // it would have nothing remaining.
            RecordManager.getInstance().appendBuffer(buffer.duplicate());
        }
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int offset = 0;
        while (offset < data.length) {
            // A write may take only part of the data, hence the loop; negative results are error
            // codes.
            int written = audioTrack.write(data, offset, data.length - offset);
            if (written < 0) {
                throw new IllegalStateException("AudioTrack write failed: " + written);
            }
            if (written == 0) {
                // the track is not playing and its buffer is full: the rest is dropped
                break;
            }
            offset += written;
        }
    }

    @Override
    public void play() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    @Override
    public void pause() {
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public void release() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Only mono and stereo are supported; any other count throws before a track is made.
     */
    private static int channelConfig(int channelCount) {
        switch (channelCount) {
            case 1:
                return android.media.AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return android.media.AudioFormat.CHANNEL_OUT_STEREO;
            default:
                throw new IllegalArgumentException("Unsupported channel count: " + channelCount);
        }
    }

    /**
     * A streaming track with hardware A/V sync on the given session, as tunneled playback needs.
     * RecordsAdapter replays tunneled recordings through it too.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static android.media.AudioTrack createHwAvSyncAudioTrackV21(int sampleRate, int channelConfig,
                                                                       int encoding, int bufferSize,
                                                                       int sessionId) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(AudioAttributes.FLAG_HW_AV_SYNC)
                .build();
        android.media.AudioFormat format = new android.media.AudioFormat.Builder()
                .setChannelMask(channelConfig)
                .setEncoding(encoding)
                .setSampleRate(sampleRate)
                .build();
        // This constructor needs API 21; @TargetApi only silences lint, so callers must check the
        // version.
        return new android.media.AudioTrack(attributes, format, bufferSize,
                android.media.AudioTrack.MODE_STREAM, sessionId);
    }
}
