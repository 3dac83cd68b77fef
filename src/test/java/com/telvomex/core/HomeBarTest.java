/*
 * Checks the player bar at the foot of Home. It stays hidden until a channel has played; after
 * that, next and back step through the channel DAO's list order, the play button pauses, and
 * tapping the bar opens the player. The second test pins the two ends of that list, where back and
 * next leave the channel unchanged. backToHome replays Home's lifecycle from pause to resume, as
 * when the player closes.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sync.DB;

import org.junit.Test;

import java.util.List;

/** The player bar at the bottom of Home. */
public class HomeBarTest extends AppTest {

    @Test
    public void theBarShowsOnceAChannelPlaysAndItsButtonsStepPauseAndOpenThePlayer() {
        HomeActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.bottomlayout).getVisibility());
        // The bar is expected to step in the order of this unfiltered DAO list, so get(0) and
        // get(1) are neighbours.
        List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().list();
        play(channels.get(0).getId());
        backToHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomlayout).getVisibility());

        home.findViewById(R.id.next).performClick();
        assertEquals(channels.get(1).getId(), PlayerManager.sharedInstance().getChannel().getId());
        // The spinner shows as soon as next is tapped, before the new stream reports INPLAY.
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinner).getVisibility());
        // Each step waits for INPLAY so that the following tap starts from a playing stream.
        waitFor("the next channel", () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY);
        home.findViewById(R.id.back).performClick();
        assertEquals(channels.get(0).getId(), PlayerManager.sharedInstance().getChannel().getId());
        waitFor("the channel", () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY);

        home.findViewById(R.id.play).performClick();
        assertEquals(PlayerManager.PlayerStatus.INSTOP, PlayerManager.sharedInstance().playerStatus());
        // After the pause, the bar's button shows the play drawable again.
        assertEquals(R.drawable.play, resourceOf(home.findViewById(R.id.playimageview).getBackground()));

        home.findViewById(R.id.bottomclickablelayout).performClick();
        nextActivity(PlayerActivity.class);
    }

    @Test
    public void backStaysOnTheFirstChannelAndNextOnTheLast() {
        HomeActivity home = startHome();
        List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().list();
        Channel first = channels.get(0);
        Channel last = channels.get(channels.size() - 1);
        play(first.getId());
        backToHome();
        // Back on the first channel has nowhere to go, so the channel stays the same; next on the
        // last one behaves the same way below.
        home.findViewById(R.id.back).performClick();
        assertEquals(first.getId(), PlayerManager.sharedInstance().getChannel().getId());

        play(last.getId());
        backToHome();
        home.findViewById(R.id.next).performClick();
        assertEquals(last.getId(), PlayerManager.sharedInstance().getChannel().getId());
    }

    /** The player screen closes and Home shows again. */
    private void backToHome() {
        // Pause, stop, restart, start and resume is the sequence Home goes through when an
        // activity above it closes.
        homeController.pause().stop().restart().start().resume();
        idle();
    }
}
