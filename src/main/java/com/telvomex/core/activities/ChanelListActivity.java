/*
 * Lists channels stored under the category id from the "currentSubcatId" extra, sorted by
 * priority, and opens the player for a tapped channel. With no stored channels it shows a progress
 * bar and, once a network is available, starts a podcast media download or a channel sync. The
 * "isPodcast" extra picks which download runs and which table titles the toolbar. The activity
 * itself is the sync callback, and complete() fills the list. onResume reloads the list from the
 * database, and the menu search filters the stored channels by name.
 */
package com.telvomex.core.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.telvomex.core.R;
import com.telvomex.core.adapters.ChannelsAdapter;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.CategoryDao;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.models.PodcastCategoryDao;
import com.telvomex.core.sharing.InternetUtils;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity clasa pentru afisarea listei de canale
 */
public class ChanelListActivity extends ParentActivity implements Synchronisation.SynchronizationChannelInterface {

    private ChannelsAdapter channelsAdapter;
    /**
     * Category id used as the Cat_id filter in every channel query; 0 when the intent has no
     * extra.
     */
    private Long currentSubcatId;
    /**
     * False unless the caller sets it; decides the download path, how complete() obtains its list
     * and whether PodcastCategory or Category supplies the title.
     */
    private Boolean isPodcast;
    // Runs the offline retry; its posts are removed when the screen is destroyed.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.subcategory_view_channel);
        currentSubcatId = getIntent().getLongExtra("currentSubcatId",0);
        isPodcast = getIntent().getBooleanExtra("isPodcast",false);
        List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                        .where(ChannelDao.Properties.Cat_id.eq(currentSubcatId))
                        .orderAsc(ChannelDao.Properties.Priority)
                        .list();
        // Nothing stored for this id means the channels must be downloaded before the list can be
        // shown.
        if(channels.size()==0){
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked on every pass; without a network the same runnable is reposted 3000
                    // ms later, and the first pass runs at once.
                    if(InternetUtils.isNetworkAvailable(ChanelListActivity.this)){
                        if(isPodcast) {
                            // This activity implements SynchronizationChannelInterface and is
                            // handed to both calls; complete() treats the two cases differently by
                            // isPodcast.
                            Synchronisation.sharedInsance().podcastMedias(currentSubcatId, ChanelListActivity.this);
                        }else
                        Synchronisation.sharedInsance().channelSynchronization(currentSubcatId, ChanelListActivity.this,ChanelListActivity.this);
                    } else {
                        handler.postDelayed(this, 3000L);
                    }
                }
            }, 0L);
        } else {
            initRecyclerView(channels);
        }

        if(isPodcast) {
            List<PodcastCategory> podcastCategories = DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder()
                    .where(PodcastCategoryDao.Properties.Id.eq(currentSubcatId))
                    .list();
            if(podcastCategories.size() > 0 ) {
                updateToolbar(podcastCategories.get(0).getName());
            }
        } else {
            List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao().queryBuilder()
                    .where(CategoryDao.Properties.Id.eq(currentSubcatId))
                    .list();

            if(categories.size() > 0){
                // Regular categories are titled by their identifier field, not a name.
                updateToolbar(categories.get(0).getIdentifier());
            }

        }
    }

    private void updateToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    /**
     * Called from onCreate, complete and onResume; each call installs a fresh LinearLayoutManager
     * and sets the shared adapter again.
     */
    private void initRecyclerView(List<Channel> channels) {

        // Obtaining a reference to the recyclerView.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        // Lays the items out in a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        initAdapter(channels);

        // The adapter is set only after initAdapter, so channelsAdapter is non-null here.
        recyclerView.setAdapter(channelsAdapter);
    }

    private void initAdapter(List<Channel> channels) {
        if (channelsAdapter == null) {
            channelsAdapter = new ChannelsAdapter(this);
        }

        channelsAdapter.setChannels(channels);
        channelsAdapter.setRecycleViewClickListenerImageView(new ChannelsAdapter.RecycleViewClickListenerImageView() {
            @Override
            public void onClick(Integer position, Object obj, ImageView imageView) {
                Channel channel = (Channel) obj;
                Intent playAudio = new Intent(ChanelListActivity.this, PlayerActivity.class);
                playAudio.putExtra("id", channel.getId());

                // The shared-element transition needs Lollipop or later and a loaded image;
                // otherwise the player opens without animation.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageView.getDrawable() != null) {
                    playAudio.putExtra("EXTRA_ANIMAL_IMAGE_TRANSITION_NAME", ViewCompat.getTransitionName(imageView));
                    // Create the transition animation from the clicked image
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(ChanelListActivity.this,
                                    imageView,   // Starting view
                                    ViewCompat.getTransitionName(imageView)
                            );
                    startActivity(playAudio, options.toBundle());
                } else {
                    startActivity(playAudio);
                }
                // Every tap sets RESULT_OK with this category id, which the caller receives when
                // this screen finishes.
                Intent intentLan = new Intent();
                intentLan.putExtra("subcatId", currentSubcatId);
                setResult(RESULT_OK, intentLan);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView  searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        initSearchView(searchView);
        return true;
    }

    @Override
    public void complete(Object result) {
        List<Channel> channels;
        // Podcast results are taken from the callback and stored; for regular channels the result
        // is ignored and the list is re-read from the database by category id.
        if (isPodcast){
            channels = (ArrayList<Channel>) result;
            // insertOrReplace overwrites rows with the same key, so a repeated download does not
            // duplicate channels.
            DB.sharedInsance().getDaoSession().getChannelDao().insertOrReplaceInTx(channels);
        } else {
            channels= DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                    .where(ChannelDao.Properties.Cat_id.eq(currentSubcatId))
                    .orderAsc(ChannelDao.Properties.Priority)
                    .list();
        }

        initRecyclerView(channels);
        // The progress bar is hidden only here, after a download completes.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the list is rebuilt from the database even when it is
        // empty; this also creates channelsAdapter before any search can run.
        List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(currentSubcatId))
                .orderAsc(ChannelDao.Properties.Priority)
                .list();
        initRecyclerView(channels);
    }

    @Override
    protected void onDestroy() {
        // Clears any pending retry so it cannot start a sync after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //Methoda care initalizeaza obiectul SearchView
    private void initSearchView(final SearchView searchView) {
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.search) + "</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchView.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on each keystroke; submit does nothing beyond the default.
                updateChannelsFromQuery(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    //Methoda care actualizeaza lista de canale care implementeaza functia de SearchView - functionalitatea de cautare in functie de caracterele introduse
    private void updateChannelsFromQuery(final String query) {

        // The full stored list is re-read on every keystroke, so an empty query restores all
        // channels in priority order.
        List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.Cat_id.eq(currentSubcatId))
                .orderAsc(ChannelDao.Properties.Priority)
                .list();
        List<Channel> filteredADModelList = new ArrayList<>();

        // A null or empty query skips filtering; otherwise names are compared lowercased, so "fm"
        // keeps "Radio FM" but drops a channel with a null name.
        if(query != null && query.length() != 0) {
            for (Channel channel : channels) {
                if(channel.getName() != null && channel.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredADModelList.add(channel);
                }
            }
            channels = filteredADModelList;
        }

        // There is no null check here; it relies on onResume having built the adapter.
        channelsAdapter.setChannels(channels);
        channelsAdapter.notifyDataSetChanged();
    }
}
