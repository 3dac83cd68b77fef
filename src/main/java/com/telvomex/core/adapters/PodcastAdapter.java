/*
 * Shows podcast categories as rows with the category name and a drawable chosen from the first
 * word of that name. The list starts null and getItemCount reads its size, so setCategories must
 * be called before the RecyclerView lays out. A tap goes from the item view to the holder's
 * mListener, which each bind replaces. That listener passes the bound position and category to the
 * RecycleViewClickListener.
 */
package com.telvomex.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.sharing.interfaces.HolderClickListener;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;

import java.util.ArrayList;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastHolder> {

    RecycleViewClickListener recycleViewClickListener;
    /**
     * Null until setCategories supplies a list.
     */
    ArrayList<PodcastCategory> podcastCategories = null;
    Context mContext;

    /**
     * Stores the list without notifying; the caller has to trigger a redraw.
     */
    public void setCategories(ArrayList<PodcastCategory> podcastCategories) {
        this.podcastCategories = podcastCategories;
    }

    public PodcastAdapter(Context context){
        mContext = context;
    }

    public void setRecycleViewClickListener(RecycleViewClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    public class PodcastHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        /**
         * Set on each bind and sent with the tap, so a recycled holder reports its current
         * category.
         */
        PodcastCategory category;

        public void setCategory(PodcastCategory category) {
            this.category = category;
        }

        HolderClickListener mListener;

        PodcastHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.textview);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mListener is assigned in onBindViewHolder, which runs before a row can be
                    // shown or tapped.
                    mListener.onClick(PodcastHolder.this,category);
                }
            });
        }

        void configure(PodcastCategory category,Context context) {
            textView.setText(category.getName());
            // The name text is set before this check; when the name is null the image is left as
            // it was.
            if (category.getName() != null) {
                // First whitespace-separated word: "R&B/Urban Music" gives "R&B/Urban", which maps
                // to "rb", and "TV & Film" gives "TV", which maps to "tv_and_film".
                String imageName = category.getName().split("\\s+")[0];
                if (imageName .equals("R&B/Urban")) {
                    imageName = "rb";
                }
                if (imageName .equals("TV")) {
                    imageName = "tv_and_film";
                }

                // toLowerCase() uses the default locale; getIdentifier returns 0 when no drawable
                // of that name exists.
                int resID = context.getResources().getIdentifier(imageName.toLowerCase(), "drawable",  context.getPackageName());
                imageView.setImageResource(resID);
            }
        }
    }

    @Override
    public PodcastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_podcastrow, parent, false);

        return new PodcastHolder(view);
    }

    @Override
    public void onBindViewHolder(PodcastHolder holder, final int objectPosition) {

        PodcastCategory category = podcastCategories.get(objectPosition);

        holder.configure(category, mContext);
        holder.setCategory(category);
        holder.mListener = new HolderClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, Object object) {
                // objectPosition is the position captured at bind time, not a lookup at tap time;
                // rebinding after a list change replaces this listener.
                recycleViewClickListener.onClick(objectPosition,object);
            }
        };

    }

    @Override
    public int getItemCount() {
        return podcastCategories.size();
    }


}
