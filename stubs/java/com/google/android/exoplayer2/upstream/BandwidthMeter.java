// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the bandwidth meter type handed to AdaptiveTrackSelection.Factory.
package com.google.android.exoplayer2.upstream;

/**
 * Type of the meter a track selection factory holds; the stand-in selects no bitrate, so nothing
 * reads a measure.
 */
public interface BandwidthMeter {
}
