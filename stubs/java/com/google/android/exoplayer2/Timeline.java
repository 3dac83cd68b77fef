// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the type of EventListener.onTimelineChanged's argument.
package com.google.android.exoplayer2;

/**
 * The timeline of a source; the stand-in reports none.
 */
public final class Timeline {
}
