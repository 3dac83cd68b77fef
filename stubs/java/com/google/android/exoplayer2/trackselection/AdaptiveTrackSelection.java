// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): adaptive track selection, a plain holder here.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * A stream read by the stand-in has one PCM track, so there is nothing to adapt between; the
 * factory only holds the bandwidth meter it was given.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            // Only held; ExoPlayer's factory uses the meter to adapt bitrate.
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
