// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): creates players.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The player is bound to the calling thread's Looper and renders with the factory's renderers.
     * The track selector and load control are plain holders: the stand-in plays the one PCM track
     * it reads, as it reads it.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // The selector and load control are ignored here, unlike ExoPlayer, which uses both.
        return new SimpleExoPlayer(renderersFactory.createRenderers());
    }
}
