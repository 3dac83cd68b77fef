// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the default bandwidth meter, a plain holder here.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
