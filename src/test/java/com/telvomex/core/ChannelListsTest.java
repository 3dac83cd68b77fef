/*
 * Checks the Home list on page 0 and the Top list on page 2: their full contents in order, a name
 * search on page 0 that ignores case, and a tap that starts the player with the channel's id and
 * fires one click event. The second test shows that clearing the search brings back all five
 * channels.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The Home (country) and Top (World) tabs. */
public class ChannelListsTest extends AppTest {

    @Test
    public void homeAndTopListTheirChannelsSearchByNameAndATapOpensThePlayer() {
        HomeActivity home = startHome();
        RecyclerView homeList = (RecyclerView) page(home, 0).findViewById(R.id.recycleview);
        assertEquals(Arrays.asList("Riyadh FM", "Jeddah News", "Dammam Waves", "Mecca Quran Radio",
                "Abha Mountain Radio"), texts(homeList, R.id.name));
        RecyclerView topList = (RecyclerView) page(home, 2).findViewById(R.id.recycleview);
        assertEquals(Arrays.asList("Tokyo Night Drive", "Paris Cafe Radio", "Lagos Afro Hits", "Lima Andes FM",
                "Oslo Fjord Radio", "Sydney Surf Sound"), texts(topList, R.id.name));

        ((SearchView) page(home, 0).findViewById(R.id.searchview)).setQuery("JEDDAH", false);
        assertEquals(Collections.singletonList("Jeddah News"), texts(homeList, R.id.name));
        // clicks[0] is read as the number of "clickEvent" deliveries seen after this call.
        int[] clicks = listen("clickEvent");
        row(homeList, R.id.name, "Jeddah News").performClick();

        Intent player = nextActivity(PlayerActivity.class);
        assertEquals(102L, player.getLongExtra("id", 0));
        // The count is checked only after idle(), so the event does not have to arrive during
        // performClick.
        idle();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void anEmptySearchFieldShowsTheWholeList() {
        HomeActivity home = startHome();
        RecyclerView homeList = (RecyclerView) page(home, 0).findViewById(R.id.recycleview);
        SearchView search = (SearchView) page(home, 0).findViewById(R.id.searchview);
        search.setQuery("no such radio", false);
        assertEquals(Collections.emptyList(), texts(homeList, R.id.name));
        search.setQuery("", false);
        // Five is the whole Home list, so an empty query removes the filter instead of matching
        // nothing.
        assertEquals(5, texts(homeList, R.id.name).size());
    }
}
