package com.telvomex.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.manager.RecordManager;
import com.telvomex.core.manager.SleepManager;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.services.NotificationService;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;
import com.valnoro.radio.fm.activities.SplashActivity;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app as the host would: the stand-in servers are up, the process-wide singletons start
 * fresh for each test, and the app starts from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ActivityController<HomeActivity> homeController;
    protected SplashActivity splash;
    private ServiceController<NotificationService> notificationService;

    @BeforeClass
    public static void startServers() throws Exception {
        // Once per class; every test below reaches the servers at their fixed addresses.
        StandInServer.start();
    }

    /** Stops what the last test left playing, so that nothing of it reaches the next one. */
    @After
    public void stopPlayer() throws Exception {
        // Null owner reads the static field; a test that never played leaves it null.
        PlayerManager player = (PlayerManager) get(PlayerManager.class, null, "playerManager");
        if (player != null) {
            // Detached first so no callback reaches the finished activity while the player stops.
            player.setPlayerManagerInterface(null);
            Timer timer = (Timer) get(PlayerManager.class, player, "timer");
            if (timer != null) {
                timer.cancel();
            }
            Object exo = get(PlayerManager.class, player, "simpleExoPlayer");
            if (exo != null) {
                // Called by reflection so the test needs no compile-time dependency on the
                // player's class.
                exo.getClass().getMethod("stop").invoke(exo);
            }
        }
    }

    /** Ends the test's notification service, so that its receiver hears nothing of the next test. */
    @After
    public void endNotificationService() {
        if (notificationService != null) {
            notificationService.destroy();
        }
    }

    @Before
    public void freshProcess() throws Exception {
        // Each singleton below is cleared by reflection so the next sharedInstance() builds it
        // again for this test's application.
        app = RuntimeEnvironment.getApplication();
        // Finished before its field is cleared, while the old instance can still be reached.
        SleepManager.sharedInstance().finish(app);
        set(PlayerManager.class, null, "playerManager", null);
        set(SleepManager.class, null, "sleepManager", null);
        set(DB.class, null, "sharedInstance", null);
        set(Synchronisation.class, null, "sharedInstange", null);
        set(RecordManager.class, RecordManager.getInstance(), "recordState", false);
        set(LocalBroadcastManager.class, null, "mInstance", null);
        set(AppRate.class, null, "singleton", null);
        // The app checks these before syncing and writing; without them it takes its no-permission
        // paths.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The player screen binds the media notification service; the host hands it the binder.
        notificationService = Robolectric.buildService(NotificationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), notificationService.get().onBind(new Intent()));
    }

    /** Launches SplashActivity, follows its intent into HomeActivity and waits for the sync. */
    protected HomeActivity startHome() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pops the intent SplashActivity started, so HomeActivity gets the same extras as on a
        // device.
        Intent intent = shadowOf(app).getNextStartedActivity();
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final HomeActivity activity = homeController.get();
        waitFor("the channel sync", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // the country's externaljsons may still be downloading when the sync reports it has finished
        waitFor("the external jsons", () -> DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(11L)).count() == 3);
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 60 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 60 s; each round also runs 20 ms of the looper clock and sleeps
        // 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Throws, so callers never continue after a timeout.
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        // Advances the looper clock as well as running due tasks, so delayed posts and timeouts
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The page of the home pager at a position (the pager keeps all six alive). */
    protected static View page(HomeActivity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpager);
        android.support.v4.app.Fragment fragment =
                (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    /** The texts of the views with this id in the rows a list shows now. */
    protected static List<String> texts(RecyclerView list, int id) {
        list.requestLayout();
        // 20000 px tall so every row of the lists used here is laid out and becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Lays out synchronously; without it new rows appear only on a later frame.
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View text = row.findViewById(id);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** The row of a list whose view with this id shows the text. */
    protected static View row(RecyclerView list, int id, String text) {
        texts(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row shows " + text);
        // Never reached, as fail() throws; it only satisfies the compiler.
        return null;
    }

    /** Counts the local broadcasts of an action from now on. */
    protected int[] listen(String action) {
        // An array so the anonymous receiver can count into it; callers read index 0.
        int[] count = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    protected static Object get(Class<?> type, Object owner, String name) throws Exception {
        // Declared fields only, so the field must be declared on the given class itself, not a
        // superclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Pass null as owner for a static field.
     */
    protected static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Opens the player screen as a tap on a channel does, and waits until the channel plays. */
    protected PlayerActivity play(long id) {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("id", id)).setup().get();
        waitFor("the stream to play",
                () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY);
        return player;
    }

    /** The texts of every TextView under a view, in layout order. */
    protected static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected Intent nextActivity(Class<?> type) {
        // Also removes the intent from the queue, so each call checks the next start in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            // The message shows null when no activity was started.
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }
}
