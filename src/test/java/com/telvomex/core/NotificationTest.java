/*
 * Plays a channel and works the media notification through its pending intents. Actions 0, 1 and 2
 * step back, toggle pause and play, and step forward, and the delete intent clears the
 * notification. Each step is asynchronous, so the tests wait on the player manager or on the
 * notification manager's shadow. The second test moves to a channel outside the list the
 * notification steps through, then checks that previous goes to that list's first channel.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.services.NotificationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** The media notification. */
public class NotificationTest extends AppTest {

    @Test
    public void showsThePlayingChannelStepsAndPausesItAndIsClearedWhenDismissed() throws Exception {
        startHome();
        play(101L);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor("the notification", () -> notifications.getAllNotifications().size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Riyadh FM", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("inoutchannel", notification.getChannelId());
        // changes[0] is read as the count of NOTIFICAITON_CHANGE broadcasts from here on, and one
        // step forward should send exactly one.
        int[] changes = listen(NotificationService.NOTIFICAITON_CHANGE);

        notification.actions[2].actionIntent.send();
        // Next from 101 lands on 102, the following Home channel.
        waitFor("the next channel", () -> PlayerManager.sharedInstance().getChannel().getId() == 102L);
        assertEquals(1, changes[0]);
        waitFor("the next channel to play",
                () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY);

        notifications.getAllNotifications().get(0).actions[1].actionIntent.send();
        waitFor("the pause", () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INSTOP);
        // The play icon is read from the latest notification inside the wait, since the pause
        // changes what is posted.
        waitFor("the play icon", () -> notifications.getAllNotifications().get(0).actions[1].getIcon().getResId()
                == android.R.drawable.ic_media_play);

        // Sending the delete intent is what swiping the notification away would do.
        notifications.getAllNotifications().get(0).deleteIntent.send();
        waitFor("the notification to go", () -> notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void previousFromAChannelOutsideTheListStepsToItsFirst() throws Exception {
        HomeActivity home = startHome();
        // 100000901 is the first World channel, so the notification steps through the World list.
        play(100000901L);
        waitFor("the notification", () -> notifications().getAllNotifications().size() == 1);
        // back on Home, its bar steps to the channel before it, which is no World channel
        homeController.pause().stop().restart().start().resume();
        idle();
        home.findViewById(R.id.back).performClick();
        // 113 lies outside the World list that the notification still steps through.
        assertEquals(113L, (long) PlayerManager.sharedInstance().getChannel().getId());

        notifications().getAllNotifications().get(0).actions[0].actionIntent.send();
        // Previous from a channel not in the list goes to the list's first channel.
        waitFor("the first World channel", () -> PlayerManager.sharedInstance().getChannel().getId() == 100000901L);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
