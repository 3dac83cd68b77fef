/*
 * Walks the podcast path from the genre grid on Home's page 3 to a genre's top podcasts in
 * CategoryListActivity, then to a podcast's episodes in ChanelListActivity and on into the player.
 * Each screen is built by Robolectric from the intent the previous one started. Each list is
 * awaited, because its rows arrive by download. The second test seeds one genre by hand and
 * removes the network. It then checks that a search made before the top podcasts arrive keeps the
 * progress bar up instead of filtering an empty list.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.telvomex.core.activities.CategoryListActivity;
import com.telvomex.core.activities.ChanelListActivity;
import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.models.PodcastCategoryDao;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Podcast genres, a genre's top podcasts and a podcast's episodes. */
public class PodcastsTest extends AppTest {

    @Test
    public void aGenreListsItsTopPodcastsAndAPodcastItsPlayableEpisodes() {
        HomeActivity home = startHome();
        RecyclerView genres = (RecyclerView) page(home, 3).findViewById(R.id.recycleview);
        // All sixteen genres must be bound before any row is read.
        waitFor("the genres", () -> texts(genres, R.id.textview).size() == 16);
        ImageView icon = (ImageView) row(genres, R.id.textview, "Games & Hobbies").findViewById(R.id.imageview);
        // The icon is a local drawable picked per genre, checked here for Games & Hobbies.
        assertEquals(R.drawable.games, resourceOf(icon.getDrawable()));
        row(genres, R.id.textview, "Arts").performClick();

        Intent genre = nextActivity(CategoryListActivity.class);
        // Arts carries genre id 1301, and its top podcasts are stored under that id below.
        assertEquals(1301L, genre.getLongExtra("id", 0));
        CategoryListActivity podcasts = Robolectric.buildActivity(CategoryListActivity.class, genre).setup().get();
        RecyclerView list = (RecyclerView) podcasts.findViewById(R.id.recycleview);
        waitFor("the top podcasts", () -> texts(list, R.id.name).size() == 25);
        // every podcast shows, the 25th too, between the ad rows at 2 and 20
        List<String> names = texts(list, R.id.name);
        assertEquals("Canvas Stories", names.get(0));
        assertEquals("Art History Bites", names.get(24));
        // 27 items are the 25 podcasts plus the two ad rows, so past the first ad, adapter
        // positions and podcast indexes differ.
        assertEquals(27, list.getAdapter().getItemCount());
        // The 25 podcasts are also stored with ParentId 1301.
        assertEquals(25, DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder()
                .where(PodcastCategoryDao.Properties.ParentId.eq(1301L)).count());

        // As in the channel list, the search item is read from the toolbar menu only after idle().
        idle();
        SearchView search = (SearchView) ((Toolbar) podcasts.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.searchBar).getActionView();
        search.setQuery("canvas", false);
        assertEquals(Collections.singletonList("Canvas Stories"), texts(list, R.id.name));
        row(list, R.id.name, "Canvas Stories").performClick();

        Intent podcast = nextActivity(ChanelListActivity.class);
        // isPodcast makes ChanelListActivity list the podcast's episodes instead of a
        // sub-category's channels.
        assertTrue(podcast.getBooleanExtra("isPodcast", false));
        ChanelListActivity episodes = Robolectric.buildActivity(ChanelListActivity.class, podcast).setup().get();
        RecyclerView episodeList = (RecyclerView) episodes.findViewById(R.id.recycleview);
        waitFor("the episodes", () -> texts(episodeList, R.id.name).size() == 3);
        assertEquals(Arrays.asList("Canvas Stories: Painting the Desert", "Canvas Stories: Blue Period",
                "Canvas Stories: Studio Light"), texts(episodeList, R.id.name));
        row(episodeList, R.id.name, "Canvas Stories: Blue Period").performClick();

        long episode = nextActivity(PlayerActivity.class).getLongExtra("id", 0);
        // The episode id from the intent plays like a channel id, after which the player manager
        // holds the episode under its own name.
        play(episode);
        assertEquals("Canvas Stories: Blue Period", PlayerManager.sharedInstance().getChannel().getName());
    }

    @Test
    public void aSearchBeforeTheTopPodcastsHaveComeWaitsForThem() {
        DB.sharedInsance().initialize(app);
        PodcastCategory arts = new PodcastCategory();
        arts.setId(1301L);
        arts.setName("Arts");
        arts.setType(1);
        DB.sharedInsance().getDaoSession().getPodcastCategoryDao().insert(arts);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the top podcasts cannot arrive, so the list stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryListActivity podcasts = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(app, CategoryListActivity.class).putExtra("id", 1301L)).setup().get();
        idle();

        ((SearchView) ((Toolbar) podcasts.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchBar)
                .getActionView()).setQuery("canvas", false);
        // The progress bar stays VISIBLE, so the search waits for the podcasts instead of
        // reporting no match.
        assertEquals(View.VISIBLE, podcasts.findViewById(R.id.progressBar).getVisibility());
    }
}
