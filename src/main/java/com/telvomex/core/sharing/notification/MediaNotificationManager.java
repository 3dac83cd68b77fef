/*
 * Posts one media notification for a channel and turns its button taps into calls.
 * startNotification needs metadata set first. On its first call it registers two receivers, one
 * for the three button broadcasts and one for the local play/pause event, then posts the
 * notification. buildNotification rebuilds the notification each time from the metadata and
 * PlayerManager's status. cancelNotification unregisters both receivers and removes the
 * notification, and mStarted keeps registration and unregistration paired.
 */
package com.telvomex.core.sharing.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;

import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.services.NotificationBroadcastReceiver;

/**
 * Shows the media notification of the playing channel with previous, play/pause and next. The
 * actions come back here as broadcasts and are handed to the MediaNotificationManagerInterface.
 */
public class MediaNotificationManager {
    /**
     * The same id is used in notify and cancel, so each post replaces the notification shown
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 412;
    public static final String CHANNEL_ID = "inoutchannel";
    /**
     * These three actions are what the button PendingIntents carry and what mActionReceiver is
     * registered for.
     */
    public static final String ACTION_PREVIOUS = "com.telvomex.core.notification.previous";
    public static final String ACTION_PLAY_PAUSE = "com.telvomex.core.notification.playpause";
    public static final String ACTION_NEXT = "com.telvomex.core.notification.next";
    // Sent by PlayerManager.pauseplay whenever play/pause changes, from any screen.
    private static final String PAUSE_PLAY_EVENT = "pauseplayeventfrommanager";

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private MediaNotificationManagerInterface mMediaNotificationManagerInterface;
    private MediaMetadataCompat mMetadata;
    // the channel the notification shows
    private Long mChannelId;
    /**
     * True from registering the receivers in startNotification until unregistering them in
     * cancelNotification; unregistering a receiver that is not registered would throw.
     */
    private boolean mStarted;

    private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Before an interface is set, taps are dropped, play/pause included, so the player is
            // not toggled either.
            if (action == null || mMediaNotificationManagerInterface == null) {
                return;
            }
            switch (action) {
                case ACTION_PREVIOUS:
                    mMediaNotificationManagerInterface.previous(MediaNotificationManager.this);
                    break;
                case ACTION_PLAY_PAUSE:
                    // The player is toggled here; the interface only tells the screens.
                    PlayerManager.sharedInstance().pauseplay(mContext);
                    mMediaNotificationManagerInterface.playPause(MediaNotificationManager.this);
                    break;
                case ACTION_NEXT:
                    mMediaNotificationManagerInterface.next(MediaNotificationManager.this);
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mPausePlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the play/pause action with the player's new state.
            if (mStarted && mMetadata != null) {
                // Only while started and with metadata, since buildNotification reads mMetadata.
                mNotificationManager.notify(NOTIFICATION_ID, buildNotification());
            }
        }
    };

    public MediaNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setMediaNotificationManagerInterface(MediaNotificationManagerInterface mediaNotificationManagerInterface) {
        mMediaNotificationManagerInterface = mediaNotificationManagerInterface;
    }

    public void setChannelId(Long channelId) {
        mChannelId = channelId;
    }

    public void setmMetadata(MediaMetadataCompat metadata) {
        mMetadata = metadata;
    }

    /**
     * Posts (or updates) the notification from the metadata and starts listening for its actions.
     */
    public void startNotification() throws RemoteException {
        // Without metadata nothing is posted and no receiver is registered, so a later call can
        // still start.
        if (mMetadata == null) {
            return;
        }
        if (!mStarted) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PREVIOUS);
            filter.addAction(ACTION_PLAY_PAUSE);
            filter.addAction(ACTION_NEXT);
            // From Android 13 the receiver is registered not exported, which keeps other apps'
            // broadcasts out; the notification's PendingIntents are sent as this app and still
            // arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mActionReceiver, filter);
            }
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mPausePlayReceiver, new IntentFilter(PAUSE_PLAY_EVENT));
            mStarted = true;
        }
        // Also runs on later calls while started, updating the shown notification with the current
        // metadata.
        mNotificationManager.notify(NOTIFICATION_ID, buildNotification());
    }

    public void cancelNotification() {
        if (mStarted) {
            mContext.unregisterReceiver(mActionReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPausePlayReceiver);
            mStarted = false;
        }
        // The notification is cancelled even when never started, so the call works at any time.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created each time: dismissing the notification deletes the channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }

        PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();
        // INPLAY and INPROGRESS both show the Pause button; any other status shows Play.
        boolean playing = status == PlayerManager.PlayerStatus.INPLAY || status == PlayerManager.PlayerStatus.INPROGRESS;

        // setOnlyAlertOnce keeps the repeated updates from the play/pause receiver from alerting
        // again.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                .setContentText(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
                .setLargeIcon(mMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART))
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setDeleteIntent(PendingIntent.getBroadcast(mContext, 0,
                        new Intent(mContext, NotificationBroadcastReceiver.class), pendingIntentFlags()))
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent(ACTION_PREVIOUS, 1))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", actionIntent(ACTION_PLAY_PAUSE, 2))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent(ACTION_NEXT, 3));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Indices 0, 1 and 2 are the actions in the order added (previous, play/pause, next),
            // so all three show when the notification is collapsed.
            builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        // setPackage limits the broadcast to this app; request codes 1 to 3 and the distinct
        // actions keep the three PendingIntents apart.
        Intent intent = new Intent(action).setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, requestCode, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and from Android 12 each PendingIntent must state
        // whether it is immutable or mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Called from mActionReceiver on the thread it runs on, which is the main thread for a
     * receiver registered without a handler; each call is passed this manager.
     */
    public interface MediaNotificationManagerInterface {
        void next(MediaNotificationManager mediaNotificationManager);

        void previous(MediaNotificationManager mediaNotificationManager);

        void playPause(MediaNotificationManager mediaNotificationManager);
    }
}
