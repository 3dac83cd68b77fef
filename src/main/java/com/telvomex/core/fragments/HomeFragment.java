/*
 * Shows the channels of either the world category or the other category, with a search box that
 * filters them by name. fullChannels finds the category whose world flag matches isWorld and loads
 * its channels by priority. initAdapter and updateChannelsFromQuery push that list, or a filtered
 * part of it, into one shared adapter. Local broadcasts refresh the list after synchronisation and
 * redraw it on player events. Both receivers are registered in onCreateView and unregistered in
 * onDestroyView. Search focus and close events are passed to an optional HomeFragmentInterface
 * listener.
 */
package com.telvomex.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.telvomex.core.R;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.adapters.ChannelsAdapter;
import com.telvomex.core.constant.Constant;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sync.DB;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    ChannelsAdapter channelsAdapter;
    /**
     * Chooses which category the fragment shows. It is read from the "isworld" argument in
     * onCreate and defaults to false.
     */
    Boolean isWorld = false;
    /**
     * Optional listener. Every use checks it for null, so search events are dropped when it is not
     * set.
     */
    HomeFragmentInterface homeFragmentInterface;

    public void setHomeFragmentInterface(HomeFragmentInterface homeFragmentInterface) {
        this.homeFragmentInterface = homeFragmentInterface;
    }

    public interface HomeFragmentInterface {
        /**
         * Receives true when the search box gains focus and false when it is closed.
         */
        void onSearch(final Boolean isSearch);
    }

    public HomeFragment() {

    }

    /**
     * The flag travels in the arguments Bundle, so onCreate can restore it when the fragment is
     * recreated.
     */
    public static HomeFragment newInstance(Boolean isworld) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("isworld", isworld);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isWorld = getArguments().getBoolean("isworld", false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        initSearchView(viewGroup);


        RecyclerView recycleview = viewGroup.findViewById(R.id.recycleview);
        recycleview.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound and caches drawings to make scrolling the channel
        // list smoother.
        recycleview.setItemViewCacheSize(20);
        recycleview.setDrawingCacheEnabled(true);
        recycleview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        recycleview.setLayoutManager(new LinearLayoutManager(this.getContext()));


        // This must run before setAdapter: channelsAdapter is created here on first use and would
        // otherwise be null.
        initAdapter();
        recycleview.setAdapter(channelsAdapter);
        // Receivers are registered in onCreateView and unregistered in onDestroyView, so a
        // recreated view registers each of them once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(synchronisationReceiver, new IntentFilter("synchronisationfinish"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playmanagerReceiver, new IntentFilter("playermanagerevents"));
        return viewGroup;
    }

    private void initSearchView(View view) {
        fullChannels();
        final SearchView searchView = (SearchView) view.findViewById(R.id.searchview);
        // The hint is wrapped in an HTML font tag so it shows in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.search) + "</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (homeFragmentInterface == null) return;
                if (hasFocus)
                    homeFragmentInterface.onSearch(true);

            }
        });

        // Returning false lets the SearchView run its default close handling after the listener is
        // told that search ended.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (homeFragmentInterface == null) return false;
                homeFragmentInterface.onSearch(false);
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                updateChannelsFromQuery(s);
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard so it does not stay open over other screens. This is skipped
        // when the view no longer exists.
        if (getView() != null) {
            SearchView searchView = (SearchView) getView().findViewById(R.id.searchview);

            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchronisationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playmanagerReceiver);
        super.onDestroyView();
    }

    /**
     * Re-reads the full channel list from the database each time, then keeps the names that
     * contain the query, ignoring case. For example, "news" keeps "World News 24" and drops "Sport
     * 1". Channels with a null name are never matched. A null or empty query keeps everything.
     */
    private void updateChannelsFromQuery(String search) {
        List<Channel> channelList = fullChannels();

        List<Channel> finalChannelList = new ArrayList<>();

        if (search == null || search.length() == 0) {
            finalChannelList = channelList;
        } else {
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).getName() != null && channelList.get(i).getName().toLowerCase().contains(search.toLowerCase())) {
                    finalChannelList.add(channelList.get(i));
                }
            }
        }

        channelsAdapter.setChannels(finalChannelList);
        channelsAdapter.notifyDataSetChanged();

    }


    /**
     * Redraws the rows on every player event except those whose type is "metadata". An event with
     * no type also causes a redraw. Before the adapter exists, nothing happens.
     */
    private BroadcastReceiver playmanagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");

            if (channelsAdapter == null)
                return;
            if (type == null || !type.equals("metadata"))
                channelsAdapter.notifyDataSetChanged();

        }
    };
    /**
     * After a synchronisation finishes, the channel list is queried again and pushed into the
     * adapter.
     */
    private BroadcastReceiver synchronisationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initAdapter();
        }
    };

    /**
     * Reuses the existing adapter when there is one, so the RecyclerView keeps the same instance
     * across refreshes. Each call replaces the list and the click listener.
     */
    private void initAdapter() {

        List<Channel> channelList = fullChannels();

        if (channelsAdapter == null)
            channelsAdapter = new ChannelsAdapter(getContext());
        channelsAdapter.setChannels(channelList);

        channelsAdapter.setRecycleViewClickListenerImageView(new ChannelsAdapter.RecycleViewClickListenerImageView() {
            @Override
            public void onClick(Integer position, Object item, ImageView sharedImageView) {
                Channel channel = (Channel) item;
                Intent intent = new Intent(HomeFragment.this.getActivity(), PlayerActivity.class);
                intent.putExtra("id", channel.getId());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedImageView.getDrawable() != null) {
                    intent.putExtra(Constant.EXTRA_ANIMAL_IMAGE_TRANSITION_NAME, ViewCompat.getTransitionName(sharedImageView));
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomeFragment.this.getActivity(), sharedImageView, ViewCompat.getTransitionName(sharedImageView));
                    HomeFragment.this.startActivity(intent, options.toBundle());
                } else {
                    HomeFragment.this.startActivity(intent);
                }

                // After the player is launched, other components are notified through a
                // "clickEvent" broadcast, and the rating dialog is shown if its conditions are
                // met.
                LocalBroadcastManager.getInstance(HomeFragment.this.getContext()).sendBroadcast(new Intent("clickEvent"));
                AppRate.showRateDialogIfMeetsConditions(HomeFragment.this.getActivity());

            }
        });
        channelsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns an empty list, not null, when no category matches the world flag, so callers can
     * iterate without checks.
     */
    private List<Channel> fullChannels() {
        Category category = categoryFromWorld(isWorld);
        List<Channel> list = new ArrayList<>();
        if (category != null)
            list = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.Cat_id.eq(category.getId())).orderAsc(ChannelDao.Properties.Priority).list();
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (channelsAdapter != null)
            channelsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.favorite);
        Drawable favoriteActiveDrawable = getResources().getDrawable(R.drawable.favorites_active);
        favoriteActiveDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        item.setIcon(favoriteActiveDrawable);

    }

    /**
     * Loads every category and returns the first one, in query order, whose world flag equals the
     * given value, or null when none matches.
     */
    private Category categoryFromWorld(Boolean isWorld) {
        List<Category> categoryList = DB.sharedInsance().getDaoSession().getCategoryDao().queryBuilder().list();

        for (int i = 0; i < categoryList.size(); i++) {
            if (isWorld == categoryList.get(i).getIsWorld())
                return categoryList.get(i);
        }
        return null;
    }

}
