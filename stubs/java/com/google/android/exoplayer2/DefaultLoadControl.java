// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): a plain holder handed to ExoPlayerFactory.
package com.google.android.exoplayer2;

/**
 * Load control holder. The stand-in loads as it plays: it reads the next PCM buffer only when the
 * renderers take it, so there is nothing to control.
 */
public class DefaultLoadControl {
}
