// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the type of EventListener.onPlaybackParametersChanged's argument.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch; the stand-in plays PCM as it is read and reports no change.
 */
public final class PlaybackParameters {
}
