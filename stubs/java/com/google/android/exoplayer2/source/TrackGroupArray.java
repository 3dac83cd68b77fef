// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the tracks reported by EventListener.onTracksChanged.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * The formats of the tracks a source exposes; the stand-in's sources expose one PCM track.
 */
public final class TrackGroupArray {

    public final Format[] formats;

    public TrackGroupArray(Format... formats) {
        this.formats = formats;
    }
}
