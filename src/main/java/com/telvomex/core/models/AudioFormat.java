package com.telvomex.core.models;

/**
 * The output format of the audio being played, kept by RecordManager so that a recording can be
 * replayed with the same AudioTrack settings.
 */
public class AudioFormat {

    /**
     * Boxed, so it can be null; the sink always passes a plain boolean.
     */
    public Boolean tunneling;
    public int streamType;
    public int sampleRateInHz;
    public int channelConfig;
    public int outputEncoding;
    public int bufferSize;
    /**
     * Taken from the platform track after creation; a replay in tunneled mode needs this session.
     */
    public int audioSessionId;

    public AudioFormat(Boolean tunneling, int streamType, int sampleRateInHz, int channelConfig,
                       int outputEncoding, int bufferSize, int audioSessionId) {
        this.tunneling = tunneling;
        this.streamType = streamType;
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.outputEncoding = outputEncoding;
        this.bufferSize = bufferSize;
        this.audioSessionId = audioSessionId;
    }
}
