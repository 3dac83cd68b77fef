// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the type of EventListener.onTracksChanged's first argument.
package com.google.android.exoplayer2.source;

/**
 * The tracks a source exposes; the stand-in reports none.
 */
public final class TrackGroupArray {
}
