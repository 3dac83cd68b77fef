/*
 * Follows the country picker from a first launch. Home started with isCountry opens
 * LanguageActivity, which preselects the country found by the IP lookup. Picking a country stores
 * its name under "path" in the selectedLanguage preferences and refills the channels of category
 * 20. Once Home receives RESULT_OK, the country's name titles Home's first tab.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.LanguageActivity;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** The country picker. */
public class LanguageTest extends AppTest {

    @Test
    public void aFirstLaunchPicksTheIpCountryAndAPickIsStoredResyncedAndTitlesTheFirstTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("isCountry", true)).setup().get();
        Intent pick = nextActivity(LanguageActivity.class);
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycleview);
        // Egypt's selected mark turning VISIBLE shows that the lookup has finished, while other
        // rows keep it INVISIBLE.
        waitFor("the IP lookup", () -> row(list, R.id.name, "Egypt").findViewById(R.id.selected)
                .getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(list, R.id.name, "United States").findViewById(R.id.selected).getVisibility());

        ((SearchView) picker.findViewById(R.id.searchview)).setQuery("deutsch", false);
        assertEquals(Collections.singletonList("Germany"), texts(list, R.id.name));
        ((SearchView) picker.findViewById(R.id.searchview)).setQuery("egy", false);
        row(list, R.id.name, "Egypt").performClick();

        assertEquals("Egypt", app.getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", ""));
        // The resync counts as done once five channels sit under Cat_id 20.
        waitFor("the resync", () -> DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(20L)).count() == 5);
        // Robolectric does not pass the picker's result back to Home on its own, so it is
        // delivered here.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        idle();
        assertEquals("Egypt", allTexts(home.findViewById(R.id.pagerheader)).get(0));
    }
}
