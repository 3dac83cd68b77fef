/*
 * Plays one internet radio channel at a time through a single lazily created ExoPlayer and reports
 * what it is doing. start stores the channel, restarts a 30-second metadata timer, and prepares
 * the player with a new stream source and a fresh listener. Listener callbacks move the shared
 * playerStatus between INPROGRESS, INPLAY, INSTOP and INERROR, and notify both the registered
 * PlayerManagerInterface and local receivers of "playermanagerevents". The timer thread reads the
 * stream's ICY tags, looks up an artist image over HTTP and publishes the result. pauseplay and
 * getFormat use the player directly, so start must have run first.
 */
package com.telvomex.core.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.telvomex.core.manager.helpers.DefaultExtractorsFactory;
import com.telvomex.core.manager.helpers.MyRenderersFactory;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sharing.IcyStreamMeta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerManager {

    private static PlayerManager playerManager = null;

    private static String TAG = "PLAYER_MANAGER";
    /**
     * Channel of the most recent start call. The metadata task compares its own channel against
     * this to discard results for a channel that has since been replaced.
     */
    Channel channel;
    /**
     * Created on the first start and reused for every later channel; only its media source and
     * listener change.
     */
    SimpleExoPlayer simpleExoPlayer;

    /**
     * Listener attached by the latest start. It is kept so the next start can remove it before
     * adding a new one; otherwise both listeners would react to the same player.
     */
    ExoPlayer.EventListener eventListener = null;
    PlayerManagerInterface playerManagerInterface;

    /**
     * Passed into each timer tick and true only for the first tick after startTimer, so metadata
     * is fetched once even before playback reaches INPLAY.
     */
    Boolean isFirstTimeCall = true;

    Timer timer;
    Boolean isStarted = false;
    Integer audioSessionId = 0;

    /**
     * Both start empty and are overwritten by each metadata refresh. RecordManager reads them to
     * name recordings.
     */
    private String lastDetectedArtistName = "";
    private String lastDetectedDescription = "";

    public Boolean getStarted() {
        return isStarted;
    }



    public String getLastDetectedArtistName() {
        return lastDetectedArtistName;
    }

    public String getLastDetectedDescription() {
        return lastDetectedDescription;
    }

    /**
     * Throws NullPointerException until start has set a channel.
     */
    public String getPlayUrl(){
        return channel.getUrlAddress();
    }

    public Channel getChannel(){
        return channel;
    }

    /**
     * startOnUrl fires on both buffering and ready, and errorOnUrl fires on stream end or player
     * error. updateMetadata is called from the timer thread, so implementations must not assume
     * they run on the main thread.
     */
    public interface PlayerManagerInterface{
        void startOnUrl(PlayerManager playerManager, String url);
        void errorOnUrl(PlayerManager playerManager,String url);
        void updateMetadata(String coverUrl, Bitmap coverBitmap, String description);
    }
    public void setPlayerManagerInterface(PlayerManagerInterface interfaceObj){
        playerManagerInterface = interfaceObj;
    }

    public static PlayerManager sharedInstance(){
        if (playerManager == null)
            playerManager = new PlayerManager();
        return playerManager;
    }

    private PlayerManager(){

    }

    /**
     * Cancels any previous timer first, so only the current channel is polled. The task runs at
     * once and then every 30000 ms, and each run clears isFirstTimeCall after passing its current
     * value.
     */
    private void startTimer(final Context context, final Channel ch){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        isFirstTimeCall = true;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateMetadata(context, ch, isFirstTimeCall);
                isFirstTimeCall = false;
            }
        }, 0, 30000);
    }

    /**
     * Returns without doing anything when no interface is registered. It fetches only on the first
     * tick or while INPLAY, so a paused or failed stream is not polled.
     */
    private void updateMetadata(Context context, Channel ch, Boolean isFirstTime){
        try {
            if(playerManagerInterface == null)
                return;

            if(isFirstTime || playerStatus() == PlayerStatus.INPLAY) {
                // Uses the field, not ch, so the request goes to whichever channel is current at
                // this moment.
                IcyStreamMeta icyStreamMeta = new IcyStreamMeta(new URL(channel.getUrlAddress()));

                icyStreamMeta.refreshMeta();

                // refreshMeta is a network call, and start may switch channels while it runs. This
                // reference check drops the result in that case, so stale tags never overwrite the
                // new channel's description.
                if(channel != ch)
                    return;

                // Plain concatenation: artist "A" and title "B" give "A B".
                String currentName = icyStreamMeta.getArtist() + " " + icyStreamMeta.getTitle();
                String artist = icyStreamMeta.getArtist();

                lastDetectedDescription = currentName;
                lastDetectedArtistName = artist;

                String imageUrl = null;
                Bitmap bitmap = null;
                // An image lookup is attempted only for a non-empty artist; otherwise imageUrl and
                // bitmap stay null.
                if(artist != null && artist.length() > 0){
                    try {
                        // The artist name is URL-encoded as UTF-8 so spaces and symbols survive in
                        // the query string.
                        String url = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo" +
                                "&artist=" + URLEncoder.encode(artist, "UTF-8") +
                                "&api_key=YOUR_LASTFM_API_KEY" +
                                "&format=json";
                        // getJsonFromServer returns only the first response line, so the whole
                        // JSON object must arrive on one line.
                        String result = getJsonFromServer(url);
                        JSONObject json = new JSONObject(result);
                        JSONObject artjson = json.getJSONObject("artist");
                        JSONArray jimages = artjson.getJSONArray("image");

                        // prefer the "large" image, otherwise keep the last non-empty one
                        for (int i = 0; i < jimages.length(); i++) {
                            // Example: the entries small("x"), medium("y"), large("z") give "z" at
                            // once. The entries small("x"), medium("") give "x", because an empty
                            // text does not replace an earlier non-empty one.
                            JSONObject jImage = (JSONObject) jimages.get(i);
                            String size = (String) jImage.get("size");
                            if (size != null && size.equals("large")) {
                                imageUrl = (String) jImage.get("#text");
                                break;
                            } else {
                                String text = (String) jImage.get("#text");
                                if (text != null && text.length() > 0) {
                                    imageUrl = (String) jImage.get("#text");
                                }
                            }
                        }
                        // An empty URL is reported as null. A failed download leaves bitmap null
                        // while imageUrl is still reported.
                        if(imageUrl != null && imageUrl.length() > 0) {
                            bitmap = getBitmapFromURL(imageUrl);
                        } else {
                            imageUrl = null;
                        }
                    } catch (Exception ex) {
                        // Any parse or network failure loses only the image; the description is
                        // still published below.
                        ex.printStackTrace();
                        imageUrl = null;
                    }
                }

                // The broadcast carries only its type, so receivers read the values back through
                // the getters.
                playerManagerInterface.updateMetadata(imageUrl, bitmap, currentName);
                Intent in = new Intent("playermanagerevents");
                in.putExtra("type", "metadata");
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            }
        } catch (Exception e) {
            // Reached when URL parsing or refreshMeta throws, among other failures. Listeners then
            // get all-null metadata, and the last detected fields keep their earlier values.
            playerManagerInterface.updateMetadata(null, null, null);
            Intent in = new Intent("playermanagerevents");
            in.putExtra("type", "metadata");
            LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            return;
        }
    }

    /**
     * Order matters here. The channel is set before startTimer so the first tick queries the new
     * stream, and the status becomes INPROGRESS before stop pauses any stream still READY. The
     * player instance is kept, and prepare with a new source replaces the old stream.
     */
    public void start(Channel channel, Context context){
        this.isStarted = true;

        this.channel = channel;

        startTimer(context, channel);

        this.audioSessionId++;
        this.playerStatus = PlayerStatus.INPROGRESS;
        stop();

        // The URL string is also passed as the user-agent argument of DefaultDataSourceFactory.
        Uri mp3Uri = Uri.parse(channel.getUrlAddress());

        // The track selector and load control are built on every call but are used only when the
        // player is first created below.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        ExtractorMediaSource audioSource = new ExtractorMediaSource(mp3Uri,
                new DefaultDataSourceFactory
                        (context,
                                channel.getUrlAddress()),
                new DefaultExtractorsFactory(),
                null, null);

        MyRenderersFactory myRenderersFactory = new MyRenderersFactory(context);
        if(simpleExoPlayer == null) {
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                    myRenderersFactory,
                    trackSelector, loadControl);
        }

        if(eventListener != null){
            simpleExoPlayer.removeListener(eventListener);
        }

        eventListener = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v(TAG,"Listener-onTimelineChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Log.v(TAG,"Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG,"Listener-onLoadingChanged...isLoading:"+isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // BUFFERING reports INPROGRESS, READY reports INPLAY, and ENDED marks INSTOP and
                // tears the stream down. IDLE falls through to default and changes nothing.
                switch (playbackState) {

                    case SimpleExoPlayer.STATE_BUFFERING:
                        afterBuffering();
                        break;
                    case SimpleExoPlayer.STATE_ENDED:
                        // The status is set before afterEnd, so listeners notified there already
                        // see INSTOP.
                        playerStatus = PlayerStatus.INSTOP;
                        afterEnd(context);
                        break;
                    case SimpleExoPlayer.STATE_READY:
                        afterPlay(context);
                        break;
                    default:
                        break;
                }
                Log.v(TAG, "Listener-onPlayerStateChanged..."+playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG,"Listener-onPlayerError...");
                // An error takes the same teardown path as a normal end, but the status is left as
                // INERROR so callers can tell the two apart.
                playerStatus = PlayerStatus.INERROR;
                afterEnd(context);
            }

            @Override
            public void onPositionDiscontinuity() {
                Log.v(TAG,"Listener-onPositionDiscontinuity...");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG,"Listener-onPlaybackParametersChanged...");
            }
        };

        simpleExoPlayer.addListener(eventListener);

        // prepare starts loading, and setPlayWhenReady(true) makes playback begin once the player
        // is READY, which in turn runs afterPlay.
        simpleExoPlayer.prepare(audioSource);

        simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Buffering and ready both call startOnUrl, so one channel can produce several calls, for
     * example one after each rebuffer.
     */
    private void afterBuffering(){
        playerStatus = PlayerStatus.INPROGRESS;
        if(playerManagerInterface != null){
            playerManagerInterface.startOnUrl(this, channel.getUrlAddress());
        }
    }

    /**
     * Only the READY state broadcasts "afterplay"; buffering notifies the interface alone.
     */
    private void afterPlay(Context context){
        playerStatus = PlayerStatus.INPLAY;
        if(playerManagerInterface != null){
            playerManagerInterface.startOnUrl(this, channel.getUrlAddress());
        }

        Intent in = new Intent("playermanagerevents");
        in.putExtra("type","afterplay");
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }

    /**
     * Stops the stream but keeps the player instance for the next start. errorOnUrl is used for
     * both a natural end and an error.
     */
    private void afterEnd(Context context){
        simpleExoPlayer.stop();
        if(playerManagerInterface != null){
            playerManagerInterface.errorOnUrl(this, channel.getUrlAddress());
        }

        Intent in = new Intent("playermanagerevents");
        in.putExtra("type","afterend");
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }

    /**
     * Only READY needs action. Playback is paused rather than released, because start goes on to
     * prepare a new source on the same instance.
     */
    private void stop(){
        int state = ExoPlayer.STATE_IDLE;
        if(simpleExoPlayer != null){
            state = simpleExoPlayer.getPlaybackState();
        }

        try {
            switch (state) {
                case ExoPlayer.STATE_BUFFERING:
                    break;
                case ExoPlayer.STATE_ENDED:
                    break;
                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_READY:
                    if(simpleExoPlayer != null)
                        simpleExoPlayer.setPlayWhenReady(false);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pauses only when the player is set to play and the status is INPLAY. Every other case,
     * including INSTOP, INPROGRESS and INERROR, resumes and marks INPROGRESS until READY reports
     * INPLAY. A null context, as SleepManager passes, skips the broadcast.
     */
    public void pauseplay(Context context){
        if(simpleExoPlayer.getPlayWhenReady() && playerStatus == PlayerStatus.INPLAY) {
            simpleExoPlayer.setPlayWhenReady(false);
            playerStatus = PlayerStatus.INSTOP;
        }else{
            playerStatus = PlayerStatus.INPROGRESS;
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition());
        }

        if(context != null){
            Intent intent = new Intent("pauseplayeventfrommanager");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public enum PlayerStatus{
        INPLAY,INSTOP,INPROGRESS,INERROR
    }

    public PlayerStatus playerStatus(){
        return playerStatus;
    }

    /**
     * Starts as INSTOP. It is written by start, the listener callbacks and pauseplay, and read by
     * the metadata timer thread.
     */
    PlayerStatus playerStatus = PlayerStatus.INSTOP;


    public Format getFormat(){
        return simpleExoPlayer.getAudioFormat();
    }



    /**
     * Opens the URL with 5-second connect and read timeouts and returns only the first line of the
     * body, or null if the body is empty. The reader is closed even when reading throws.
     */
    public static String getJsonFromServer(String requestUrl ) throws IOException {
        URL url = new URL(requestUrl);
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        try {
            return r.readLine();
        } finally {
            r.close();
        }
    }

    /**
     * Returns null on any failure, and also for a body that is not an image, since decodeStream
     * yields null for data it cannot decode. The connection is disconnected in finally whenever
     * one was opened.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
