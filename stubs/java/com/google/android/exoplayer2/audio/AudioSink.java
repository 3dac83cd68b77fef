// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): where the audio renderer writes the PCM.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

import java.nio.ByteBuffer;

/**
 * An audio output. The renderer configures it with the format of the PCM, then hands each buffer
 * on; play and pause follow the player, release ends the output.
 */
public interface AudioSink {

    /** Tunneling session id meaning "not tunneled". */
    int AUDIO_SESSION_ID_UNSET = 0;

    /**
     * Sets up the output for PCM of this format; a tunnelingAudioSessionId other than
     * AUDIO_SESSION_ID_UNSET asks for tunneled output on that session.
     */
    void configure(Format format, int tunnelingAudioSessionId);

    /** Writes the buffer from its position to its limit. */
    void handleBuffer(ByteBuffer buffer);

    void play();

    void pause();

    void release();
}
