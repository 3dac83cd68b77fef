// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the selections reported by EventListener.onTracksChanged.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

/**
 * The formats being played; the stand-in plays every PCM track it reads.
 */
public final class TrackSelectionArray {

    public final Format[] selections;

    public TrackSelectionArray(Format... selections) {
        this.selections = selections;
    }
}
