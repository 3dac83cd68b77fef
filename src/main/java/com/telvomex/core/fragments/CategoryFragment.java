/*
 * Shows a list of expandable top-level categories read from the local database and opens the
 * channel list for a chosen subcategory. onCreateView shows whatever categories are already
 * stored. When their count differs from 15, it also schedules a synchronisation that waits for the
 * network; its callback complete() re-reads the database and rebuilds the list. initRecyclerView
 * builds a new adapter each time, and onResume reattaches the current one. The subcategory chosen
 * in the channel list comes back through onActivityResult and is kept in subcatId, which the
 * adapter reads back through getSubcatId.
 */
package com.telvomex.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvomex.core.R;
import com.telvomex.core.activities.ChanelListActivity;
import com.telvomex.core.adapters.CategoriesAdapter;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.CategoryDao;
import com.telvomex.core.sharing.InternetUtils;
import com.telvomex.core.sharing.views.exapandable.ExpandableCategory;
import com.telvomex.core.sync.DB;
import com.telvomex.core.sync.Synchronisation;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements Synchronisation.SynchronizationChannelInterface, CategoriesAdapter.CategoriesAdapterInterface {

    View viewGroup;
    CategoriesAdapter adapter;
    /**
     * Last subcategory id returned by ChanelListActivity. It stays null until a result carrying a
     * real id arrives.
     */
    Long subcatId;
    // Runs the offline retry; its posts are removed with the view.
    final Handler handler = new Handler();

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void complete(Object result) {
        List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao().queryBuilder().where(CategoryDao.Properties.Type.eq(-1)).orderAsc(CategoryDao.Properties.Priority).list();

        ArrayList<ExpandableCategory> expandableCategories = createExpandableCategories(categories);
        initRecyclerView(expandableCategories);
    }

    /**
     * Builds one expandable group per top-level category, in the order given. The children of the
     * group at position i are the categories whose Type equals i, not the parent's id. For
     * example, the third top-level entry (i = 2) collects every row with Type 2, sorted by
     * Priority. An empty input gives an empty list.
     */
    public ArrayList<ExpandableCategory> createExpandableCategories(List<Category> categories) {
        ArrayList<ExpandableCategory> expandableCategories = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            List<Category> internalCat = DB.sharedInsance().getDaoSession().getCategoryDao().queryBuilder().where(CategoryDao.Properties.Type.eq(i)).orderAsc(CategoryDao.Properties.Priority).list();
            ExpandableCategory expandableCategory = new ExpandableCategory(categories.get(i).getIdentifier(), internalCat);
            // The category name is stored in the group's url field, and the adapter reads it from
            // there.
            expandableCategory.url = categories.get(i).getName();
            expandableCategories.add(expandableCategory);
        }

        return expandableCategories;
    }

    @Override
    public void onResume() {
        super.onResume();

        RecyclerView recyclerView = viewGroup.findViewById(R.id.recycleView);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setAdapter(adapter);

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = inflater.inflate(R.layout.fragment_categories, container, false);

        // Rows with Type -1 are the top-level categories, sorted by Priority.
        List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao().queryBuilder().where(CategoryDao.Properties.Type.eq(-1)).orderAsc(CategoryDao.Properties.Priority).list();

        // Any stored count other than 15 starts a sync, whether it is 0 or 14; exactly 15 skips
        // the network entirely.
        if (categories.size() != 15) {

            // Retry every 3 seconds until the network is available or the view is destroyed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (InternetUtils.isNetworkAvailable(getActivity()))
                        Synchronisation.sharedInsance().categorySynchronization(CategoryFragment.this, -1);
                    else
                        handler.postDelayed(this, 3000);
                }
            }, 0);

        }

        // Cached categories are shown at once, even while a sync is still pending, so the screen
        // is not blank offline.
        if (categories.size() != 0) {

            ArrayList<ExpandableCategory> expandableCategories = createExpandableCategories(categories);
            initRecyclerView(expandableCategories);
        }


        return viewGroup;
    }


    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Creates a fresh adapter around the given groups on every call and registers this fragment
     * for click and subcategory callbacks. The previous adapter is simply dropped.
     */
    private void initRecyclerView(List<ExpandableCategory> expandableCategories) {
        RecyclerView recyclerView = viewGroup.findViewById(R.id.recycleView);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        adapter = new CategoriesAdapter(expandableCategories, getContext());
        adapter.categoriesAdapterInterface = this;
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(Long catId, Long lastSubcatId, Long subcatId) {

        Intent intent = new Intent(this.getActivity(), ChanelListActivity.class);
        intent.putExtra("cat_id", catId);
        intent.putExtra("currentSubcatId", subcatId);

        startActivityForResult(intent, 0);
    }

    @Override
    public Long getSubcatId() {
        return subcatId;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data != null) {
                Long returnedSubcatId = data.getLongExtra("subcatId", -1);
                if (returnedSubcatId == -1) return;
                subcatId = returnedSubcatId;
            }
        }
    }


}
