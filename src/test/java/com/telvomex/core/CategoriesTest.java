/*
 * Drives the Categories tab of Home and the channel list it opens, building each activity with
 * Robolectric from the intent the previous screen started. The first test expands a group and
 * opens a sub-category. It checks that the sub-category's channels are listed and also stored
 * under its id, filters them with the toolbar search and taps one through to the player. The
 * second test builds the list alone for a sub-category whose download fails and expects the
 * spinner to hide over an empty list.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SearchView;

import com.telvomex.core.activities.ChanelListActivity;
import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

/** The Categories tab and a sub-category's channel list. */
public class CategoriesTest extends AppTest {

    @Test
    public void aGroupExpandsAndAChildListsItsDownloadedChannelsSearchableAndPlayable() {
        HomeActivity home = startHome();
        RecyclerView tree = (RecyclerView) page(home, 1).findViewById(R.id.recycleView);
        // The tree is read only once its adapter is set and both top-level groups are bound, since
        // they arrive after Home has started.
        waitFor("the category tree", () -> tree.getAdapter() != null && texts(tree, R.id.title).size() == 2);
        assertEquals(Arrays.asList("Music", "News & Talk"), texts(tree, R.id.title));

        row(tree, R.id.title, "Music").performClick();
        // Tapping a group inserts its three children right after it, so the other groups keep
        // their order around them.
        assertEquals(Arrays.asList("Music", "Pop", "Jazz", "Classical", "News & Talk"), texts(tree, R.id.title));
        row(tree, R.id.title, "Jazz").findViewById(R.id.layout1).performClick();

        Intent intent = nextActivity(ChanelListActivity.class);
        // The default 0 means a missing extra fails this check instead of opening some other list.
        assertEquals(1012L, intent.getLongExtra("currentSubcatId", 0));
        ChanelListActivity list = Robolectric.buildActivity(ChanelListActivity.class, intent).setup().get();
        RecyclerView channels = (RecyclerView) list.findViewById(R.id.recycleview);
        waitFor("the sub-category's channels", () -> texts(channels, R.id.name).size() == 2);
        assertEquals(Arrays.asList("Blue Note Lounge", "Smooth Sax Nights"), texts(channels, R.id.name));
        // Two rows stored with Cat_id 1012 show that the downloaded channels are kept under the
        // sub-category id, not only shown.
        assertEquals(2, DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(1012L)).count());
        assertEquals("Jazz", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle());

        idle();
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.searchBar).getActionView();
        // The lower-case "sax" matches "Smooth Sax Nights", so the filter ignores letter case.
        search.setQuery("sax", false);
        assertEquals(Collections.singletonList("Smooth Sax Nights"), texts(channels, R.id.name));
        row(channels, R.id.name, "Smooth Sax Nights").performClick();
        assertEquals(5122L, nextActivity(PlayerActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void aSubCategoryWhoseDownloadFailsStopsWaitingAndListsNothing() {
        DB.sharedInsance().initialize(app);
        ChanelListActivity list = Robolectric.buildActivity(ChanelListActivity.class,
                new Intent(app, ChanelListActivity.class).putExtra("currentSubcatId", 1099L)).setup().get();
        // The progress bar going GONE marks the failed download as handled, so the list is read
        // only after that.
        waitFor("the failed download", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(Collections.emptyList(), texts((RecyclerView) list.findViewById(R.id.recycleview), R.id.name));
    }
}
