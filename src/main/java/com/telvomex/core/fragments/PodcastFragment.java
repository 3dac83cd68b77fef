/*
 * Shows podcast categories in a three-column grid and opens CategoryListActivity for a tapped
 * category. The adapter is created once per view. initAdapter reloads the Type 1 categories from
 * the local database and sets the click listener. It runs at view creation and again whenever a
 * "podcastFinish" broadcast arrives. The receiver lives exactly as long as the view, and onStart
 * only redraws rows that are already loaded.
 */
package com.telvomex.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvomex.core.R;
import com.telvomex.core.activities.CategoryListActivity;
import com.telvomex.core.adapters.PodcastAdapter;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.models.PodcastCategoryDao;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;
import com.telvomex.core.sync.DB;

import java.util.ArrayList;

public class PodcastFragment extends Fragment {
    PodcastAdapter podcastAdapter;

    public static PodcastFragment newInstance() {
        return new PodcastFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_podcast, container, false);

        RecyclerView recycleview = viewGroup.findViewById(R.id.recycleview);
        recycleview.setHasFixedSize(true);
        recycleview.setItemViewCacheSize(20);
        recycleview.setDrawingCacheEnabled(true);
        recycleview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The grid has three columns.
        recycleview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter must exist before initAdapter runs, since initAdapter writes straight into
        // it.
        podcastAdapter = new PodcastAdapter(getContext());
        recycleview.setAdapter(podcastAdapter);
        initAdapter();
        // Refills the grid whenever a "podcastFinish" broadcast arrives. This is unregistered
        // when the view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(podcastFinish, new IntentFilter("podcastFinish"));
        return viewGroup;
    }

    private BroadcastReceiver podcastFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initAdapter();
        }
    };

    private void initAdapter() {
        // Only categories with Type 1 are shown, sorted by the Priroity column ascending. The cast
        // assumes the query returns an ArrayList.
        ArrayList<PodcastCategory> podcastCategories = (ArrayList<PodcastCategory>) DB.sharedInsance().getDaoSession().getPodcastCategoryDao().queryBuilder().where(PodcastCategoryDao.Properties.Type.eq(1)).orderAsc(PodcastCategoryDao.Properties.Priroity).list();
        podcastAdapter.setCategories(podcastCategories);
        podcastAdapter.setRecycleViewClickListener(new RecycleViewClickListener() {
            @Override
            public void onClick(Integer position, Object item) {
                PodcastCategory category = (PodcastCategory) item;
                // The tapped category's id is passed as "id" so the next screen can load its
                // contents.
                Intent i = new Intent(getActivity(), CategoryListActivity.class);
                i.putExtra("id", category.getId());
                startActivity(i);
            }
        });
        podcastAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(podcastFinish);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the existing rows without re-querying. The null check covers an onStart that
        // runs before any view has been created.
        if (podcastAdapter != null)
            podcastAdapter.notifyDataSetChanged();
    }
}
