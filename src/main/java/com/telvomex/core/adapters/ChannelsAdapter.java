/*
 * Shows channels in a RecyclerView with ad rows placed among them. getItemCount, getItemViewType
 * and getRealPosition share one layout rule, so every adapter position maps either to an ad slot
 * or back to an index in channels. Content rows load the channel logo with Picasso and show an
 * animated marker when the player is in play or in progress and its play URL equals the channel's
 * URL. Ad holders build either a native or a banner AdMob view according to Settings.getIsCountry
 * and load a new request on every bind.
 */
package com.telvomex.core.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.telvomex.core.R;
import com.telvomex.core.fragments.CategoryFragment;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sharing.Settings;
import com.telvomex.core.sharing.interfaces.HolderClickListener;
import com.telvomex.core.sharing.views.ResizeAnimationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Spacing of ad rows: besides the early ad slot, every multiple of ten above ten is an ad.
     */
    private static final int LIST_AD_DELTA = 10;
    private static final int CONTENT = 0;
    private static final int AD = 1;

    private Context mContext;

    /**
     * Replaced by reference in setChannels, which does not notify the RecyclerView; callers must
     * refresh the adapter themselves.
     */
    private List<Channel> channels = new ArrayList<>();


    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    private RecycleViewClickListenerImageView recycleViewClickListenerImageView;

    public ChannelsAdapter(Context context) {
        this.mContext = context;

    }

    public void setRecycleViewClickListenerImageView (RecycleViewClickListenerImageView clickListener) {
        this.recycleViewClickListenerImageView = clickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case CONTENT:
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                final View view = inflater.inflate(R.layout.view_channel, parent, false);
                ViewHolder viewHolder = new ViewHolder(view);
                viewHolder.mListener = new HolderClickListener() {
                    @Override
                    public void onClick(RecyclerView.ViewHolder holder, Object channel) {
                        ViewHolder viewHolder = (ViewHolder) holder;
                        // The position reported is the channel's index in channels, not its
                        // adapter position.
                        recycleViewClickListenerImageView.onClick(channels.indexOf(channel), channel,viewHolder.imageView);
                    }
                };

                return viewHolder;
            default:
                ViewGroup layoutView = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_ad, parent, false);
                return new AdRecyclerHolder(layoutView);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (isAdPosition(position) )
            return AD;
        else
            return CONTENT;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position))
        {
            case CONTENT:
                final ViewHolder holder = (ViewHolder) viewHolder;
                PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();


                // Ad slots are not channels, so the adapter position is mapped to a channel index
                // first.
                Channel channel = channels.get(getRealPosition(position));
                holder.channel = channel;

                if (channel.getDesc() == null) {
                    holder.descriptionTextView.setVisibility(View.GONE);
                }
                else {
                    holder.descriptionTextView.setVisibility(View.VISIBLE);
                }


                holder.nameTextView.setText(channel.getName());
                holder.descriptionTextView.setText(channel.getDesc());

                String imageUrl;
                // A player number of 0 means imagename is used as is; any other value prefixes it
                // with a fixed image host.
                if (channel.getPlayerNumber().intValue() == 0) imageUrl =channel.getImagename();
                else
                    imageUrl = "https://mediatv.example/images/" + channel.getImagename();

                // The placeholder shows until Picasso succeeds, and stays if the load fails.
                holder.melodyImageView.setVisibility(View.VISIBLE);

                // Only names containing "http" are loaded; anything else leaves the logo hidden.
                if (imageUrl != null && imageUrl.contains("http")) {

                    holder.imageView.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(imageUrl).into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.melodyImageView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    // A load still pending for the row's last channel must not fill it.
                    Picasso.with(mContext).cancelRequest(holder.imageView);
                    holder.imageView.setVisibility(View.INVISIBLE);
                }

                // Holders are recycled, so the marker is reset before being shown again for a
                // matching channel.
                holder.animatedView.stopAnimation();
                holder.animatedView.setNeedtoAnimate(false);
                holder.animatedView.setVisibility(View.INVISIBLE);
                // The transient state of an earlier bind is cleared, so the holder can be recycled
                // again.
                if (holder.animatedView.hasTransientState())
                    holder.animatedView.setHasTransientState(false);

                if (status ==  PlayerManager.PlayerStatus.INPLAY ||
                        status ==  PlayerManager.PlayerStatus.INPROGRESS )
                {

                    if (PlayerManager.sharedInstance().getPlayUrl() !=null && PlayerManager.sharedInstance().getPlayUrl().equals(channel.getUrlAddress()) ){
                        holder.animatedView.setVisibility(View.VISIBLE);
                        holder.animatedView.setHasTransientState(true);
                        holder.animatedView.startAnimation();
                    }
                    else
                    {
                        holder.animatedView.stopAnimation();
                        holder.animatedView.setVisibility(View.INVISIBLE);
                    }


                }
            break;

            case AD:
               AdRecyclerHolder adRecyclerHolder = (AdRecyclerHolder) viewHolder;
                adRecyclerHolder.load();
            break;

            default:
            break;
        }
    }

    @Override public int getItemCount() {
        // An empty list has no ad rows at all; otherwise the ad rows are added on top of the
        // channel count.
        return (channels.size() == 0) ? 0 : (channels.size() + getAdditionalCount());
    }

    // Maps an adapter position to an index in channels, skipping the ad slots
    private int getRealPosition(int position) {
        // For 25 channels: positions 3 to 9 give 2 to 8, 10 gives 9, 21 gives 19 and 26 gives 24;
        // positions 2 and 20 are ad slots. Under ten channels every position past the ad at 1
        // shifts by one.
        if (channels.size() > 0 && channels.size() < LIST_AD_DELTA && position > 1)
            return position - 1;
        else if (position> 2 && position < LIST_AD_DELTA)
            return position - 1;
        else
            return position - position / LIST_AD_DELTA;
    }

    /**
     * With 25 channels digit is 2, so the ad positions are 2 and 20. With 5 channels digit is 0
     * and only position 1 is an ad. Position 10 is never an ad.
     */
    private Boolean isAdPosition(Integer index) {
        int digit = channels.size() / LIST_AD_DELTA;

        if(digit == 0 && index == 1) {
            return true;
        } else if (digit != 0 && index == 2) {
            return true;
        } else if (index > LIST_AD_DELTA) {
            return index > 0 && index % LIST_AD_DELTA == 0;
        } else {
            return false;
        }
    }

    /**
     * For 19 channels adsCount is 1, and 20 over 10 minus 19 over 10 adds one more, giving 2 ads
     * in 21 rows (positions 2 and 20). For 10 or fewer channels the first branch is skipped and
     * the count becomes 1.
     */
    private int getAdditionalCount() {
        int additionalCount = 0;
        if (channels.size() > 0 && channels.size() > LIST_AD_DELTA) {
            int adsCount = channels.size() / LIST_AD_DELTA;
            additionalCount += adsCount + ((channels.size() + adsCount) / LIST_AD_DELTA - (channels.size() / LIST_AD_DELTA));
        }
        if (additionalCount == 0 && channels.size() > 0) {
            additionalCount++;
        }
        return channels.size() == 0 ? 0 : additionalCount;
    }

