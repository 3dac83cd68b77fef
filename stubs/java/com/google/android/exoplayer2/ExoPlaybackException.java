// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the error handed to EventListener.onPlayerError.
package com.google.android.exoplayer2;

/**
 * A failure to open, read or render the prepared source; the cause tells which.
 */
public final class ExoPlaybackException extends Exception {

    /**
     * Only a cause is kept here; ExoPlayer's exception also carries a type.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
