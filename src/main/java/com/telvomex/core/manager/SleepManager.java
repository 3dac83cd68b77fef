/*
 * Counts down a sleep period in one-minute ticks on a background timer. When the period runs out,
 * it pauses the player if it is playing and then resets. start and finish are synchronized, and
 * each tick takes the same lock. Receivers of "sleepevent" read the getters to show progress.
 */
package com.telvomex.core.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class SleepManager {

    private static SleepManager sleepManager = null;

    private Timer sleepTimer;
    private Boolean isStarted = false;
    private Integer fullTime = 0;
    private Integer elapsedTime = 0;

    public Boolean getStarted() {
        return isStarted;
    }

    public Integer getFullTime() {
        return fullTime;
    }

    public Integer getElapsedTime() {
        return elapsedTime;
    }

    public static SleepManager sharedInstance() {
        if (sleepManager == null)
            sleepManager = new SleepManager();
        return sleepManager;
    }

    /**
     * destroyData first cancels any running timer and zeroes the count. The task fires immediately
     * and then every 60 s, broadcasting "sleepevent" each tick. A tick of a timer that was
     * cancelled or replaced meanwhile does nothing.
     */
    public synchronized void start(final Integer fullTime, final Context context) {
        destroyData();
        isStarted = true;
        this.fullTime = fullTime;
        final Timer timer = new Timer();
        sleepTimer = timer;
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SleepManager.this) {
                    if (sleepTimer != timer) {
                        return;
                    }
                    sleepCounter(SleepManager.this.fullTime, context);
                }
                Intent in = new Intent("sleepevent");
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            }
        }, 0, 60000);
    }

    /**
     * Example with fullTime 2: the ticks at 0 and 1 minutes raise elapsedTime to 1 and then 2. The
     * tick at 2 minutes finds 0 remaining and finishes, so playback pauses fullTime minutes after
     * start. A fullTime of 0 or less finishes on the first tick.
     */
    private void sleepCounter(Integer fullTime, Context context) {
        int timeRemaining = fullTime - elapsedTime;
        if (timeRemaining <= 0) {
            onTimerFinished(context);
        } else {
            elapsedTime += 1;
        }
    }

    private void destroyData() {
        fullTime = 0;
        elapsedTime = 0;
        isStarted = false;
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    /**
     * Runs with the lock held. finish is synchronized too, which Java's reentrant monitors allow.
     * Passing a null context to pauseplay skips the player's own broadcast.
     */
    private void onTimerFinished(Context context) {
        if (PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INPLAY)
            PlayerManager.sharedInstance().pauseplay(null);
        finish(context);
    }

    public synchronized void finish(Context context) {
        destroyData();
        Intent in = new Intent("sleepevent");
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }
}
