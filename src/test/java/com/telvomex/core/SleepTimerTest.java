/*
 * Robolectric tests of the sleep timer. The first opens the Sleep time row on the Settings tab and
 * picks 30 minutes in SleepRadioFragment's list. It waits for the Settings page counter to read 29
 * min, then cancels by tapping the topsleep bar. The second starts SleepManager at zero with a
 * channel playing and waits for PlayerManager to report the pause.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.fragments.SleepRadioFragment;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.manager.SleepManager;

import org.junit.Test;

/** The sleep timer. */
public class SleepTimerTest extends AppTest {

    @Test
    public void aPickedTimeCountsDownOnTheBarAndATapOnTheBarCancelsIt() {
        HomeActivity home = startHome();
        View settings = page(home, 5);
        row((RecyclerView) settings.findViewById(R.id.recycleview), R.id.name, "Sleep time").performClick();
        idle();
        SleepRadioFragment picker = (SleepRadioFragment) home.getFragmentManager().findFragmentById(R.id.sleepfragment);
        ListView times = (ListView) picker.getView().findViewById(R.id.listsleep);
        // A ListView makes row views only on layout, so it is measured and laid out at 1080 by
        // 20000 px, tall enough for all 12 rows to exist as children.
        times.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        times.layout(0, 0, 1080, 20000);
        assertEquals(12, times.getChildCount());
        // Index 2 is the third row, whose min10 text reads 30.
        TextView thirty = (TextView) times.getChildAt(2).findViewById(R.id.min10);
        assertEquals("30", thirty.getText().toString());
        thirty.performClick();

        TextView counter = (TextView) settings.findViewById(R.id.counter);
        // Thirty minutes show as 29 min once the first minute has counted down.
        waitFor("the first minute", () -> counter.getText().toString().equals("29 min"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.topsleep).getVisibility());

        settings.findViewById(R.id.topsleep).performClick();
        idle();
        // Tapping the bar both stops the manager and hides the bar.
        assertFalse(SleepManager.sharedInstance().getStarted());
        assertEquals(View.GONE, settings.findViewById(R.id.topsleep).getVisibility());
    }

    @Test
    public void atZeroThePlaybackPauses() {
        startHome();
        play(101L);
        // A zero-minute timer expires at once, so the playback must pause and the manager stop
        // counting as started.
        SleepManager.sharedInstance().start(0, app);
        waitFor("the pause", () -> PlayerManager.sharedInstance().playerStatus() == PlayerManager.PlayerStatus.INSTOP);
        assertFalse(SleepManager.sharedInstance().getStarted());
    }
}
