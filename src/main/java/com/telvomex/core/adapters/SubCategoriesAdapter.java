/*
 * A RecyclerView adapter that lists podcast categories and inserts ad rows among them.
 * getItemViewType asks isAdPosition whether a row is an ad, and content rows use getRealPosition
 * to turn an adapter position into an index into categories. Content rows are inflated from
 * view_channel and report taps to RecycleViewClickListenerImageView with the category's list index
 * and its image view. Ad rows are inflated from view_ad and hold an AdRecyclerHolder. That holder
 * builds either a NativeExpressAdView or an AdView, depending on Settings.getIsCountry, and
 * requests an ad on every bind.
 */
package com.telvomex.core.adapters;

import android.content.Context;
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
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.sharing.Settings;
import com.telvomex.core.sharing.interfaces.HolderClickListener;
import com.telvomex.core.sharing.views.ResizeAnimationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so the row count is zero and no ads are placed before
     * setPodcastCategories is called.
     */
    private List<PodcastCategory> categories = new ArrayList<>();
    private static final int CONTENT = 0;
    private static final int AD = 1;
    /**
     * Ads are spaced every 10 rows, at positions 20, 30 and so on, besides the single early ad at
     * position 1 or 2.
     */
    private static final int LIST_AD_DELTA = 10;

    private Context mContext;

    private RecycleViewClickListenerImageView recycleViewClickListenerImageView;

    public SubCategoriesAdapter(Context c){
        mContext = c;
    }

    public void setRecycleViewClickListenerImageView(SubCategoriesAdapter.RecycleViewClickListenerImageView recycleViewClickListenerImageView){
        this.recycleViewClickListenerImageView = recycleViewClickListenerImageView;
    }

    /**
     * Replaces the list without notifying the adapter, so rows only change once the RecyclerView
     * is told the data changed.
     */
    public void setPodcastCategories(List<PodcastCategory> categories){
        this.categories = categories;

    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder viewHolder;

        if(viewType == CONTENT){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_channel,parent,false);
            viewHolder = new SubCategoriesAdapter.ViewHolder(view);
            ((SubCategoriesAdapter.ViewHolder)viewHolder).mListener = new HolderClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder holder, Object object) {
                    SubCategoriesAdapter.ViewHolder viewHolder = (SubCategoriesAdapter.ViewHolder)holder;

                    // The reported position is the category's index found by equals in the list,
                    // not the adapter position. With duplicates, the first match is reported.
                    recycleViewClickListenerImageView.onClick(categories.indexOf(object),object,viewHolder.imageView);
                }
            };
        }else{
            View layoutView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_ad,parent,false);

            viewHolder = new SubCategoriesAdapter.AdRecyclerHolder((ViewGroup) layoutView);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return AD;
        } else {
            return CONTENT;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, int position) {

        if(getItemViewType(position)== CONTENT)
        {
            final SubCategoriesAdapter.ViewHolder viewHolder = (SubCategoriesAdapter.ViewHolder) parentHolder;
            PodcastCategory category = categories.get(getRealPosition(position));

            viewHolder.category = category;

            // A null description hides its view. The view is shown again otherwise, because
            // holders are recycled.
            if((category.getDescription()==null))
            {
                viewHolder.descriptionTextView.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameTextView.setText(category.getName());

            viewHolder.descriptionTextView.setText(category.getDescription());


            String imagesrc = category.getImageUrl();
            // The melody placeholder is shown first and hidden only when Picasso loads the image
            // successfully. After a failed load it stays visible.
            viewHolder.melodyImageView.setVisibility(View.VISIBLE);
            // Only URLs containing "http" are loaded, and the image view is shown only for them.
            if(imagesrc != null && imagesrc.contains("http")){
                viewHolder.imageView.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(imagesrc)
                        .into(viewHolder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.melodyImageView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
            else{
                // A load still pending for the row's last category must not fill it.
                Picasso.with(mContext).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }

            // The animation is stopped and hidden on every bind, so a recycled row never keeps the
            // previous row's animation.
            viewHolder.animatedView.stopAnimation();

            viewHolder.animatedView.setNeedtoAnimate(false);
            viewHolder.animatedView.setVisibility(View.INVISIBLE);
        }
        else{
            SubCategoriesAdapter.AdRecyclerHolder adHolder = (SubCategoriesAdapter.AdRecyclerHolder) parentHolder;

            // Each bind of an ad row sends a fresh AdRequest.
            adHolder.load();
        }
    }


    @Override
    public int getItemCount() {
        // getAdditionalCount adds one row per ad position: 5 categories give 6 rows, 25 give 27.
        return categories.size()+getAdditionalCount();
    }

    private int getRealPosition(int position) {
        // With 1 to 9 categories the only ad sits at position 1, so every later row shifts back by
        // one: 5 categories give rows 0 and 2 to 5, which map to indexes 0 to 4.
        if((categories.size()>0)&&(categories.size()<LIST_AD_DELTA)&&(position>1))
        {
            return position-1;
        }
        if(position<=2||position>=LIST_AD_DELTA)
        {
            // With 10 or more categories, rows before the ad at 2 keep their index, and rows from
            // 10 on subtract one per ten passed: 10 maps to 9, 19 to 18, and 21 to 19, skipping
            // the ad at 20.
            return position - position/LIST_AD_DELTA;
        }
        else
        {
            // Rows 3 to 9 sit after the ad at position 2, so they shift back by one: 3 maps to 2
            // and 9 to 8.
            return position-1;
        }
    }

    private Boolean isAdPosition(Integer position) {
        // Fewer than 10 categories place the one ad at position 1. Ten or more place it at
        // position 2.
        if(((categories.size()/LIST_AD_DELTA)==0)&&(position==1))
        {
            return true;
        }
        else if(((categories.size()/LIST_AD_DELTA)!=0)&&(position==2))
        {
            return true;
        }
        else if(position>LIST_AD_DELTA){
            if (position > 0 && position % LIST_AD_DELTA == 0) {
                return true;
            }
            else
            {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Counts the ad rows isAdPosition places, as ChannelsAdapter does: one for 1 to 10 categories,
     * above that position 2 plus every multiple of 10 from 20 up (25 categories give 2, 200 give
     * 22). An empty list gets none.
     */
    private int getAdditionalCount(){
        int counter = 0;
        if(categories.size()>LIST_AD_DELTA) {
            int adsCount = categories.size() / LIST_AD_DELTA;
            // For 25 categories, adsCount is 2 and (25 + 2) / 10 − 2 adds 0, giving 2 ads. For
            // 200, it is 20 plus 220 / 10 − 20, which is 2, giving 22.
            counter = adsCount + ((categories.size() + adsCount) / LIST_AD_DELTA - adsCount);
        }

        if(categories.size()==0)
        {
            return 0;
        }

        if(counter==0)
        {
            counter = 1;
        }
        return counter;
    }

    /**
     * Holds a content row's views together with the category last bound to it. The click handler
     * reads that category when tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView descriptionTextView;

        ImageView imageView;
        ImageView backgroundImageView;
        ImageView melodyImageView;

        ResizeAnimationView animatedView;

        HolderClickListener mListener;
        public PodcastCategory category;

        ViewHolder(View view)
        {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.name);
            descriptionTextView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            backgroundImageView =(ImageView) view.findViewById(R.id.backgroundId);
            melodyImageView = (ImageView) view.findViewById(R.id.melody);
            animatedView = (ResizeAnimationView) view.findViewById(R.id.animatedview);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then onStop is called on the instance returned
                    // by CategoryFragment.newInstance().
                    mListener.onClick(ViewHolder.this,category);
                    CategoryFragment.newInstance().onStop();
                }
            });
        }
    }

    /**
     * Receives the tapped category, its index in the list, and the row's image view.
     */
    public interface RecycleViewClickListenerImageView {
        void onClick(Integer position, Object category, ImageView imageView);
    }

    /**
     * Builds its ad view once, when the holder is created, and adds it into the layout's content
     * area. load then requests an ad into that same view each time the row is bound.
     */
    public class AdRecyclerHolder extends RecyclerView.ViewHolder {
        private View adView;
        private RelativeLayout contentLayout;

        AdRecyclerHolder(ViewGroup itemView) {
            super(itemView);

            contentLayout = (RelativeLayout)itemView.findViewById(R.id.content);
            // The ad unit id is read from the private preferences file "admobId", under the key of
            // the same name.
            String adUnitId = mContext.getSharedPreferences("admobId",Context.MODE_PRIVATE).getString("admobId","");
            boolean isCountry = Settings.getIsCountry(mContext);
            if(isCountry)
            {
                adView = new NativeExpressAdView(mContext);
                ((NativeExpressAdView) adView).setAdUnitId(adUnitId);
                ((NativeExpressAdView) adView).setAdSize (new AdSize(AdSize.FULL_WIDTH, 80));
            }
            else{
                adView = new AdView(mContext);
                ((AdView) adView).setAdUnitId(adUnitId);
                ((AdView) adView).setAdSize (new AdSize(AdSize.FULL_WIDTH, 80));
            }
            contentLayout.addView(adView);
        }

        void load() {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The cast here only holds if getIsCountry returns the same value it returned when
            // this holder built its ad view.
            boolean isCountry = Settings.getIsCountry(mContext);
            if(isCountry){
                ((NativeExpressAdView) adView).loadAd(adRequest);
            }
            else{
                ((AdView) adView).loadAd(adRequest);
            }

        }
    }
}
