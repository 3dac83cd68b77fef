/*
 * Shows channels as a RecyclerView of logo tiles, with the small or regular tile layout chosen by
 * isSmall when holders are created. Each bind resets the placeholder views and starts a Picasso
 * load whose success swaps in the logo. A click reports the channel's index in the list and the
 * channel itself to the RecycleViewClickListener.
 */
package com.telvomex.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvomex.core.R;
import com.telvomex.core.models.Channel;
import com.telvomex.core.sharing.interfaces.HolderClickListener;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsHorizontalAdapter  extends RecyclerView.Adapter<ChannelsHorizontalAdapter.ViewHolder>
{
    Context mContext;

    List<Channel> channels =new ArrayList<>();
    /**
     * Read only in onCreateViewHolder, so it must be set before the first holders are created.
     */
    Boolean isSmall = false;

    public void setSmall(Boolean small) {
        isSmall = small;
    }

    private RecycleViewClickListener recycleViewClickListener;

    public ChannelsHorizontalAdapter(Context context,List<Channel> data)
    {
        super();
        // The list is kept as given, not copied.
        channels = data;
        mContext = context;
    }

    public void setRecycleViewClickListener (RecycleViewClickListener clickListener) {
        recycleViewClickListener = clickListener;
    }

    @Override
    public ChannelsHorizontalAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = (isSmall) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_horizontal_small, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_horizontal, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mListener = new HolderClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, Object channel) {
                // indexOf looks the channel up in the current list, so the reported index follows
                // the list rather than the holder's position.
                recycleViewClickListener.onClick(channels.indexOf(channel), channel);
            }
        };

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Channel channel = channels.get(position);
        holder.channel =channel;

        String imageUrl;
        // A player number of 0 means imagename is used as is; any other value prefixes it with a
        // fixed image host.
        if (channel.getPlayerNumber().intValue() == 0) imageUrl =channel.getImagename();
        else
            imageUrl = "https://mediatv.example/images/" + channel.getImagename();

        // Every bind starts from placeholders, since a recycled holder may still show the previous
        // channel's logo.
        holder.backgroundImageView.setVisibility(View.VISIBLE);
        holder.melodyImageView.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.INVISIBLE);
        // A name without "http" is not loaded, so the tile keeps its placeholders.
        if (imageUrl != null && imageUrl.contains("http"))
        {
            Picasso.with(mContext).load(imageUrl).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {

                    holder.backgroundImageView.setVisibility(View.INVISIBLE);
                    holder.melodyImageView.setVisibility(View.INVISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
        }
        else
        {
            // A load still pending for the row's last channel must not fill it.
            Picasso.with(mContext).cancelRequest(holder.imageView);
        }

    }

    @Override
    public long getItemId(int position) {
        // The channel's database id becomes the row id.
        return channels.get(position).getId();

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public Channel channel;

        public HolderClickListener mListener;
        public ImageView imageView, backgroundImageView, melodyImageView;


        /**
         * Each tile forwards its click to mListener together with the channel from its latest
         * bind.
         */
        public ViewHolder(View view){
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageview);
            melodyImageView = (ImageView) view.findViewById(R.id.melody);
            backgroundImageView = (ImageView) view.findViewById(R.id.backgroundId);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(ViewHolder.this,channel);
                }
            });
        }
    }
}
