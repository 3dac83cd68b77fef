/*
 * Hosts the main screen: a six-tab pager of fragments, a bottom player bar with play, back and
 * next controls over a horizontal channel strip that ignores touches, and interstitial ads shown
 * at most once every 300 seconds. onCreate stores launch settings, seeds the selected country,
 * upgrades and opens the local database, prunes incomplete recordings once, builds the pager and
 * registers three local broadcast receivers. It then either opens the language picker or starts
 * channel synchronisation. The "path" value in the "selectedLanguage" preferences is shared state:
 * it names the first tab, decides which channel set is synchronised, and a return from the picker
 * rebuilds the pager around it.
 */
package com.telvomex.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telvomex.core.R;
import com.telvomex.core.adapters.ChannelsHorizontalAdapter;
import com.telvomex.core.fragments.CategoryFragment;
import com.telvomex.core.fragments.FavoriteFragment;
import com.telvomex.core.fragments.HomeFragment;
import com.telvomex.core.fragments.PodcastFragment;
import com.telvomex.core.fragments.SettingsFragment;
import com.telvomex.core.generator.UpgradeHelper;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.manager.RecordManager;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.DaoSession;
import com.telvomex.core.models.Record;
import com.telvomex.core.services.NotificationService;
import com.telvomex.core.sharing.InternetUtils;
import com.telvomex.core.sharing.Language;
import com.telvomex.core.sharing.LanguageHelper;
import com.telvomex.core.sharing.ScrollZoomLayoutManager;
import com.telvomex.core.sharing.Settings;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;
import com.telvomex.core.sharing.views.SlidingTabLayout;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends ParentActivity implements View.OnClickListener, HomeFragment.HomeFragmentInterface {


    /**
     * Request code for LanguageActivity; onActivityResult only rebuilds the pager when it sees
     * this code.
     */
    public static final Integer LANGUAGE_SELECT = 101;

    /**
     * Reloaded from the channel DAO on every onStart by configureHorizontalView; back, next and
     * the strip scroll all index into this list, so its query order is the channel order the user
     * steps through.
     */
    ArrayList<Channel> channels;

    /**
     * Set by onActivityResult when the picker returns while a tab other than the first is shown;
     * the next onStart clears it and jumps to tab 0.
     */
    Boolean isNeedtogoHome = false;

    /**
     * Replaced with a fresh adapter in onActivityResult so page titles and fragments are rebuilt
     * for the new country.
     */
    MyPagerAdapter myPagerAdapter = null;

    TextView titleTextView;

    // Runs the offline sync retry; its posts are removed when the activity is destroyed.
    private final Handler syncHandler = new Handler();

    /**
     * Fires on "synchronisationfinish" and re-asks Synchronisation whether work remains, which
     * shows or hides the progress bar.
     */
    private BroadcastReceiver synchronisationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateProgressBar();
        }
    };

    /**
     * Fires on "clickEvent". It is registered in onCreate after initializeAdmob, so
     * mInterstitialAd already exists when it runs; each event installs a new listener that does
     * nothing, replacing any previous one, then goes through the usual time-throttled ad attempt.
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                public void onAdClosed() {
                }
            });

            tryToShowADS();

        }
    };

    private BroadcastReceiver playmanagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any player event refreshes the bottom bar, whatever its type.
            updateBottomView();

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        configurePicaso();

        Settings.saveIntent(getIntent(),this);

        // Both ad ids must be read before initializeAdmob runs, because that method uses them
        // directly.
        admobId = Settings.getAdmobId(this);

        interestitalId = Settings.getInterestitalId(this);



        // verificare care e primu launch al apliczatiei
        // si sa asociaza o tara
        Boolean is_country = Settings.getIsCountry(this);
        String country  = Settings.getCountry(this);


        // The same preferences file later holds the one-time "existLastRecords" flag, so
        // prefsEditor is reused for it below.
        SharedPreferences mPrefs = getSharedPreferences("admobId", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString("admobId", admobId);
        prefsEditor.apply();

        // When the flag from Settings is false, the country from Settings becomes the selected
        // path; the language-picker check further down also needs the flag to be true, so the
        // picker is skipped in that case.
        if(is_country == false){
            configureCountry(country);
        }




       // Opening the database for writing here lets the helper apply any schema upgrade before
       // DB.initialize creates the DAO session used by the record cleanup and the channel strip.
       UpgradeHelper helper = new UpgradeHelper(this, "radioapp");
       helper.context = this;
       helper.getWritableDatabase();
       // Only the upgrade was needed; DB opens its own connection below.
       helper.close();



        Fabric.with(this, new Crashlytics());
        // Registers this launch with the rating prompt, which becomes eligible after 6 days from
        // install and 3 launches, with a 3 day remind interval; a press on a prompt button has no
        // effect here.
        AppRate.with(this)
                .setInstallDays(6)
                .setLaunchTimes(3)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {

                    }
                })
                .monitor();


        setContentView(R.layout.activity_home);

        initializeAdmob();

        titleTextView = (TextView) findViewById(R.id.title);

        DB.sharedInsance().initialize(this);

        // Defaults to false, so the first launch with an empty preferences file prunes records and
        // then stores true; after that, later launches skip the scan.
        Boolean existLastRecords = mPrefs.getBoolean("existLastRecords",false);


        if(!existLastRecords){
            DaoSession session = DB.sharedInsance().getDaoSession();
            List<Record> recors = session.getRecordDao().queryBuilder().list();
            removeLastInvalideRecords((ArrayList<Record>) recors);
            prefsEditor.putBoolean("existLastRecords",true).apply();

        }


        ViewPager viewpager = (ViewPager) findViewById(R.id.vpager);
        // Six pages with a limit of 5 means every page is within range of any other, so fragments
        // already created are kept while switching tabs rather than rebuilt.
        viewpager.setOffscreenPageLimit(5);
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(myPagerAdapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.pagerheader);
        slidingTabLayout.setViewPager(viewpager);



        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));



        // All three receivers are removed in onDestroy; the action strings must match exactly what
        // the player, synchroniser and click senders broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver((playmanagerReceiver),
                new IntentFilter("playermanagerevents"));


        LocalBroadcastManager.getInstance(this).registerReceiver((synchronisationReceiver),
                new IntentFilter("synchronisationfinish"));

        LocalBroadcastManager.getInstance(this).registerReceiver((clickReceiver),
                new IntentFilter("clickEvent"));

        // select tara folositoare pentru primuLaunch
        SharedPreferences pref = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String selectedPath = pref.getString("path", "");

        // The picker opens only when no path is saved and the country flag is true; in every other
        // case synchronisation starts at once with whatever path is stored.
        if (selectedPath.length() == 0 && is_country == true) {
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivityForResult(intent, LANGUAGE_SELECT);
        } else {
            startSyncrhonisation();
        }




        FacebookSdk.sdkInitialize(this);


        // The notification service is started on every creation of this activity.
        Intent intent = new Intent(this,NotificationService.class);
        startService(intent);
    }

    /**
     * Deletes every record whose tunneling value is null, both the row and its ".pcm" file. On API
     * 21 and later the file is "<external storage>/records/<filePath>.pcm", and on older devices
     * "<app files dir>/<filePath>.pcm". The delete result is ignored, so the row goes even when
     * the file is already missing.
     */
    private void removeLastInvalideRecords(ArrayList<Record> records){

        for(Record record:records){

            if(record != null && record.getTunneling() == null ){

                File file;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/records/" + record.getFilePath() + ".pcm");
                }else {
                    file = new File(getFilesDir().getAbsolutePath()+ "/" + record.getFilePath()+ ".pcm");
                }
                file.delete();

                DaoSession session = DB.sharedInsance().getDaoSession();
                session.getRecordDao().delete(record);

            }
        }

    }

    /**
     * Installs a process-wide Picasso with debug indicators and logging off. Picasso throws
     * IllegalStateException if a singleton is already set, for example when this activity is
     * created a second time; catching it keeps the first instance.
     */
    private void configurePicaso(){

        try{
            Picasso p = new Picasso.Builder(this).build();
            p.setIndicatorsEnabled(false);
            p.setLoggingEnabled(false);
            Picasso.setSingletonInstance(p);
        }catch (IllegalStateException isi){

        }


    }


    /**
     * Created in initializeAdmob; clickReceiver and the delayed ad check both read it.
     */
    InterstitialAd mInterstitialAd;
    public String interestitalId;
    public String admobId;
    /**
     * Starts the ads SDK with the app id, creates the interstitial for the unit id, and begins
     * loading the first ad so one may be ready by the time the throttle allows it.
     */
    private void initializeAdmob(){


        MobileAds.initialize(this, admobId);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interestitalId);

        loadRequests();

    }

    /**
     * Builds a request that marks one test device; it is called at startup and again whenever the
     * 300 second window has passed but no ad is loaded.
     */
    private void loadRequests(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("3372C694D5548183EDEC98AEA3788BAE")
                .build();
        mInterstitialAd.loadAd(request);
    }


    /**
     * Delays the throttle check by 1500 ms on a new main-thread Handler, so the ad appears after
     * the triggering action's own screen changes begin.
     */
    private void tryToShowADS(){

        Handler handler = new Handler();
        Runnable refesh = new Runnable() {
            @Override
            public void run() {
                tryToShowADSDelay();
            }
        };
        handler.postDelayed(refesh,1500);

    }


    /**
     * The first call only stores the current time and shows nothing. Later calls show an ad only
     * when at least 300 seconds have passed and one is loaded, and the stored time moves only when
     * an ad is shown. Example: stored time 10:00:00, a call at 10:04:59 gives 299 and does
     * nothing; at 10:05:00 it gives 300 and shows the ad, or starts a new load if none is ready.
     */
    private void tryToShowADSDelay(){
        Date currentDate = new Date();

        SharedPreferences pref = getSharedPreferences("lastadshow", MODE_PRIVATE);
        // -1 marks that no time has ever been saved.
        Long lastTime = pref.getLong("time", -1);

        if(lastTime == -1){
            // prima data salvez
            saveInterestitalTime();
        }else{

            long diff = currentDate.getTime() - lastTime;

            // Integer division drops the milliseconds, so 299999 ms counts as 299 seconds and is
            // still too early.
            Long diffSeconds = diff / 1000;

            if(diffSeconds >= 300){





                if(mInterstitialAd.isLoaded()){
                    saveInterestitalTime();
                    mInterstitialAd.show();
                }else{
                    loadRequests();
                }
            }
        }

    }


    /**
     * Saves the current epoch milliseconds under "time" in "lastadshow", the value read by
     * tryToShowADSDelay; apply queues the write and commit then writes it synchronously.
     */
    private void saveInterestitalTime(){
        Date date = new Date();
        SharedPreferences mPrefs = getSharedPreferences("lastadshow", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putLong("time", date.getTime());
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Synchronises the default channels for two app names: the saved path (empty string if none)
     * and "World". When offline, one runnable re-posts itself every 3000 ms on syncHandler until
     * the network is available, then runs the same synchronisation once.
     */
    private void startSyncrhonisation(){

        SharedPreferences pref = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String selectedPath = pref.getString("path", "");

        final ArrayList<String> appNames = new ArrayList<>();
        appNames.add(selectedPath);
        appNames.add("World");


        if (InternetUtils.isNetworkAvailable(this) == true) {
            Synchronisation.sharedInsance().synchronizeDefaultChannels(this, appNames);
        } else {

            syncHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(InternetUtils.isNetworkAvailable(HomeActivity.this) == true){
                        Synchronisation.sharedInsance().synchronizeDefaultChannels(HomeActivity.this, appNames);
                    } else {
                        syncHandler.postDelayed(this, 3000);
                    }
                }
            }, 3000);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending offline retry so it cannot start synchronisation with this destroyed
        // activity as context.
        syncHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playmanagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(synchronisationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickReceiver);
    }

    /**
     * Fixed six-page adapter. Positions 0 and 2 both create HomeFragment, with false and true
     * respectively, and both report search state back through onSearch.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        private int NUM_ITEMS = 6;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // Creating any page also reveals the bottom bar if the player has already started.
            if(PlayerManager.sharedInstance().getStarted()){
                View bottomlayout = findViewById(R.id.bottomlayout);
                bottomlayout.setVisibility(View.VISIBLE);
            }




            switch (position) {
                case 0:
                    HomeFragment homeFragment = HomeFragment.newInstance(false);
                    homeFragment.setHomeFragmentInterface(HomeActivity.this);
                    return homeFragment;

                case 1:
                    return CategoryFragment.newInstance();

                case 2:
                    HomeFragment fomeFragment = HomeFragment.newInstance(true);
                    fomeFragment.setHomeFragmentInterface(HomeActivity.this);
                    return fomeFragment;

                case 3:
                    return PodcastFragment.newInstance();

                case 4:
                    return FavoriteFragment.newInstance();

                case 5:
                    return SettingsFragment.newInstance();

                // Never reached while getCount returns 6.
                default:
                    return null;
            }



        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {

            // Every title is padded with three spaces on each side. Tab 0 is the selected
            // country's name, so it changes after the pager is rebuilt in onActivityResult.
            switch (position) {
                case 0:
                    Language selectedCountry =  selectedCountry();
                    return "   "+selectedCountry.name+"   ";
                case 1:
                    return "   "+getResources().getString(R.string.categories)+"   ";
                case 2:
                    return "   "+getResources().getString(R.string.top)+"   ";
                case 3:
                    return "   "+getResources().getString(R.string.podcast)+"   ";
                case 4:
                    return "   "+getResources().getString(R.string.favorites)+"   ";

                case 5:
                    return "   "+getResources().getString(R.string.settings)+"   ";

                default:
                    return "";
            }

        }



    }

    /**
     * Each time the activity becomes visible, it refreshes the player bar, reloads the channel
     * strip from the database, re-checks sync progress, and only then consumes isNeedtogoHome.
     */
    @Override
    public void onStart() {
        super.onStart();


        updateBottomView();
        configureHorizontalView();

        updateProgressBar();

        // trebe sa il duc pe index 0
        if(isNeedtogoHome){
            isNeedtogoHome = false;
            ViewPager viewpager = (ViewPager) findViewById(R.id.vpager);
            viewpager.setCurrentItem(0);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Visibility follows Synchronisation's own check each time, so the same method serves onStart
     * and the finish broadcast.
     */
    private void updateProgressBar(){

        if(Synchronisation.sharedInsance().isNeedSynchronisation(this)){
            View progressView = findViewById(R.id.progressBar);
            progressView.setVisibility(View.VISIBLE);
        }else {
            View progressView = findViewById(R.id.progressBar);
            progressView.setVisibility(View.GONE);
        }

    }

    private void configureHorizontalView(){


        // The strip and its channels list are rebuilt on every onStart, so back and next always
        // use the channels currently stored in the database.
        RecyclerView listView = (RecyclerView) findViewById(R.id.recycleviewbottom);

        listView.setNestedScrollingEnabled(false);



        // Returning true consumes every touch, so the user cannot scroll the strip; it only moves
        // through delayScroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });


        // The layout manager scales items up to 1.5 times.
        ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(this,20);
        layoutManager.setMaxScale(1.5f);
        listView.setLayoutManager(layoutManager);


        DaoSession session = DB.sharedInsance().getDaoSession();

        channels = (ArrayList<Channel>) session.getChannelDao().queryBuilder().list();


        ChannelsHorizontalAdapter adapter = new ChannelsHorizontalAdapter(this,channels);
        adapter.setSmall(true);
        listView.setAdapter(adapter);


        adapter.setRecycleViewClickListener(new RecycleViewClickListener() {
            @Override
            public void onClick(Integer index, Object object) {

            }
        });

        adapter.notifyDataSetChanged();

        // Taps land on this overlay instead of the strip and open the full player screen.
        View clickabelLayer  = findViewById(R.id.bottomclickablelayout);
        clickabelLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playerIntent = new Intent(HomeActivity.this,PlayerActivity.class);
                startActivity(playerIntent);
            }
        });


        // the bottom list only follows the playing channel, it takes no touches itself
        listView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                                            @Override
                                            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                                                return true;
                                            }
                                        }
        );




    }

    /**
     * Looks the playing channel up by id so that indexOf finds the matching instance inside
     * channels, then scrolls the strip to that position.
     */
    private void delayScroll(){
        Channel chtarget = PlayerManager.sharedInstance().getChannel();
        RecyclerView listView = (RecyclerView) findViewById(R.id.recycleviewbottom);

        Channel channel = channelFromId(chtarget.getId());

        listView.getLayoutManager().scrollToPosition(channels.indexOf(channel));
    }

    /**
     * When the player has started, the bar is shown and the strip scroll is posted 100 ms later so
     * it runs after the bar is laid out; the buttons are then set to the current status. Otherwise
     * the bar is hidden.
     */
    private void updateBottomView(){

        Boolean started = PlayerManager.sharedInstance().getStarted();

        if(started){

            View bottomlayout = findViewById(R.id.bottomlayout);
            bottomlayout.setVisibility(View.VISIBLE);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            delayScroll();
                        }
                    });
                }
            }, 100);


            configureButtons();

        }else {
            View bottomlayout = findViewById(R.id.bottomlayout);
            bottomlayout.setVisibility(View.GONE);
        }
    }

    /**
     * INSTOP shows the play image, INPLAY shows the stop image, and INPROGRESS hides the image and
     * runs the spinner. Listeners are reassigned on every call, which leaves the same single
     * listener on each button.
     */
    private void configureButtons() {



        ImageView playimageview = (ImageView) findViewById(R.id.playimageview);
        PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();


        switch (status){

            case INSTOP:
                playimageview.setBackgroundResource(R.drawable.play);
                playimageview.setVisibility(View.VISIBLE);
                spinnerAnimation(false);
                break;

            case INPLAY:
                playimageview.setBackgroundResource(R.drawable.stop);
                playimageview.setVisibility(View.VISIBLE);
                spinnerAnimation(false);
                break;

            case INPROGRESS:
                playimageview.setBackgroundResource(R.drawable.play);
                playimageview.setVisibility(View.INVISIBLE);
                spinnerAnimation(true);
                break;

        }

        View play  = findViewById(R.id.play);
        play.setOnClickListener(this);

        View back  = findViewById(R.id.back);
        back.setOnClickListener(this);

        View next  = findViewById(R.id.next);
        next.setOnClickListener(this);

    }

    /**
     * True sets the frame-animation drawable as the background and starts it; false clears the
     * background so no animation is left running.
     */
    public void spinnerAnimation(Boolean isInProgres){
        ImageView imageView = (ImageView) findViewById(R.id.spinner);
        if(isInProgres){
            imageView.setBackgroundResource(R.drawable.spineranimation);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
            imageView.setVisibility(View.VISIBLE);

        }else{
            imageView.setBackground(null);
            imageView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Play toggles the player. Back and next step one position in channels and stay put at the
     * ends. Example: with 3 channels and the current one at index 2, next restarts index 2; at
     * index 0, back restarts index 0. Each action stops recording and tries an ad. If the current
     * channel is not in the list, back does nothing, and next returns before updateBottomView.
     */
    @Override
    public void onClick(View v) {

        Channel currentChannel  = PlayerManager.sharedInstance().getChannel();


        if(v.getId() == R.id.play){
            PlayerManager.sharedInstance().pauseplay(this);
            RecordManager.getInstance().stopRecord(this);

            tryToShowADS();

        }


        if(v.getId() == R.id.back && channels.size() != 0){

            Integer index = channels.indexOf(currentChannel);

            if(index != -1){
                if(index != 0){
                    index = index - 1;
                }

                Channel target = channels.get(index);
                PlayerManager.sharedInstance().start(target,this);
                RecordManager.getInstance().stopRecord(this);

                tryToShowADS();
            }

        }


        if(v.getId() == R.id.next && channels.size() != 0){

            Integer index = channels.indexOf(currentChannel);
            if(index == -1){
                return;
            }

            if(index != channels.size()-1){
                index = index + 1;
            }

            Channel target = channels.get(index);

            PlayerManager.sharedInstance().start(target,this);
            RecordManager.getInstance().stopRecord(this);
            tryToShowADS();

        }

        updateBottomView();

    }

    /**
     * Linear search comparing ids with equals; returns null when no loaded channel has that id.
     */
    private Channel channelFromId(Long id){
        for (Channel channel:channels){
            if(channel.getId().equals(id)){
                return channel;
            }
        }
        return null;
    }


    /**
     * Runs for any result code from the picker. It hides the bar, replaces the adapter so tab 0's
     * title and home pages reflect the new path, and defers the move to tab 0 to onStart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if(requestCode == LANGUAGE_SELECT){

            findViewById(R.id.bottomlayout).setVisibility(View.GONE);

            ViewPager viewpager = (ViewPager) findViewById(R.id.vpager);


            if(viewpager.getCurrentItem() != 0){
                // trebe sa il duc pe home dupa onStart
                isNeedtogoHome = true;
            }

            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            viewpager.setAdapter(myPagerAdapter);



            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.pagerheader);
            slidingTabLayout.setViewPager(viewpager);


            myPagerAdapter.notifyDataSetChanged();




        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only acts once the player has started; the bar is hidden while a home page is searching and
     * shown again afterwards.
     */
    @Override
    public void onSearch(Boolean isSearch) {

        if(PlayerManager.sharedInstance().getStarted()){

            if(isSearch){
                findViewById(R.id.bottomlayout).setVisibility(View.GONE);

            }else{
                findViewById(R.id.bottomlayout).setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Matches the saved path against each language's path; if none is saved, equals(null) is false
     * for every language, so the first language in the list is returned.
     */
    private Language selectedCountry(){

        ArrayList<Language> languages  = LanguageHelper.languages(this);

        SharedPreferences pref = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String selectedPath = pref.getString("path", null);

        for (Language elem:languages){

            if(elem.path.equals(selectedPath)){
                return elem;
            }
        }


        return languages.get(0);
    }


    /**
     * Writes the given path as the selected language, the same key that startSyncrhonisation and
     * selectedCountry read.
     */
    private void configureCountry(String path){


            SharedPreferences pref = getSharedPreferences("selectedLanguage", MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("path", path);
            editor.apply();


    }



}
