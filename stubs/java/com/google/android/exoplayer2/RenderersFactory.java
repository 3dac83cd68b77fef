// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): builds the renderers of a new player.
package com.google.android.exoplayer2;

public interface RenderersFactory {

    Renderer[] createRenderers();
}
