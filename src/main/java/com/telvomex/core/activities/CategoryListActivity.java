/*
 * Shows the podcast subcategories whose parent id arrives in the "id" intent extra, read from the
 * local database in priority order. If nothing is stored for that parent yet, it shows a progress
 * bar and checks for a network through a Handler. Once a network is available it asks
 * Synchronisation for the children, stamps each with the parent id, stores them and builds the
 * adapter. A search action in the menu filters the stored children by name on each keystroke. The
 * toolbar title comes from the stored category whose own id equals the parent id.
 */
package com.telvomex.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.telvomex.core.R;
import com.telvomex.core.adapters.SubCategoriesAdapter;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.models.PodcastCategoryDao;
import com.telvomex.core.sharing.InternetUtils;
import com.telvomex.core.sharing.Language;
import com.telvomex.core.sharing.LanguageHelper;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity clasa pentru afisarea listei de categoria a podcastului
 */
public class CategoryListActivity extends  ParentActivity implements SearchView.OnQueryTextListener {

    SubCategoriesAdapter subCategoriesAdapter;
    /**
     * Parent id used by every query here; it is -1 when the intent has no "id" extra, and it is
     * also written into each downloaded category so that later ParentId queries find it.
     */
    private Long currentSubCategoryId =-1L;
    // Runs the offline retry; its posts are removed when the screen is destroyed.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.subcategory_view_channel);
        currentSubCategoryId = getIntent().getLongExtra("id", -1);
        SharedPreferences prefs = this.getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE);
        // The saved language path may be null; countryForPath then falls back to the first
        // language in the list.
        String selectedLanguage = prefs.getString("path", null);

        List<PodcastCategory> podcastCategories = DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder()
                .where(PodcastCategoryDao.Properties.ParentId.eq(currentSubCategoryId))
                .orderAsc(PodcastCategoryDao.Properties.Priroity)
                .list();
        // An empty result means nothing is stored for this parent yet, so the list must be
        // downloaded; otherwise it is shown straight from the database.
        if(podcastCategories.size()==0) {
            // Resolved once, before the retry loop, so every retry requests the same language
            // code.
            final Language language = countryForPath(LanguageHelper.languages(this), selectedLanguage);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // The first check runs at once; while there is no network it retries every 3000 ms
            // until the activity posts a sync or is destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The network check runs on every pass; when it fails, this same runnable
                    // reposts itself rather than a new one being created.
                    if (InternetUtils.isNetworkAvailable(CategoryListActivity.this)) {
                        Synchronisation.sharedInsance().podCastCategorySynchronisation(new Synchronisation.SynchronizationChannelInterface() {
                            @Override
                            public void complete(Object result) {
                                // The result is cast to ArrayList of PodcastCategory; any other
                                // type would throw ClassCastException here.
                                ArrayList<PodcastCategory> podcastCategories = (ArrayList<PodcastCategory>) result;
                                for (PodcastCategory podcastCategory:podcastCategories) {
                                    // Server items get the parent id here so the ParentId queries
                                    // in onCreate and updateChannelsFromQuery match them on later
                                    // visits.
                                    podcastCategory.setParentId(currentSubCategoryId);
                                }
                                DB.sharedInsance().getDaoSession().getPodcastCategoryDao().insertOrReplaceInTx(podcastCategories);
                                // The downloaded list is shown in the order it arrived, not sorted
                                // by priority as the database queries are.
                                initAdapter((List<PodcastCategory>) result);
                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                            }
                        }, language.code,currentSubCategoryId);
                    } else {
                        handler.postDelayed(this, 3000L);
                    }

                }
            }, 0L);
        } else {
            initAdapter(podcastCategories);
        }

        // Looks up the parent category itself, only to title the toolbar; with no match, for
        // example when the id is -1, the toolbar keeps its default and setSupportActionBar is not
        // called.
        List<PodcastCategory> podcastCategoryList = DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder()
                .where(PodcastCategoryDao.Properties.Id.eq(currentSubCategoryId))
                .orderAsc(PodcastCategoryDao.Properties.Priroity)
                .list();
        if (podcastCategoryList.size() > 0) {
            PodcastCategory catItem = podcastCategoryList.get(0);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(catItem.getName());
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // The menu's search view gets its own listener in initSearchView; the activity's
        // onQueryTextChange and onQueryTextSubmit are not the ones attached to it.
        SearchView  searchView = (SearchView) menu.findItem(R.id.searchBar).getActionView();
        initSearchView(searchView);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every callback and message queued on this handler, including a retry
        // posted moments before.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //Methoda care initalizeaza obiectul SearchView
    private void initSearchView(final SearchView searchView) {
        // The hint is wrapped in a font tag so it renders white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.search) + "</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the search view visible on any focus change, whether focus was gained or
                // lost.
                searchView.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's default close behaviour of clearing the
                // text and dismissing it.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                updateChannelsFromQuery(newText);
                // Filtering happens on every keystroke; returning false leaves the SearchView's
                // default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    //Methoda care actualizeaza lista de categorii care implementeaza functia de SearchView - functionalitatea de cautare in functie de caracterele introduse
    private void updateChannelsFromQuery(final String query) {

        // Re-reads the full child list on each call, so clearing the query brings back every
        // stored child in priority order.
        List<PodcastCategory> podcastCategories = DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder()
                .where(PodcastCategoryDao.Properties.ParentId.eq(currentSubCategoryId))
                .orderAsc(PodcastCategoryDao.Properties.Priroity)
                .list();
        List<PodcastCategory> filteredADModelList = new ArrayList<>();

        // A null or empty query leaves the list unfiltered; otherwise matching is case-insensitive
        // on both sides, so "ro" keeps "Rock" and "Retro" but drops "Jazz".
        if(query != null && query.length() != 0) {
            for (PodcastCategory podcastCategory : podcastCategories) {
                if(podcastCategory.getName() != null && podcastCategory.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredADModelList.add(podcastCategory);
                }
            }
            podcastCategories = filteredADModelList;
        }

        // Before the first download has come there is no list to filter.
        if (subCategoriesAdapter == null) {
            return;
        }
        subCategoriesAdapter.setPodcastCategories(podcastCategories);
        subCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Matches the language path case-insensitively; a null path or no match returns the first
     * entry, which throws IndexOutOfBoundsException if the list is empty.
     */
    private Language countryForPath(ArrayList<Language> languages, String path) {
        for (Language language : languages) {
            if (path != null && language.path.toLowerCase().equals(path.toLowerCase())) {
                return language;
            }
        }
        return languages.get(0);
    }

    /**
     * The adapter is created once and reused, so search filtering and later calls update the same
     * instance; each call still reattaches the click listener, layout manager and adapter.
     */
    private void initAdapter(List<PodcastCategory> podcastCategories) {
        if (subCategoriesAdapter == null) {
            subCategoriesAdapter = new SubCategoriesAdapter(this);
        }

        subCategoriesAdapter.setPodcastCategories(podcastCategories);
        subCategoriesAdapter.setRecycleViewClickListenerImageView(new SubCategoriesAdapter.RecycleViewClickListenerImageView() {
            @Override
            public void onClick(Integer position, Object obj, ImageView imageView) {
                PodcastCategory podcastCategory = (PodcastCategory) obj;
                Intent chanelListItent = new Intent(CategoryListActivity.this, ChanelListActivity.class);
                // Opens the channel list with isPodcast true, so that screen downloads podcast
                // media for the tapped subcategory id.
                chanelListItent.putExtra("currentSubcatId", podcastCategory.getId());
                chanelListItent.putExtra("isPodcast",true);
                startActivity(chanelListItent);
            }
        });
        // Obtaining a reference to the recyclerView.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        // The view's size will not change with its contents.
        recyclerView.setHasFixedSize(true);
        // Lays the items out in a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(subCategoriesAdapter);
    }
}
