package com.telvomex.core.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;

import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sharing.notification.MediaNotificationManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass that shows and updates the media
 * notification for the currently playing channel.
 */
public class NotificationService extends IntentService
{
    /**
     * Action of local broadcasts that tell the screen playback changed from the notification. Next
     * and previous add the new channel's "id"; play/pause adds nothing.
     */
    public static String NOTIFICAITON_CHANGE = "com.telvomex.notificationchange";
    public static String INTENT_NAME = "com.telvomex.musicservice";

    private final IBinder mBinder = new LocalBinder();
    List<Channel> channelList = new ArrayList<Channel>();
    MediaNotificationManager mMediaNotificationManager;

    /**
     * What the notification last showed, compared in update() to skip rebuilds that would change
     * nothing.
     */
    PlayerManager.PlayerStatus lastStatus;
    Channel currentChannel;
    Bitmap currentBitmap;
    String currentTitle;
    String currentDescription;
    // Picasso holds a Target only weakly, so the one still loading is kept here.
    Target downloadTarget;

    /**
     * Every "playermanagerevents" local broadcast refreshes the notification. It is registered in
     * onCreate and removed in onDestroy.
     */
    private BroadcastReceiver playmanagerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            update();
        }
    };

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */

    public NotificationService()
    {
        super(INTENT_NAME);
    }

    public NotificationService(String name)
    {
        super(name);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(playmanagerReceiver, new IntentFilter("playermanagerevents"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playmanagerReceiver);
    }

    /**
     * Rebuilds the notification only when the player's status or channel URL differs from what was
     * last shown.
     */
    public void update()
    {
        String shownUrl = null;
        if(currentChannel != null)
        {
            shownUrl = currentChannel.getUrlAddress();
        }
        String playingUrl = null;
        if(PlayerManager.sharedInstance().getChannel() != null)
        {
            playingUrl = PlayerManager.sharedInstance().getChannel().getUrlAddress();
        }

        // A missing URL on either side counts as the same channel, so then only a status change
        // gets past.
        if(lastStatus == PlayerManager.sharedInstance().playerStatus() && (shownUrl == null || playingUrl == null || shownUrl.equals(playingUrl)))
        {
            return;
        }

        currentChannel = PlayerManager.sharedInstance().getChannel();
        lastStatus = PlayerManager.sharedInstance().playerStatus();

        // new Handler() binds to the calling thread's Looper. Local broadcasts arrive on the main
        // thread, so the rebuild runs there. Calling this from a thread without a Looper throws.
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Nothing is shown until start() has supplied a channel and a non-empty list.
                if(currentChannel == null || channelList.size() == 0)
                {
                    return;
                }
                makeNotification(currentTitle, currentDescription, currentChannel, currentBitmap);
            }
        });



    }

    /**
     * Nulling the manager makes the next build create a fresh one and set its callbacks again.
     */
    private void deleteNotification()
    {
        mMediaNotificationManager.cancelNotification();
        mMediaNotificationManager = null;
    }

    /**
     * Stores the list that next and previous walk, and the title and description that update()
     * reuses.
     */
    public void start(String title, final String description, Bitmap bitmap, Channel channel, List<Channel> list)
    {
        channelList = list;
        currentTitle = title;
        currentDescription = description;

        // Another channel drops the last one's picture; the same channel keeps it until a new
        // one comes.
        if(currentChannel == null || !currentChannel.getId().equals(channel.getId()) || bitmap != null)
        {
            currentBitmap = bitmap;
        }
        currentChannel = channel;

        // Passes the bitmap argument, not currentBitmap, so a null here starts a download even
        // when a kept picture exists.
        makeNotification(title, description, channel, bitmap);


    }

    /**
     * Without a bitmap the channel image is loaded with Picasso, and the notification appears only
     * once it arrives, titled with the channel name rather than title. A failed load shows
     * nothing.
     */
    private void makeNotification(String title, final String description, final Channel channel, Bitmap bitmap)
    {
        if(bitmap != null)
        {
            buildNotification(title, description, bitmap);
        }
        else
        {
            downloadTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    buildNotification(channel.getName(), description, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {

                }
            };

            String url = getUrl(channel);
            // Image addresses without "http" are not fetched; the notification is built without
            // art.
            if(!url.contains("http"))
            {
                buildNotification(title, description, null);
            }
            else
            {
                Picasso.with(getApplicationContext()).load(url).into(downloadTarget);
            }
        }
    }

    private void buildNotification(String title, String description, Bitmap bitmap)
    {
        MediaMetadataCompat newMetadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "")
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .build();


        try
        {
            // Created once and reused. The callbacks read channelList when they run, so they
            // follow the latest list given to start().
            if (mMediaNotificationManager == null)
            {
                mMediaNotificationManager = new MediaNotificationManager(getBaseContext());
                mMediaNotificationManager.setMediaNotificationManagerInterface(new MediaNotificationManager.MediaNotificationManagerInterface()
                {
                    @Override
                    public void next(MediaNotificationManager mediaNotificationManager)
                    {
                        Channel ch = PlayerManager.sharedInstance().getChannel();
                        Integer currentIndex = channelList.indexOf(ch);
                        // At the last channel next stays put. A channel missing from the list has
                        // index -1, which steps to 0.
                        if(currentIndex != (channelList.size() - 1))
                        {
                            currentIndex = currentIndex + 1;
                        }
                        Channel channel = channelList.get(currentIndex);
                        PlayerManager.sharedInstance().start(channel, getApplicationContext());

                        //tellActivity
                        Intent intent = new Intent(NOTIFICAITON_CHANGE);
                        intent.putExtra("id", channel.getId());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        makeNotification(channel.getName(), channel.getDesc(), channel, null);
                    }

                    @Override
                    public void previous(MediaNotificationManager mediaNotificationManager)
                    {
                        Channel ch = PlayerManager.sharedInstance().getChannel();
                        // A channel missing from the list steps to the first one, as next does.
                        Integer currentIndex = Math.max(channelList.indexOf(ch), 0);
                        // Index 3 goes to 2; index 0 stays on the first channel.
                        if(currentIndex != 0)
                        {
                            currentIndex = currentIndex - 1;
                        }
                        Channel channel = channelList.get(currentIndex);
                        PlayerManager.sharedInstance().start(channel, getApplicationContext());

                        //tellActivity
                        Intent intent = new Intent(NOTIFICAITON_CHANGE);
                        intent.putExtra("id", channel.getId());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        makeNotification(channel.getName(), channel.getDesc(), channel, null);
                    }

                    @Override
                    public void playPause(MediaNotificationManager mediaNotificationManager)
                    {
                        Intent intent = new Intent(NOTIFICAITON_CHANGE);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
            }
            // currentChannel must be set by now, or this throws NullPointerException.
            mMediaNotificationManager.setChannelId(currentChannel.getId());
            mMediaNotificationManager.setmMetadata(newMetadata);
            mMediaNotificationManager.startNotification();

        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Channels with player number 0 hold a full image address; the rest hold a file name joined to
     * the images base URL.
     */
    private String getUrl(Channel channel)
    {
        if(channel.getPlayerNumber() == 0)
        {
            return channel.getImagename();
        }

        String url = "https://mediatv.telvomex.com/images/";
        return url + channel.getImagename();

    }

    /**
     * Return the communication channel to the service.  May return null if
     * clients can not bind to the service.  The returned
     * {@link IBinder} is usually for a complex interface
     * that has been <a href="{@docRoot}guide/components/aidl.html">described using
     * aidl</a>.
     * <p>
     * <p><em>Note that unlike other application components, calls on to the
     * IBinder interface returned here may not happen on the main thread
     * of the process</em>.  More information about the main thread can be found in
     * <a href="{@docRoot}guide/topics/fundamentals/processes-and-threads.html">Processes and
     * Threads</a>.</p>
     *
     * @param intent The Intent that was used to bind to this service,
     *               as given to {@link Context#bindService
     *               Context.bindService}.  Note that any extras that were included with
     *               the Intent at that point will <em>not</em> be seen here.
     * @return Return an IBinder through which clients can call on to the
     * service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder
    {
        public NotificationService getService()
        {
            // Return this instance of LocalService so clients can call public methods
            return NotificationService.this;
        }
    }

    /**
     * Not calling super keeps IntentService from queuing the intent, so onHandleIntent is never
     * reached. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }
}
