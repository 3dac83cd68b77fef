/*
 * Robolectric tests built on AppTest's launch and layout helpers. The first test inserts 25
 * favourite channels, pauses and resumes home, then checks which adapter positions hold an AdView
 * in their content container. The second test taps a channel three times while setting the
 * "lastadshow" time to just under, then exactly, 300 s ago, and watches whether the interstitial
 * starts loading.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sync.DB;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Banner rows in the lists and the interstitial rule. */
public class AdsTest extends AppTest {

    @Test
    public void channelListsCarryBannerRowsAtTheirPlaces() {
        HomeActivity home = startHome();
        List<Channel> favourites = new ArrayList<>();
        // Ids 8001–8025 and priorities 1–25, all favourites on player 1.
        for (int i = 1; i <= 25; i++) {
            Channel channel = new Channel();
            channel.setId(8000L + i);
            channel.setName("Favourite " + i);
            channel.setIsFavorite(1);
            channel.setPriority(i);
            channel.setPlayerNumber(1);
            favourites.add(channel);
        }
        // insertInTx writes all 25 rows in one transaction.
        DB.sharedInsance().getDaoSession().getChannelDao().insertInTx(favourites);
        homeController.pause().resume();

        RecyclerView short_ = (RecyclerView) page(home, 0).findViewById(R.id.recycleview);
        // Its result is unused; the call lays the list out so its view holders exist for banner().
        texts(short_, R.id.name);
        assertTrue(banner(short_, 1));
        RecyclerView long_ = (RecyclerView) page(home, 4).findViewById(R.id.recycleview);
        List<String> names = texts(long_, R.id.name);
        // 25 channels plus the two banner rows at positions 2 and 20.
        assertEquals(27, long_.getAdapter().getItemCount());
        for (int position = 0; position < 27; position++) {
            assertEquals("row " + position, position == 2 || position == 20, banner(long_, position));
        }
        // Index 24 of the name texts must hold the last favourite inserted.
        assertEquals("Favourite 25", names.get(24));
    }

    @Test
    public void anInterstitialIsTriedAtMostEveryThreeHundredSeconds() throws Exception {
        HomeActivity home = startHome();
        // The private field is read by reflection, as the activity does not expose it.
        InterstitialAd interstitial = (InterstitialAd) get(HomeActivity.class, home, "mInterstitialAd");
        SharedPreferences lastShow = app.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
        RecyclerView list = (RecyclerView) page(home, 0).findViewById(R.id.recycleview);

        // the first tap only notes the time
        row(list, R.id.name, "Riyadh FM").performClick();
        // The first tap only writes the time preference, which is -1 while absent.
        waitFor("the first check", () -> lastShow.getLong("time", -1) != -1);
        waitFor("the first load to fail", () -> !interstitial.isLoading());

        // 299 s ago is one second short of the limit. After 100 idles (2 s of looper time) no load
        // may have started.
        lastShow.edit().putLong("time", new Date().getTime() - 299000).apply();
        row(list, R.id.name, "Riyadh FM").performClick();
        for (int i = 0; i < 100; i++) {
            idle();
        }
        assertFalse(interstitial.isLoading());

        // Exactly 300 s ago meets the limit, so this tap starts a load.
        lastShow.edit().putLong("time", new Date().getTime() - 300000).apply();
        row(list, R.id.name, "Riyadh FM").performClick();
        waitFor("a new load, as none is loaded to show", interstitial::isLoading);
    }

    private static boolean banner(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so callers lay the
        // list out first.
        ViewGroup content = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content);
        return content != null && content.getChildAt(0) instanceof AdView;
    }
}