/**
 * An inner class because the constructor and load read mContext from the adapter.
 */
public class AdRecyclerHolder extends RecyclerView.ViewHolder {

    private RelativeLayout contentLayout;

    private View adView;

    AdRecyclerHolder(ViewGroup itemView) {
        super(itemView);

        contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);



        // An absent key gives an empty unit id.
        SharedPreferences sharedPreferencesId = mContext.getSharedPreferences("admobId", Context.MODE_PRIVATE);
        String adUnitId = sharedPreferencesId.getString("admobId", "");

        // load repeats this same check to pick its cast, so the setting must not change between
        // creating a holder and binding it.
        if (Settings.getIsCountry(mContext)) {

            adView = new NativeExpressAdView(mContext);
            ((NativeExpressAdView)adView).setAdUnitId(adUnitId);
            ((NativeExpressAdView)adView).setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
        } else {

            adView = new AdView(mContext);
            ((AdView)adView).setAdUnitId(adUnitId);
            ((AdView)adView).setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
        }
        contentLayout.addView(adView);
    }
    /**
     * Called on every bind of an ad row, so each rebind issues a new ad request.
     */
    void  load() {
        AdRequest adRequest =
                new AdRequest.Builder().build() ;

        if (Settings.getIsCountry(mContext))
            ((NativeExpressAdView)adView).loadAd(adRequest);
        else
            ((AdView) adView).loadAd(adRequest);

    }
}

/**
 * mListener is assigned in onCreateViewHolder, and channel is set on each bind; a click reads
 * both.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public Channel channel;

    TextView nameTextView;
    TextView descriptionTextView;
    ImageView imageView, backgroundImageView, melodyImageView;
    HolderClickListener mListener;
    ResizeAnimationView animatedView;

    ViewHolder(View view) {
        super(view);

        nameTextView = (TextView) view.findViewById(R.id.name);
        descriptionTextView = (TextView) view.findViewById(R.id.description);

        imageView = (ImageView) view.findViewById(R.id.imageview);
        backgroundImageView = (ImageView) view.findViewById(R.id.backgroundId);
        melodyImageView = (ImageView) view.findViewById(R.id.melody);

        animatedView = (ResizeAnimationView)view.findViewById(R.id.animatedview);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(ViewHolder.this,channel);
                CategoryFragment.newInstance().onStop();
            }
        });
    }
}

/**
 * Receives the channel's list index, the channel, and the logo view of the clicked row.
 */
public interface RecycleViewClickListenerImageView {
    void onClick(Integer position, Object object, ImageView imageView);
}
}
