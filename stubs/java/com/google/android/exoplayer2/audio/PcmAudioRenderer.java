// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the audio renderer, handing PCM to an AudioSink.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;

import java.nio.ByteBuffer;

/**
 * Hands the format and each PCM buffer to its sink. The stand-in decodes nothing: what the
 * extractors give is already PCM. Tunneling is not asked for: the player offers no tunneling
 * session to enable.
 */
public class PcmAudioRenderer implements Renderer {

    private final AudioSink audioSink;

    public PcmAudioRenderer(AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    @Override
    public void enable(Format format) throws ExoPlaybackException {
        try {
            audioSink.configure(format, AudioSink.AUDIO_SESSION_ID_UNSET);
        } catch (RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    public void start() {
        audioSink.play();
    }

    @Override
    public void render(ByteBuffer buffer) throws ExoPlaybackException {
        try {
            audioSink.handleBuffer(buffer);
        } catch (RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    public void stop() {
        audioSink.pause();
    }

    @Override
    public void disable() {
        audioSink.release();
    }
}
