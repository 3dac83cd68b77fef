package com.telvomex.core.manager.helpers;

import android.content.Context;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.PcmAudioRenderer;

/**
 * Gives the player one audio renderer, writing into the app's own AudioTrack sink so that what is
 * played can also be recorded.
 */
public class MyRenderersFactory implements RenderersFactory {

    public MyRenderersFactory(Context context) {
        // the renderer writes to a platform AudioTrack, which needs no context
    }

    @Override
    public Renderer[] createRenderers() {
        // A new sink on each call and no video or text renderer, so only audio is played.
        return new Renderer[] { new PcmAudioRenderer(new AudioTrack()) };
    }
}
