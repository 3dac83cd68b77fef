/*
 * Robolectric tests of Synchronisation. Some read what a sync stored through the greenDAO session
 * and the default SharedPreferences: per-category channel counts, World flags, the interval and
 * the podcast genres. Others set keyLastSynchronisation around the 3600 s interval to check
 * isNeedSynchronisation. Some listen for the synchronisationfinish local broadcast to see when a
 * sync of a country path plus World completes. The rest cut the network through the
 * ConnectivityManager shadow to follow the Home screen's retries and check that they stop once it
 * is destroyed.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.models.DaoSession;
import com.telvomex.core.models.PodcastCategoryDao;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The channel sync, and the rules it rests on. */
public class SyncTest extends AppTest {

    @Test
    public void storesTheCountryAndWorldChannelsTheExternalJsonsTheSettingsAndThePodcastGenres() {
        startHome();
        DaoSession session = DB.sharedInsance().getDaoSession();
        ChannelDao channels = session.getChannelDao();

        // Category 10 holds five country channels and category 11 holds three.
        assertEquals(5, channels.queryBuilder().where(ChannelDao.Properties.Cat_id.eq(10L)).count());
        assertEquals(3, channels.queryBuilder().where(ChannelDao.Properties.Cat_id.eq(11L)).count());
        assertEquals("Tokyo Night Drive", channels.load(100000901L).getName());
        // isWorld must be stored as a value, FALSE for a country category and TRUE for category
        // 90, not left null.
        assertSame(Boolean.FALSE, session.getCategoryDao().load(10L).getIsWorld());
        assertSame(Boolean.TRUE, session.getCategoryDao().load(90L).getIsWorld());
        // only categories of tv_content_type 1 are stored
        assertNull(session.getCategoryDao().load(109L));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The interval is in seconds: 3600 is one hour.
        assertEquals(3600, preferences.getLong("keySynchronisationInterval", 0));
        assertEquals(3, preferences.getLong("keyADMOBSynchronisation", 0));
        // The podcast genres arrive after the channels, so they are waited for rather than read at
        // once.
        waitFor("the podcast genres", () -> session.getPodcastCategoryDao().queryBuilder()
                .where(PodcastCategoryDao.Properties.Type.eq(1)).count() == 16);
    }

    @Test
    public void noResyncBeforeTheIntervalUnlessTheTimeIsReset() {
        startHome();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Times here are in seconds, to match the interval.
        long now = System.currentTimeMillis() / 1000L;
        // 3590 s ago is ten seconds short of the 3600 s interval, so no sync is due; at exactly
        // 3600 s one is.
        preferences.edit().putLong("keyLastSynchronisation", now - 3590).apply();
        assertFalse(Synchronisation.sharedInsance().isNeedSynchronisation(app));
        preferences.edit().putLong("keyLastSynchronisation", now - 3600).apply();
        assertTrue(Synchronisation.sharedInsance().isNeedSynchronisation(app));

        // With the last sync set to now, the call below must do nothing. Channel 101, deleted just
        // before, therefore stays missing after twenty idle passes.
        preferences.edit().putLong("keyLastSynchronisation", now).apply();
        ChannelDao channels = DB.sharedInsance().getDaoSession().getChannelDao();
        channels.deleteByKey(101L);
        Synchronisation.sharedInsance().synchronizeDefaultChannels(app, paths("SaudiArabia"));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertNull(channels.load(101L));

        // changeTimeTooZero resets the last sync time, which makes a sync due at once.
        Synchronisation.sharedInsance().changeTimeTooZero(app);
        assertTrue(Synchronisation.sharedInsance().isNeedSynchronisation(app));
    }

    @Test
    public void aResyncKeepsTheFavouritesAndDropsTheRest() {
        startHome();
        ChannelDao channels = DB.sharedInsance().getDaoSession().getChannelDao();
        // A favourite (1) must survive the resync, while a plain channel (0) under an id the sync
        // never delivers must be gone.
        channels.insert(channel(7771L, "Kept favourite", 1));
        channels.insert(channel(7772L, "Dropped", 0));
        // the resync finishes only once both of its paths are stored again
        boolean[] worldStoredAtFinish = new boolean[1];
        // finished counts broadcasts. On the first one, the receiver notes whether World channel
        // 100000901 is already stored, showing that finish waits for both paths.
        int[] finished = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (finished[0]++ == 0) {
                    worldStoredAtFinish[0] = channels.load(100000901L) != null;
                }
            }
        }, new IntentFilter("synchronisationfinish"));

        // Resetting the time first lets the resync run even though startHome has just synced.
        Synchronisation.sharedInsance().changeTimeTooZero(app);
        Synchronisation.sharedInsance().synchronizeDefaultChannels(app, paths("SaudiArabia"));
        // Channel 101 loading again shows the country path was stored afresh.
        waitFor("the resync", () -> finished[0] > 0 && channels.load(101L) != null);

        assertTrue(worldStoredAtFinish[0]);
        assertEquals("Kept favourite", channels.load(7771L).getName());
        assertNull(channels.load(7772L));
    }

    @Test
    public void aPathWhoseDownloadFailsLeavesTheSyncUnfinished() {
        DB.sharedInsance().initialize(app);
        int[] finished = listen("synchronisationfinish");
        ChannelDao channels = DB.sharedInsance().getDaoSession().getChannelDao();

        // The Germany path is meant to fail to download while World succeeds. The World channel
        // arriving shows the sync ran, and twenty idle passes give any finish broadcast time to
        // arrive.
        Synchronisation.sharedInsance().synchronizeDefaultChannels(app, paths("Germany"));
        waitFor("the World channels", () -> channels.load(100000901L) != null);
        for (int i = 0; i < 20; i++) {
            idle();
        }

        // No finish broadcast and a sync still due mean a failed path leaves the sync unmarked.
        assertEquals(0, finished[0]);
        assertTrue(Synchronisation.sharedInsance().isNeedSynchronisation(app));
    }

    @Test
    public void offlineTheHomeRetriesEveryThreeSeconds() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screens see being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(com.valnoro.radio.fm.activities.SplashActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Seven seconds cover two three-second retries while offline, so the progress bar stays
        // and no channel is stored.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, DB.sharedInsance().getDaoSession().getChannelDao().count());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One more three-second period lets the next retry find the network.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the sync once online", () -> home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(5, DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(10L)).count());
    }

    @Test
    public void offlineRetriesEndWhenTheHomeScreenCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(com.valnoro.radio.fm.activities.SplashActivity.class).setup();
        // The Home activity is taken through pause, stop and destroy right after setup.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        // neither the Home sync nor the Categories tab keeps polling for the network
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The main looper's queue is walked from its private mMessages head along each Message's
        // next link, both read by reflection through the get helper.
        for (Object message = get(MessageQueue.class, android.os.Looper.getMainLooper().getQueue(), "mMessages");
                message != null; message = get(Message.class, message, "next")) {
            Runnable callback = ((Message) message).getCallback();
            // A posted Runnable whose class lies in the app's package would mean a retry is still
            // scheduled after the screen closed.
            assertFalse(String.valueOf(callback), callback != null && callback.getClass().getName().startsWith("com.telvomex"));
        }
    }

    private static ArrayList<String> paths(String country) {
        // Each sync here covers the country path and then World.
        return new ArrayList<>(Arrays.asList(country, "World"));
    }

    private static Channel channel(long id, String name, int favourite) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        channel.setCat_id(77L);
        // setIsFavorite takes 1 for a favourite and 0 otherwise.
        channel.setIsFavorite(favourite);
        channel.setPlayerNumber(1);
        return channel;
    }
}
