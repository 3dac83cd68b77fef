// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the type of EventListener.onTracksChanged's second argument.
package com.google.android.exoplayer2.trackselection;

/**
 * The selected tracks; the stand-in reports none.
 */
public final class TrackSelectionArray {
}
