// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the player interface in the form PlayerManager calls it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A player of one media source at a time. Listener callbacks run on the Looper of the thread that
 * created the player.
 */
public interface ExoPlayer {

    /** No source is prepared, or it was stopped or failed. */
    int STATE_IDLE = 1;
    /** The source is being opened, or a seek waits for the next PCM. */
    int STATE_BUFFERING = 2;
    /** PCM has been handed to the renderers. */
    int STATE_READY = 3;
    /** The stream ended. */
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void prepare(ExtractorMediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void stop();
}
