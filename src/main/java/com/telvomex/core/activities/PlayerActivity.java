/*
 * Runs the player screen for one channel. It finds the channel from the intent's id, or from
 * PlayerManager's channel when the database has no match. It builds a carousel of related channels
 * rotated so that channel comes first, then starts playback through PlayerManager. Player
 * callbacks, carousel taps, button clicks and notification broadcasts all end in updateView, which
 * redraws the favourite icon, play button, title and artwork from PlayerManager's current channel.
 * The fields calculatedTitle and currentShowUrl carry metadata from the player callback into
 * updateView, and selectChannel resets them. NotificationService is bound in onResume and unbound
 * in onPause, so every use of notificationService first checks it for null.
 */
package com.telvomex.core.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.adapters.ChannelsHorizontalAdapter;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.manager.RecordManager;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.services.NotificationService;
import com.telvomex.core.sharing.ScrollZoomLayoutManager;
import com.telvomex.core.sharing.ShareDialogFragment;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;
import com.telvomex.core.sharing.views.RoundedCornersTransform;
import com.telvomex.core.sync.DB;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class PlayerActivity extends ParentActivity
        implements View.OnClickListener {

    /**
     * Carousel contents, filled by initChannelList and handed to the adapter, so a position
     * reported by the adapter indexes straight into this list.
     */
    List<Channel> channelList;
    /**
     * Set only in onServiceConnected; it stays null until the bound service first connects.
     */
    NotificationService notificationService;
    ChannelsHorizontalAdapter channelsHorizontalAdapter;
    /**
     * Title from the latest metadata callback, or the channel description when the callback sends
     * none; selectChannel empties it, and updateView then shows only the channel name.
     */
    String calculatedTitle = "";
    /**
     * Artwork URL from the latest metadata callback; when non-empty it overrides the channel's own
     * image in updateView, and selectChannel sets it back to null.
     */
    String currentShowUrl = null;
    /**
     * URL last handed to Picasso, so a repeated request for the same URL skips reloading; it
     * starts empty, so the first URL passed in is always loaded.
     */
    String currentCacheUrl ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Without an id extra, 0 is looked up; if load returns no row, the PlayerManager channel
        // is used below.
        long id = getIntent().getLongExtra("id", 0);
        // Chooses which query initChannelList runs: favourites only, or the channel's category.
        Boolean isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        // Initialize DB class
        DB.sharedInsance().initialize(this);
        // Query for an entity on its ID
        Channel actualChannel =
                DB.sharedInsance().getDaoSession().getChannelDao().load(id);

        Channel channel ;

        if (actualChannel == null){
            // Si no está en la base de datos se usa el canal del PlayerManager
            channel =  PlayerManager.sharedInstance().getChannel();
        } else {
            channel = actualChannel;
        }


        // Neither the database nor PlayerManager had a channel, so the home screen opens instead;
        // the return skips the setup below, which reads the channel.
        if (channel == null){
            // Si no hay ningún canal por lo que sea
            // lanzamos el home
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }


        // setTransitionName exists only from API 21, so older devices skip it; the name from the
        // extras lets the artwork view act as the shared element of the enter transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getIntent().getExtras() != null) {
            String transitionName =
                    getIntent().getExtras()
                            .getString("EXTRA_ANIMAL_IMAGE_TRANSITION_NAME");
            if (transitionName != null) {
                ImageView selectedAnimalImageView =
                        (ImageView) findViewById(R.id.selectedimageview);
                selectedAnimalImageView.setTransitionName(transitionName);
            }
        }

        // Order matters: channelList must be built before configureHorizontalView gives it to the
        // adapter, and the callbacks are registered before selectChannel hands the channel to
        // PlayerManager.start, whose channel defaultConfiguration and updateView then read.
        initChannelList(channel, isFavorite);
        configureHorizontalView();
        setPlayerInterface();
        selectChannel(channel);

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.xbutton).setOnClickListener(this);
        findViewById(R.id.favoriteselect).setOnClickListener(this);
        findViewById(R.id.recordleyout).setOnClickListener(this);
        defaultConfiguration();
        initControls();
        updateView();
        updateRecordView();
        tryToShowShareDialog();
        // If the service is not bound yet, onServiceConnected makes the same start call once it
        // connects.
        if (notificationService != null && channel != null) {
            notificationService.start(channel.getName(),
                    channel.getDesc(), null, channel,channelList);
        }

    }

    /**
     * Replaces the single callback set on the PlayerManager singleton, once from onCreate and
     * again from onNewIntent; each callback wraps its view work in runOnUiThread, so the views are
     * touched on the main thread whichever thread calls it.
     */
    private void setPlayerInterface()
    {
        PlayerManager.sharedInstance().setPlayerManagerInterface(
                new PlayerManager.PlayerManagerInterface() {
                    @Override
                    public void startOnUrl(PlayerManager playerManager, String url){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                            }
                        });
                    }

                    @Override
                    public void errorOnUrl(PlayerManager playerManager, String url)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                            }
                        });
                    }

                    @Override
                    public void updateMetadata(String _url, final Bitmap bitmap, final String _title)
                    {
                        // Assigned on the calling thread before posting, so the posted updateView
                        // already sees the new artwork URL.
                        currentShowUrl = _url;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Channel channel =  PlayerManager.sharedInstance().getChannel();
                                String title = _title;
                                // An empty or null title falls back to the channel description;
                                // for example, title "" and description "Top hits" make the label
                                // read "<name> - Top hits".
                                if (title == null || title.length() == 0) {
                                    title = channel.getDesc();
                                }
                                calculatedTitle = title;


                                updateView();

                                // Refreshes the notification, this time with the bitmap from the
                                // metadata.
                                if (notificationService != null) {
                                    notificationService.start(channel.getName(),
                                            channel.getDesc(),bitmap,channel,channelList);
                                }
                            }
                        });

                    }
                    });

    }


    /**
     * Obtiene la posición en la lista del canal con el mismo id
     */
    private int getIndexByProperty(Channel channel,
                                   List<Channel> list) {
        // Matches by getId equality rather than by reference, so a channel loaded separately from
        // the database still finds its list entry; returns -1 for null inputs or when nothing
        // matches.
        if (channel == null || list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(channel.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, the getIntent calls below would still return the intent the activity
        // was first launched with, and the old id and favourite flag would be read.
        setIntent(intent);

        long id = getIntent().getLongExtra("id", 0);
        Boolean isFavorite = getIntent().getBooleanExtra("isFavorite", false);

        // Initialize DB class
        DB.sharedInsance().initialize(this);
        // Query for an entity on its ID
        Channel actualChannel =
                DB.sharedInsance().getDaoSession().getChannelDao().load(id);

        Channel channel ;

        if (actualChannel == null){
            // Si no está en la base de datos se usa el canal del PlayerManager
            channel =  PlayerManager.sharedInstance().getChannel();
        } else {
            channel = actualChannel;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getIntent().getExtras() != null) {
            String transitionName =
                    getIntent().getExtras()
                            .getString("EXTRA_ANIMAL_IMAGE_TRANSITION_NAME");
            if (transitionName != null) {
                ImageView selectedAnimalImageView =
                        (ImageView) findViewById(R.id.selectedimageview);
                selectedAnimalImageView.setTransitionName(transitionName);
            }
        }

        // Rebuilds the carousel, callbacks and playback for the new channel; the click listeners
        // set in onCreate are still attached to the views, so they are not set again.
        initChannelList(channel, isFavorite);
        configureHorizontalView();
        setPlayerInterface();
        selectChannel(channel);
        defaultConfiguration();
        initControls();
        updateView();
        updateRecordView();
        tryToShowShareDialog();
        if (notificationService != null && channel != null) {
            notificationService.start(channel.getName(),
                    channel.getDesc(), null, channel,channelList);
        }

    }

    /**
     * Each call installs a fresh layout manager and adapter over the current channelList,
     * replacing any from an earlier call.
     */
    private void configureHorizontalView() {
        RecyclerView myView =
                (RecyclerView)this.findViewById(R.id.recycleview);

        final ScrollZoomLayoutManager lm = new ScrollZoomLayoutManager(this, 20);
        lm.setMaxScale( 1.5f );
        myView.setLayoutManager(lm);

        channelsHorizontalAdapter = new ChannelsHorizontalAdapter(this, channelList);
        myView.setAdapter(channelsHorizontalAdapter);
        channelsHorizontalAdapter.setRecycleViewClickListener(new RecycleViewClickListener() {
            @Override
            public void onClick(Integer position, Object object)
            {
                // position indexes the same list the adapter was built from, so it picks the
                // tapped channel.
                Channel channel = channelList.get(position);
                selectChannel(channel);
                if (notificationService != null) {
                    notificationService.start(channel.getName(),
                            channel.getDesc(), null, channel,channelList);
                }
                RecyclerView myView =
                        (RecyclerView)findViewById(R.id.recycleview);
                // Scrolls the carousel so the tapped channel is in view.
                myView.getLayoutManager().scrollToPosition(channelList.indexOf(channel));

                updateView();
            }
        });

        channelsHorizontalAdapter.notifyDataSetChanged();

        // Scroll al item inicial
        Channel channel = PlayerManager.sharedInstance().getChannel();
        // indexOf relies on Channel.equals; after initChannelList the current channel sits at
        // index 0, giving target position 3, while a channel not found gives -1 + 3 = 2.
        myView.getLayoutManager().scrollToPosition(channelList.indexOf(channel) + 3);
    }


    /**
     * Only an isFavorite value of exactly 1 counts as favourite; null and any other value show the
     * inactive icon.
     */
    private void defaultConfiguration() {
        Channel channel = PlayerManager.sharedInstance().getChannel();
        ImageView favoriteImageView =
                (ImageView) findViewById(R.id.favorite);
        if (channel.getIsFavorite() != null &&
                channel.getIsFavorite() == 1) {
            favoriteImageView.setBackgroundResource(R.drawable.favorites_active);
        }else {
            favoriteImageView.
                    setBackgroundResource(R.drawable.favorites_inactive);
        }
    }
    /**
     * Reads PlayerManager's channel rather than any local one, so the screen always follows
     * whatever channel PlayerManager holds.
     */
    private void updateView()
    {
        Channel channel = PlayerManager.sharedInstance().getChannel();
        ImageView favoriteImageView =
                (ImageView) findViewById(R.id.favorite);
        if (channel.getIsFavorite() != null && channel.getIsFavorite() == 1) {
            favoriteImageView.setBackgroundResource(R.drawable.favorites_active);
        }else {
            favoriteImageView.
                    setBackgroundResource(R.drawable.favorites_inactive);
        }

        updatePlayButton();

        // Guards against a null title, so the length check below cannot fail.
        String title = calculatedTitle;
        if (title == null) {
            title = "";
        }

        TextView textView  = (TextView)this.findViewById(R.id.description);
        // For example, name "Radio One" with title "Song" gives "Radio One - Song".
        if (title.length() > 0){
            textView.setText(channel.getName() + " - " + calculatedTitle);
        } else {
            textView.setText(channel.getName());
        }
        // A TextView must be selected before a marquee ellipsize mode, if the layout sets one,
        // starts scrolling the text.
        textView.setSelected(true);


        // The artwork from the metadata takes precedence over the channel's own image.
        String url = this.getUrl(channel);

        if (currentShowUrl != null && currentShowUrl.length() > 0) {
            url = currentShowUrl;
        }

        ImageView selectedImageView =
                (ImageView) findViewById(R.id.selectedimageview);
        ImageView melodyImageView =
                (ImageView) findViewById(R.id.melody);

        View imageSelectedPad = (View)selectedImageView.getParent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageSelectedPad.setClipToOutline(true);
        }
        // Only a URL containing "http" goes to Picasso; a null or bare value shows the placeholder
        // background with the note icon.
        if(url != null && url.contains("http"))
        {
            updateSelectedImageViewFromUrl(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageSelectedPad.setClipToOutline(true);
            }
        } else {
            // The icon is made visible here; updateSelectedImageViewFromUrl hides it again when a
            // new URL starts loading.
            melodyImageView.setVisibility(View.VISIBLE);
            selectedImageView.
                    setImageResource(R.drawable.background_channel);
        }
    }

    /**
     * INPROGRESS and INERROR both show the spinner. For INPLAY and INSTOP, spinnerAnimation(false)
     * clears the background first, and only then is the icon set, so swapping these two steps
     * would leave the button blank.
     */
    private void updatePlayButton()
    {
        ImageView playImageView =
                (ImageView) findViewById(R.id.playimageview);
        PlayerManager.PlayerStatus playStatus = PlayerManager.sharedInstance().playerStatus();
        switch (playStatus){
            case INPLAY:
                spinnerAnimation(false);
                playImageView.setBackgroundResource(R.drawable.stop);
                break;
            case INPROGRESS:
                spinnerAnimation(true);
                break;
            case INSTOP:
                spinnerAnimation(false);
                playImageView.setBackgroundResource(R.drawable.play);
                break;
            case INERROR:
                spinnerAnimation(true);
                break;
        }
    }

    /**
     * Tries Picasso's offline cache first; on a miss, the error callback retries once from the
     * network.
     */
    private void updateSelectedImageViewFromUrl(String url)
    {
        updateSelectedImageViewFromUrl(url,NetworkPolicy.OFFLINE, false);
    }
    private void updateSelectedImageViewFromUrl(final String url, NetworkPolicy policy , final Boolean fromItSelf)
    {
        // Actualiza la imagen principal
        // con la nueva url
        final ImageView selectedImageView =
                (ImageView) findViewById(R.id.selectedimageview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Postpones the shared element transition until the image is ready; every path below
            // schedules its restart, so the transition is not left waiting.
            supportPostponeEnterTransition();
        }


        // For an unchanged URL nothing reloads, but the transition postponed just above still has
        // to be resumed.
        if (currentCacheUrl != null && currentCacheUrl.equals(url)){
            // No hace nada porque no cambia la url
            scheduleStartPostponedTransition(selectedImageView);
        } else  {
            // Recorded before loading, so updateView calls made while the load is running take the
            // same-URL shortcut.
            currentCacheUrl = url;
            final ImageView melodyImageView =
                    (ImageView) findViewById(R.id.melody);
            // Hides the placeholder icon while the real image loads.
            melodyImageView.setVisibility(View.INVISIBLE);

            Picasso.with(this)
                    .load(url)
                    .fit()
                    .centerCrop()
                    .networkPolicy(policy)
                    .transform(new RoundedCornersTransform())
                    .into(selectedImageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            scheduleStartPostponedTransition(selectedImageView);
                        }

                        @Override
                        public void onError (){
                            // No se ha podido recuperar la imagen de cache
                            // la vuelve a cargar desde
                            // el servidor
                            scheduleStartPostponedTransition(selectedImageView);

                            // fromItSelf limits the retry to one: an offline miss reloads with
                            // NO_CACHE and true, and if that also fails, no further attempt is
                            // made.
                            if (!fromItSelf)
                            {
                                String oldUrl = currentCacheUrl;
                                // Cleared so that the recursive call does not take the same-URL
                                // shortcut and skip the network load.
                                currentCacheUrl = null;
                                updateSelectedImageViewFromUrl(oldUrl,NetworkPolicy.NO_CACHE,true);
                            }


                        }
                    });
       }
    }

    /**
     * Schedules the shared element transition to be started immediately
     * after the shared element has been measured and laid out within the
     * activity's view hierarchy. Some common places where it might make
     * sense to call this method are:
     *
     * (1) Inside a Fragment's onCreateView() method (if the shared element
     *     lives inside a Fragment hosted by the called Activity).
     *
     * (2) Inside a Picasso Callback object (if you need to wait for Picasso to
     *     asynchronously load/scale a bitmap before the transition can begin).
     *
     * (3) Inside a LoaderCallback's onLoadFinished() method (if the shared
     *     element depends on data queried by a Loader).
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        // The listener removes itself on its first pre-draw, so the transition starts once, after
        // layout; returning true lets that frame draw. Exceptions from starting the transition are
        // swallowed.
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try{
                                supportStartPostponedEnterTransition();
                            } catch (Exception ex) {
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * true swaps the background for the spinner drawable and starts it; the cast expects that
     * resource to be an AnimationDrawable. false stops a running animation and then clears the
     * background, which also removes any icon, so callers set their icon afterwards.
     */
    public void spinnerAnimation(Boolean activeAnimation)
    {
        ImageView playImageView = (ImageView)this.findViewById(R.id.playimageview);

        if (activeAnimation) {
            playImageView.setBackgroundResource(R.drawable.spineranimation);
            AnimationDrawable frameAnimation = (AnimationDrawable) playImageView.getBackground();
            frameAnimation.start();
        } else {
            Drawable imageDrawable = playImageView.getBackground();
            if (imageDrawable instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) imageDrawable;
                animation.stop();
            }
            playImageView.setBackgroundDrawable(null);
        }
    }
    /**
     * Scrolls to the channel sent by the notification and refreshes the view.
     */
    private BroadcastReceiver notificationChangeReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onResume and onPause, so it acts only while the screen is in
            // the foreground. A missing id reads as -1; of the rows matching the id, the last one
            // is taken, and with no match only the view is refreshed.
            Long channelId = intent.getLongExtra("id", -1);
            List<Channel> channels =
                    DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().
                            where(ChannelDao.Properties.Id.eq(channelId)).list();
            Channel channel = null;
            if (channels.size() > 0)  {
                channel = channels.get(channels.size() -1);
            }

            if (channel != null) {
                RecyclerView myView =
                        (RecyclerView)findViewById(R.id.recycleview);
                // The row from the database is a separate object, so the carousel position is
                // found by id through getIndexByProperty.
                myView.getLayoutManager().scrollToPosition(getIndexByProperty(channel,channelList));

            }
            updateView();
        }
    };

    /**
     * Bind the NotificationService class
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Pushes the current channel to the notification; this runs after each bind in onResume,
        // so the notification is set again every time the screen resumes.
        public void onServiceConnected(ComponentName className, IBinder service) {
            NotificationService.LocalBinder binder = (NotificationService.LocalBinder) service;
            notificationService = binder.getService();
            Channel channel = PlayerManager.sharedInstance().getChannel();
            if (notificationService != null && channel != null) {
                notificationService.start(channel.getName(),
                        channel.getDesc(), null, channel,channelList);
            }
        }
        // Leaves notificationService as it was.
        public void onServiceDisconnected(ComponentName className) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: the receiver and the service binding are both registered here and
        // released there, once per resume.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationChangeReceiver,
                        new IntentFilter(NotificationService.NOTIFICAITON_CHANGE));
        Intent intent = new Intent(this, NotificationService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(notificationChangeReceiver);
        unbindService(mConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly rather than passing the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Channel channel = PlayerManager.sharedInstance().getChannel();
        // Toggles playback and refreshes the notification and view; if playback ends up stopped,
        // any recording is stopped too.
        if (v.getId() == R.id.play) {
            PlayerManager.sharedInstance().pauseplay(this);
            if (notificationService != null) {
                notificationService.update();
            }
            updateView();
            PlayerManager.PlayerStatus playerStatus = PlayerManager.sharedInstance().playerStatus();
            if (playerStatus == PlayerManager.PlayerStatus.INSTOP){
                stopRecord();
            }
        }
        if (v.getId() == R.id.xbutton) {
            finish();
        }
        if (v.getId() == R.id.favoriteselect) {
            // Toggles the flag: null or 0 becomes 1, and 1 becomes 0. insertOrReplace saves it,
            // then the icon is redrawn and pulses.
            if (channel.getIsFavorite() != null &&
                    channel.getIsFavorite() == 1) {
                channel.setIsFavorite(0);
            } else {
                channel.setIsFavorite(1);
            }
            DB.sharedInsance().getDaoSession().insertOrReplace(channel);
            updateView();
            animate(v);
        }
        if (v.getId() == R.id.share) {
            //Pop up
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance();
            //Set Description
            shareDialog.setDescription(calculatedTitle);
            // The dialog receives the current calculatedTitle as its description.
            shareDialog.show(getFragmentManager(), "dialog1");
        }
        if (v.getId() == R.id.recordleyout) {
            // Recording needs permission to write to external storage; without it, this click only
            // asks for it with request code 1337, and recording can start on a later click once
            // granted.
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                //Cambia el estado de la grabación si está sonando o grabando
                PlayerManager.PlayerStatus playerStatus = PlayerManager.sharedInstance().playerStatus();
                // The state changes only while playing or already recording, so a running
                // recording can always be toggled off but none can start without playback.
                if (playerStatus == PlayerManager.PlayerStatus.INPLAY || RecordManager.getInstance().getRecordState()) {
                    try {
                        // Exceptions are only logged; updateRecordView still shows whatever state
                        // RecordManager now reports.
                        RecordManager.getInstance().changeRecordState(this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    updateRecordView();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
            }
        }
    }

    //RECORD
    private void stopRecord(){
        // The blinking record indicator is cleared before RecordManager stops the recording.
        clearRecordAnimation();
        RecordManager.getInstance().stopRecord(this);
    }

    private void updateRecordView()
    {
        // While recording, the indicator blinks with the record animation; clearAnimation first
        // restarts it cleanly instead of leaving an earlier one running.
        if (RecordManager.getInstance().getRecordState()){
            View viewRecord = findViewById(R.id.record);
            viewRecord.clearAnimation();
            viewRecord.startAnimation(AnimationUtils.loadAnimation(this, R.anim.record));

        } else {
            View viewRecord = findViewById(R.id.record);
            viewRecord.clearAnimation();
        }
    }

    private void clearRecordAnimation(){
            View viewRecord = findViewById(R.id.record);
            viewRecord.clearAnimation();
    }
    /**
     * Initialize  the controls.
     */
    private void initControls() {
        // The slider spans 0 to the music stream's maximum and starts at its current volume;
        // setProgress runs before the listener is attached, so it does not set the volume again.
        // Flag 0 changes the volume without showing the system volume UI, and a progress of 0
        // switches to the mute icon.
        try {
            SeekBar volumeControl = (SeekBar) findViewById(R.id.seekbar);
            final AudioManager audioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);
            volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    if (progress == 0) {
                        View view  =findViewById(R.id.volumeimageview);
                        view.setBackgroundResource(R.drawable.volume_mute);
                    } else {
                        View view  =findViewById(R.id.volumeimageview);
                        view.setBackgroundResource(R.drawable.volume);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

        } catch (Exception e) {
            // Any failure here is only logged, and the slider is left without its setup.
            e.printStackTrace();
        }
    }

    /**
     * The first run stores the time without showing the dialog. Later runs show it only after
     * 12*24*3600 = 1,036,800 seconds; for example, 10 days ago is 864,000 seconds, which is less,
     * so nothing is shown.
     */
    private void tryToShowShareDialog() {
        Date date = new Date();
        SharedPreferences prefs = this.getSharedPreferences("lastShareDialog", MODE_PRIVATE);
        long result = prefs.getLong("time", -1);
        if (result == -1){
            //First time
            saveShareDialogTime();
        } else {
            long seconds = (date.getTime() - result) / 1000;
            //each 12 days the dialog appear
            if (seconds < 12*24*3600){
                return;
            }
            saveShareDialogTime();
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance();
            shareDialog.show(getFragmentManager(), "dialog1");
        }
    }

    /**
     * Stores the current time in epoch milliseconds under "time"; apply writes it in the
     * background and commit then writes it again synchronously.
     */
    private void saveShareDialogTime() {
        Date date = new Date();
        SharedPreferences prefs = this.getSharedPreferences("lastShareDialog", MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
        sharedPreferencesEditor.putLong("time", date.getTime());
        sharedPreferencesEditor.apply();
        sharedPreferencesEditor.commit();
    }

    /**
     * Scales the view to 0.8 over 200 ms and back, since REVERSE with one repeat plays the
     * animation twice; both axes run together for about 400 ms in all.
     */
    private void animate(View view){

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX",  0.8f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f);
        animatorX.setDuration(200);
        animatorY.setDuration(200);

        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);

        animatorX.setRepeatCount(1);
        animatorY.setRepeatCount(1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX,animatorY);
        animatorSet.start();

    }

    /*metodo para iniciar la lista de canales*/
    private void initChannelList(Channel channel,Boolean isFavorite){
        // Favourites are loaded sorted by Priority, otherwise the channels of the given channel's
        // category in the same order.
        if(isFavorite) {
            channelList =  DB.sharedInsance()
                    .getDaoSession()
                    .getChannelDao()
                    .queryBuilder()
                    .where(ChannelDao.Properties.IsFavorite.eq(1))
                    .orderAsc(ChannelDao.Properties.Priority)
                    .list();
        }
        else{
            channelList =  DB.sharedInsance()
                    .getDaoSession()
                    .getChannelDao()
                    .queryBuilder()
                    .where(ChannelDao.Properties.Cat_id.eq(channel.getCat_id()))
                    .orderAsc(ChannelDao.Properties.Priority)
                    .list();
        }
        if(channel==null){
            return;
        }
        // A channel the query did not return (not a favourite, or held only by PlayerManager)
        // joins the carousel, so the rotation below ends on it.
        if(getIndexByProperty(channel, channelList) == -1){
            channelList.add(0, channel);
        }
        // Rota la lista hasta que el canal actual quede el primero
        while(true){
            Channel first = channelList.get(0);
            // The loop ends because the channel is in the list, added above if it was missing; a
            // null id stops it at once. For example, [A,B,C] with current C becomes [B,C,A], then
            // [C,A,B].
            if(channel.getId()==null || channel.getId().equals(first.getId())){
                break;
            }
            channelList.remove(first);
            channelList.add(first);
        }
    }

    private void selectChannel(Channel channel) {

        // Clears the previous channel's metadata title and artwork, so they are not shown while
        // the new channel starts.
        currentShowUrl = null;
        calculatedTitle = "";
        PlayerManager.sharedInstance().start(channel,getBaseContext());
        updateRecordView();
    }

    private String getUrl(Channel channel) {
        // A playerNumber of 0 means the image name is used as the whole URL; otherwise the name is
        // appended to a fixed image base URL, for example "logo.png" becomes that base followed by
        // "logo.png".
        if  (channel.getPlayerNumber() == 0) {
            return channel.getImagename();
        } else {
            return "https://media.example/images/" + channel.getImagename();
        }
    }


}
