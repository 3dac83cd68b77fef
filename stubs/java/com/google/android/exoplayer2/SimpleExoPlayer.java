// Stand-in for ExoPlayer 2 (not served here; the served versions have another API): the player PlayerManager drives.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays one ExtractorMediaSource at a time. A loader thread opens the source, reads it with the
 * first extractor that recognises it and hands the format and the PCM to the renderers, only while
 * playWhenReady (while paused it waits without reading). Listener callbacks run on the Looper of
 * the thread that created the player; events of a source that was replaced or stopped meanwhile
 * are dropped.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** Milliseconds of PCM read and handed on at a time. */
    private static final int BUFFER_MS = 100;

    private final Renderer[] renderers;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    /** Held while renderers are used, so that two loaders never use them at once. */
    private final Object rendererLock = new Object();
    /** The loader that enabled the renderers and has not disabled them yet. */
    private Loader rendererOwner;

    // guarded by this
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int generation;
    private Loader loader;
    private Format audioFormat;
    private long seekPositionMs;
    private long seekBaseBytes;

    SimpleExoPlayer(Renderer[] renderers) {
        this.renderers = renderers;
        Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Closes the stream being played, if any, and starts reading the new source.
     */
    @Override
    public void prepare(ExtractorMediaSource mediaSource) {
        Loader previous;
        Loader next;
        int gen;
        synchronized (this) {
            previous = loader;
            gen = ++generation;
            next = new Loader(gen, mediaSource);
            loader = next;
            audioFormat = null;
            seekPositionMs = 0;
            seekBaseBytes = 0;
            playbackState = STATE_BUFFERING;
        }
        if (previous != null) {
            previous.cancel();
        }
        // Only onPlayerStateChanged and onPlayerError are ever sent here; ExoPlayer also reports
        // timeline and track changes after prepare.
        postStateChanged(gen, STATE_BUFFERING);
        next.thread.start();
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        // No listener is told of this change, unlike ExoPlayer, which calls onPlayerStateChanged
        // when playWhenReady changes.
        this.playWhenReady = playWhenReady;
        notifyAll();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    /**
     * A stream read as it arrives can't be repositioned: the position is recorded and the
     * position counts on from there. A READY player goes through BUFFERING and is READY again
     * once the next PCM is handed on.
     */
    @Override
    public void seekTo(long positionMs) {
        Loader current;
        int gen;
        boolean rebuffer;
        synchronized (this) {
            current = loader;
            gen = generation;
            // Only the reported position moves and the stream reads on, unlike ExoPlayer, whose
            // seekTo moves playback within the source.
            seekPositionMs = Math.max(0, positionMs);
            seekBaseBytes = current != null ? current.handedOnBytes : 0;
            rebuffer = current != null && playbackState == STATE_READY;
            if (rebuffer) {
                playbackState = STATE_BUFFERING;
            }
        }
        if (rebuffer) {
            postStateChanged(gen, STATE_BUFFERING);
            current.readyPending.set(true);
        }
    }

    /** Milliseconds of PCM handed on since prepare, counted from the last seek position. */
    @Override
    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    private long currentPosition() {
        if (loader == null || loader.bytesPerSecond == 0) {
            return seekPositionMs;
        }
        return seekPositionMs + (loader.handedOnBytes - seekBaseBytes) * 1000 / loader.bytesPerSecond;
    }

    /** Closes the stream; the loader ends and the state is IDLE. */
    @Override
    public void stop() {
        Loader previous;
        int gen;
        boolean changed;
        synchronized (this) {
            previous = loader;
            seekPositionMs = currentPosition();
            seekBaseBytes = 0;
            loader = null;
            gen = ++generation;
            changed = playbackState != STATE_IDLE;
            playbackState = STATE_IDLE;
        }
        if (previous != null) {
            previous.cancel();
        }
        if (changed) {
            postStateChanged(gen, STATE_IDLE);
        }
    }

    /** The format of the PCM being played, null until the source's header was read. */
    public synchronized Format getAudioFormat() {
        return audioFormat;
    }

    private void postStateChanged(final int gen, final int state) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean reportedPlayWhenReady;
                synchronized (SimpleExoPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                    playbackState = state;
                    reportedPlayWhenReady = playWhenReady;
                }
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, state);
                }
            }
        });
    }

    private void postError(final int gen, final ExoPlaybackException error) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SimpleExoPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                    playbackState = STATE_IDLE;
                }
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void disableRenderers() {
        for (Renderer renderer : renderers) {
            renderer.disable();
        }
    }

    /** Reads one prepared source on its own thread until it ends, fails or is cancelled. */
    private final class Loader implements Runnable {

        final int loaderGeneration;
        final ExtractorMediaSource mediaSource;
        final DataSource dataSource;
        final Thread thread;
        /** True until the next PCM handed on reports STATE_READY. */
        final AtomicBoolean readyPending = new AtomicBoolean(true);

        volatile boolean canceled;
        volatile long handedOnBytes;
        volatile int bytesPerSecond;

        Loader(int loaderGeneration, ExtractorMediaSource mediaSource) {
            this.loaderGeneration = loaderGeneration;
            this.mediaSource = mediaSource;
            this.dataSource = mediaSource.getDataSourceFactory().createDataSource();
            this.thread = new Thread(this, "SimpleExoPlayer:Loader");
            this.thread.setDaemon(true);
        }

        /** Closing the data source ends a read that blocks; a waiting loader is woken. */
        void cancel() {
            canceled = true;
            closeDataSource();
            synchronized (SimpleExoPlayer.this) {
                SimpleExoPlayer.this.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                load();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                if (!canceled) {
                    postError(loaderGeneration, new ExoPlaybackException(e));
                }
            } catch (ExoPlaybackException e) {
                if (!canceled) {
                    postError(loaderGeneration, e);
                }
            } catch (RuntimeException e) {
                if (!canceled) {
                    postError(loaderGeneration, new ExoPlaybackException(e));
                }
            } finally {
                closeDataSource();
                synchronized (rendererLock) {
                    if (rendererOwner == this) {
                        disableRenderers();
                        rendererOwner = null;
                    }
                }
            }
        }

        private void load() throws IOException, ExoPlaybackException, InterruptedException {
            dataSource.open(mediaSource.getUri());
            ExtractorInput input = new ExtractorInput(dataSource);
            Extractor extractor = selectExtractor(input);
            Format format = extractor.readFormat(input);
            bytesPerSecond = format.sampleRate * format.getFrameSize();
            synchronized (SimpleExoPlayer.this) {
                if (loader == this) {
                    audioFormat = format;
                }
            }

            synchronized (rendererLock) {
                if (canceled) {
                    return;
                }
                if (rendererOwner != null) {
                    // the loader before this one has not disabled them yet
                    disableRenderers();
                }
                rendererOwner = this;
                for (Renderer renderer : renderers) {
                    renderer.enable(format);
                }
            }

            byte[] buffer = new byte[Math.max(format.getFrameSize(), bytesPerSecond * BUFFER_MS / 1000)];
            boolean started = false;
            while (!canceled) {
                if (!getPlayWhenReady()) {
                    if (started) {
                        synchronized (rendererLock) {
                            if (rendererOwner == this) {
                                for (Renderer renderer : renderers) {
                                    renderer.stop();
                                }
                            }
                        }
                        started = false;
                    }
                    synchronized (SimpleExoPlayer.this) {
                        while (!playWhenReady && !canceled) {
                            SimpleExoPlayer.this.wait();
                        }
                    }
                    continue;
                }

                int length = extractor.readPcm(input, buffer);
                if (length == Extractor.RESULT_END_OF_INPUT) {
                    postStateChanged(loaderGeneration, STATE_ENDED);
                    return;
                }
                synchronized (rendererLock) {
                    if (canceled || rendererOwner != this) {
                        return;
                    }
                    if (!started) {
                        for (Renderer renderer : renderers) {
                            renderer.start();
                        }
                        started = true;
                    }
                    for (Renderer renderer : renderers) {
                        renderer.render(ByteBuffer.wrap(buffer, 0, length));
                    }
                }
                handedOnBytes += length;
                if (readyPending.compareAndSet(true, false)) {
                    postStateChanged(loaderGeneration, STATE_READY);
                }
            }
        }

        /** The first extractor of the source's factory that recognises the stream. */
        private Extractor selectExtractor(ExtractorInput input) throws IOException {
            for (Extractor extractor : mediaSource.getExtractorsFactory().createExtractors()) {
                boolean recognised;
                try {
                    recognised = extractor.sniff(input);
                } finally {
                    input.resetPeekPosition();
                }
                if (recognised) {
                    return extractor;
                }
            }
            throw new IOException("None of the extractors could read " + mediaSource.getUri());
        }

        private void closeDataSource() {
            try {
                dataSource.close();
            } catch (IOException e) {
                // closing is best effort: the loader ends either way
            }
        }
    }
}
