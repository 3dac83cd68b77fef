// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the parameters type of EventListener.onPlaybackParametersChanged.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch. The stand-in plays PCM as it is read, at speed and pitch 1.
 */
public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
