/*
 * Marks channels as favourites directly in the channel DAO, then checks what the Favorites tab on
 * page 4 lists and what the player carousel holds when it opens from there. The carousel helper
 * reads the adapter's item ids, so these checks depend on those ids being channel ids. The second
 * test shows that the opened channel comes first even when it is not a favourite, followed by the
 * favourites.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Favorites tab. */
public class FavoritesTest extends AppTest {

    @Test
    public void listsTheFavouritesAndOpensThePlayerWithThemAsItsCarousel() {
        HomeActivity home = startHome();
        ChannelDao channels = DB.sharedInsance().getDaoSession().getChannelDao();
        // 101 is Riyadh FM and 100000903 is Lagos Afro Hits, as the list check below shows. Each
        // row is loaded, flagged with 1 and written back.
        for (long id : new long[] {101L, 903L + 100000000L}) {
            Channel channel = channels.load(id);
            channel.setIsFavorite(1);
            channels.update(channel);
        }
        // Pausing and resuming Home is what makes the Favorites page show the flags just written
        // to the DAO.
        homeController.pause().resume();

        RecyclerView favourites = (RecyclerView) page(home, 4).findViewById(R.id.recycleview);
        assertEquals(Arrays.asList("Riyadh FM", "Lagos Afro Hits"), texts(favourites, R.id.name));
        row(favourites, R.id.name, "Lagos Afro Hits").performClick();

        Intent intent = nextActivity(PlayerActivity.class);
        // The tap marks the intent with isFavorite, which leads the player to build its carousel
        // from the favourites.
        assertTrue(intent.getBooleanExtra("isFavorite", false));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        RecyclerView carousel = (RecyclerView) player.findViewById(R.id.recycleview);
        // Two items means the two favourites, with the tapped one at position 0.
        assertEquals(2, carousel.getAdapter().getItemCount());
        assertEquals("Lagos Afro Hits", ((com.telvomex.core.adapters.ChannelsHorizontalAdapter.ViewHolder)
                carousel.findViewHolderForAdapterPosition(0)).channel.getName());
    }

    @Test
    public void aChannelThatIsNoFavouriteLeadsTheFavouritesCarousel() {
        startHome();
        // with no favourites at all, then with one favourite that is another channel
        assertEquals(Arrays.asList(101L), carousel(101L));
        ChannelDao channels = DB.sharedInsance().getDaoSession().getChannelDao();
        Channel favourite = channels.load(102L);
        favourite.setIsFavorite(1);
        channels.update(favourite);
        // 103 is not a favourite but still leads, and the single favourite 102 follows it.
        assertEquals(Arrays.asList(103L, 102L), carousel(103L));
    }

    /** The channel ids of the player's carousel when it opens from the Favorites tab. */
    private List<Long> carousel(long id) {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("id", id).putExtra("isFavorite", true)).setup().get();
        RecyclerView.Adapter<?> carousel = ((RecyclerView) player.findViewById(R.id.recycleview)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int position = 0; position < carousel.getItemCount(); position++) {
            // getItemId is used, so the adapter must report channel ids as item ids for these
            // lists to match.
            ids.add(carousel.getItemId(position));
        }
        return ids;
    }
}
