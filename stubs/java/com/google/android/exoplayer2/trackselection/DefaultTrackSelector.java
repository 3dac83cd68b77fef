// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the track selector, a plain holder here.
package com.google.android.exoplayer2.trackselection;

/**
 * Holds the selection factory it was given. The stand-in plays the one PCM track it reads.
 */
public class DefaultTrackSelector {

    private final AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        // Only held; ExoPlayer's selector uses it to pick tracks.
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
