// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): what the player hands the format and the PCM to.
package com.google.android.exoplayer2;

import java.nio.ByteBuffer;

/**
 * Consumes the PCM of the prepared source. The player calls every method from its loading thread:
 * enable with the format, start before the first buffer, render each buffer, stop while paused,
 * disable when the source is closed.
 */
public interface Renderer {

    void enable(Format format) throws ExoPlaybackException;

    void start();

    /** Consumes the buffer from its position to its limit. */
    void render(ByteBuffer buffer) throws ExoPlaybackException;

    void stop();

    void disable();
}
