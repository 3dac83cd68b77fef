/*
 * Lists the channels marked as favorite in the local database and opens the player for a tapped
 * channel. updateChannels runs the query and builds a new adapter and click listener. It runs both
 * when the view is created and on every resume, so favorites changed elsewhere appear when the
 * user comes back. Taps start PlayerActivity with the channel id and a favorite flag, using a
 * shared-element transition on the channel image when that is possible.
 */
package com.telvomex.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvomex.core.R;
import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.adapters.ChannelsAdapter;
import com.telvomex.core.constant.Constant;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sync.DB;

import java.util.List;

public class FavoriteFragment extends Fragment {

    ChannelsAdapter channelsAdapter;

    public FavoriteFragment() {
    }

    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_favorite, container, false);
        updateChannels(viewGroup);
        return viewGroup;
    }

    @Override
    public void onResume() {
        // On first display this rebuilds the list a second time right after onCreateView.
        // Returning from the player relies on it to reflect added or removed favorites.
        super.onResume();
        View view = getView();
        // getView is null when the view has not been created or was already destroyed, so there is
        // nothing to refresh.
        if (view == null) return;
        updateChannels(view);

    }

    /**
     * Each call sets a new layout manager and a new adapter, so no state from the previous adapter
     * carries over.
     */
    private void updateChannels(final View viewGroup) {
        RecyclerView recycleview = viewGroup.findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recycleview.setHasFixedSize(true);

        // Only rows whose IsFavorite is 1 are shown, sorted by Priority ascending.
        List<Channel> channelList = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1)).orderAsc(ChannelDao.Properties.Priority).list();

        channelsAdapter = new ChannelsAdapter(this.getContext());
        channelsAdapter.setChannels(channelList);
        recycleview.setAdapter(channelsAdapter);
        channelsAdapter.setRecycleViewClickListenerImageView(new ChannelsAdapter.RecycleViewClickListenerImageView() {
            @Override
            public void onClick(Integer position, Object item, ImageView sharedImageView) {
                Channel channel = (Channel) item;

                Intent intent = new Intent(FavoriteFragment.this.getContext(), PlayerActivity.class);
                intent.putExtra("id", channel.getId());
                // Tells PlayerActivity that it was opened from the favorites list.
                intent.putExtra("isFavorite", true);
                // Set before the branch so that the plain start without animation also carries the
                // transition name.
                intent.putExtra(Constant.EXTRA_ANIMAL_IMAGE_TRANSITION_NAME, ViewCompat.getTransitionName(sharedImageView));


                // The shared-element animation needs API 21 or higher and an image that has
                // actually loaded. Otherwise the player opens without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedImageView.getDrawable() != null) {
                    intent.putExtra(Constant.EXTRA_ANIMAL_IMAGE_TRANSITION_NAME, ViewCompat.getTransitionName(sharedImageView));
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FavoriteFragment.this.getActivity(), sharedImageView, ViewCompat.getTransitionName(sharedImageView));
                    FavoriteFragment.this.startActivity(intent, options.toBundle());
                } else {
                    FavoriteFragment.this.startActivity(intent);
                }
            }
        });
        channelsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
