// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the timeline reported by EventListener.onTimelineChanged.
package com.google.android.exoplayer2;

/**
 * The one window of a prepared source. A stream read as it arrives has no known end, so its
 * window is dynamic.
 */
public final class Timeline {

    public final boolean isDynamic;

    public Timeline(boolean isDynamic) {
        this.isDynamic = isDynamic;
    }
}
