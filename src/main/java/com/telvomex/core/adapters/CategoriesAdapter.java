/*
 * Feeds a list of category groups and their subcategory rows into ExpandableRecyclerView. Each
 * group row gets a title and a Picasso-loaded image, and each child row shows its category
 * identifier. While PlayerManager reports INPLAY or INPROGRESS, a ResizeAnimationView marker shows
 * on the group holding the subcategory from categoriesAdapterInterface.getSubcatId(), and on the
 * child row whose channels include the current play URL. Group holders hide or reshow that marker
 * as they expand and collapse. Child clicks report back through the same interface, so
 * categoriesAdapterInterface must be set before the first bind in play state and before any click.
 */
package com.telvomex.core.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.manager.PlayerManager;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.sharing.views.ResizeAnimationView;
import com.telvomex.core.sharing.views.exapandable.ExpandableCategory;
import com.telvomex.core.sharing.views.exapandable.ExpandableRecyclerView;
import com.telvomex.core.sharing.views.exapandable.ViewHelper;
import com.telvomex.core.sync.DB;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Type arguments are the child holder, the group holder, and String for both group and child
 * items: the group title and the child's category identifier.
 */
public class CategoriesAdapter extends ExpandableRecyclerView.Adapter<CategoriesAdapter.ChildViewHolder,CategoriesAdapter.SimpleGroupViewHolder,String,String> {
    /**
     * Each entry is one group; its getCategories() list holds Category objects, which are cast at
     * every use.
     */
    private List<ExpandableCategory> expandableCategories;
    Context context;

    /**
     * Set only by a child row click, just before it is passed to the interface.
     */
    private Long currentSubcatId;
    /**
     * Re-read from the interface on every group or child bind, and passed to onClick as the
     * previous subcategory.
     */
    private Long lastSubcatId;
    /**
     * Read without a null check in binds and clicks, so it must be assigned beforehand.
     */
    public CategoriesAdapterInterface categoriesAdapterInterface;

    public CategoriesAdapter(List<ExpandableCategory> data,Context context)
    {
        super();
        // The list is kept as given, so later changes to it appear on the next bind.
        this.expandableCategories=data;
        this.context=context;
    }

    @Override
    public int getGroupItemCount() {
        // The last entry of the list is left out of the group count, so it is never bound as a
        // group.
        return expandableCategories.size()-1;
    }

    @Override
    public int getChildItemCount(int groupPosition) {
        return expandableCategories.get(groupPosition).getCategories().size();
    }

    @Override
    public String getGroupItem(int groupPosition) {
        return expandableCategories.get(groupPosition).getTitle();
    }

    @Override
    public String getChildItem(int groupPosition, int childPosition) {
        // The child item is the category's identifier, which becomes the child row's text in
        // onBindChildViewHolder.
        return ((Category) expandableCategories.get(groupPosition).getCategories().get(childPosition)).getIdentifier();
    }

    @Override
    protected SimpleGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new SimpleGroupViewHolder(parent.getContext(),parent);
    }

    @Override
    protected ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.subcategory_layout, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // All child rows share one view type, so every child holder comes from subcategory_layout.
        return 1;
    }

    @Override
    public void onBindGroupViewHolder(SimpleGroupViewHolder holder, int groupPosition) {
        super.onBindGroupViewHolder(holder, groupPosition);
        holder.setText(getGroupItem(groupPosition));

        ExpandableCategory expandableCategory = expandableCategories.get(groupPosition);
        // The tag is read back by the holder's expand and collapse listeners to find this group's
        // categories.
        holder.itemView.setTag(expandableCategory);

        // The group's url field is appended to a fixed host to form the image address.
        String imageUrl = "http://media.example/" + expandableCategory.url;

        Picasso.with(context).load(imageUrl).into(holder.imageView);



        // The marker logic runs only while the player is in play or in progress. Otherwise the
        // marker is hidden, as a recycled holder may still show it.
        PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();

        if (status ==  PlayerManager.PlayerStatus.INPLAY ||
                status ==  PlayerManager.PlayerStatus.INPROGRESS )
        {

            // The holder keeps its own copy so expand and collapse can test it later without
            // calling the interface.
            lastSubcatId = categoriesAdapterInterface.getSubcatId();

            holder.setSubcatId(lastSubcatId);

            boolean isFound = false;
            // Linear scan of the group's categories for the subcategory that is currently marked.
            for (int i=0;i<expandableCategory.getCategories().size();i++)
            {
                Category category = (Category) expandableCategory.getCategories().get(i);
                if(category.getId().equals(lastSubcatId))
                {
                    isFound = true;
                    break;
                }
            }

            if (isFound)
            {
                // A collapsed group carries the marker itself; an expanded one hides it, leaving
                // the marker to the matching child row.
                if (holder.expanded == false)
                {
                    holder.resizeAnimationView.setVisibility(View.VISIBLE);
                    // Transient state keeps RecyclerView from recycling this view while the marker
                    // animates.
                    holder.resizeAnimationView.setHasTransientState(true);
                    holder.resizeAnimationView.startAnimation();
                }
                else
                    holder.resizeAnimationView.setVisibility(View.INVISIBLE);
            }
            else
                holder.resizeAnimationView.setVisibility(View.INVISIBLE);

    }
        else
            holder.resizeAnimationView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, int childPosition) {
        super.onBindChildViewHolder(holder, flatPosition, childPosition);
        // The category is taken from the group at index flatPosition.
        Category category = (Category) expandableCategories.get(flatPosition).getCategories().get(childPosition);
        holder.title.setText(getChildItem(flatPosition, childPosition));
        // The group id is stored so a click on this row can report it as cat_id.
        holder.setCat_id(expandableCategories.get(flatPosition).getId());
        holder.itemView.setTag(category);

        PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();
        // The transient state of an earlier bind is cleared, so the holder can be recycled again.
        if (holder.animatedView.hasTransientState())
            holder.animatedView.setHasTransientState(false);

        if (status ==  PlayerManager.PlayerStatus.INPLAY ||
                status ==  PlayerManager.PlayerStatus.INPROGRESS )
        {
            // Runs a database query on each bind: every channel in this subcategory, ordered by
            // ascending priority.
            List<Channel> channels = DB.sharedInsance().getDaoSession().getChannelDao()
                    .queryBuilder().where(ChannelDao.Properties.Cat_id.eq(category.getId())).orderAsc(ChannelDao.Properties.Priority).list()
                    ;
            lastSubcatId=categoriesAdapterInterface.getSubcatId();

            boolean isFound=false;
            for (int i=0; i<channels.size(); i++)
            {
                // A channel matches only if its URL equals the player's play URL and its category
                // is the subcategory read from the interface.
                if (channels.get(i).getUrlAddress().equals(PlayerManager.sharedInstance().getPlayUrl()) && channels.get(i).getCat_id().equals(lastSubcatId))  {
                    isFound = true;
                    break;
                }
            }

            if (PlayerManager.sharedInstance().getPlayUrl() !=null && isFound)
            {
                holder.animatedView.setVisibility(View.VISIBLE);
                holder.animatedView.setHasTransientState(true);
                holder.animatedView.startAnimation();
            }
            else
                holder.animatedView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.animatedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Field initialisers run after super() has set itemView, so the findViewById calls here find
     * views in the inflated category_layout.
     */
    public  static class SimpleGroupViewHolder extends ExpandableRecyclerView.GroupViewHolder {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
        TextView title = (TextView) itemView.findViewById(R.id.title);

        ImageView arrowImageView;
        ResizeAnimationView resizeAnimationView =(ResizeAnimationView) itemView.findViewById(R.id.animatedview);

        /**
         * Copied from the interface at bind; compared with this group's category ids during expand
         * and collapse.
         */
        Long subcatId;
        /**
         * Tracks whether the group is open; onBindGroupViewHolder reads it to decide whether the
         * marker belongs on the group row.
         */
        boolean expanded;


        SimpleGroupViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.category_layout, parent, false));
            // The animation starts at creation but stays hidden until a bind decides visibility.
            resizeAnimationView.startAnimation();
            resizeAnimationView.setVisibility(View.INVISIBLE);

            arrowImageView = (ImageView) itemView.findViewById(R.id.arrow);
        }

        @Override
        public void expand() {
            // Over 300 ms the arrow turns from 0 to 90 degrees, easing out.
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    ViewHelper.setRotation(arrowImageView, value * 90f);// rotate 0~90
                    arrowImageView.postInvalidate();

                    // The tag is set in onBindGroupViewHolder, so this needs a prior bind whenever
                    // the player is in play state.
                    ExpandableCategory expandableCategory = (ExpandableCategory) itemView.getTag();


                    PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();

                    if (status ==  PlayerManager.PlayerStatus.INPLAY ||
                            status ==  PlayerManager.PlayerStatus.INPROGRESS )
                    {

                        boolean isSubcatIdCoincide = false;
                        for (int i=0;i<expandableCategory.getCategories().size();i++)
                        {
                            Category category = (Category) expandableCategory.getCategories().get(i);
                            if(category.getId().equals(subcatId))
                            {
                                isSubcatIdCoincide = true;
                                break;
                            }
                        }

                        // Runs on every animation frame: the group row hides its marker once
                        // opened, so it does not repeat the child row's marker.
                        if (isSubcatIdCoincide)
                            resizeAnimationView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            anim.start();
            // The flag changes when the animation starts, not when it ends, so a bind during the
            // animation already sees the group as open.
            expanded=true;
        }

        @Override
        public void collapse() {
            // Mirror of expand: the arrow turns back from 90 to 0 degrees over 300 ms.
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    ViewHelper.setRotation(arrowImageView, value * 90f);// rotate 90~0
                    ExpandableCategory expandableCategory = (ExpandableCategory) itemView.getTag();

                    PlayerManager.PlayerStatus status = PlayerManager.sharedInstance().playerStatus();

                    if (status ==  PlayerManager.PlayerStatus.INPLAY ||
                            status ==  PlayerManager.PlayerStatus.INPROGRESS )
                    {

                        boolean isSubcatIdCoincide = false;
                        for (int i=0;i<expandableCategory.getCategories().size();i++)
                        {
                            Category category = (Category) expandableCategory.getCategories().get(i);
                            if(category.getId().equals(subcatId))
                            {
                                isSubcatIdCoincide = true;
                                break;
                            }
                        }

                        // On every frame of the collapse the marker is reshown and its animation
                        // restarted, because the child rows holding it are closing.
                        if (isSubcatIdCoincide)
                        {
                            resizeAnimationView.setVisibility(View.VISIBLE);
                            resizeAnimationView.setHasTransientState(true);
                            resizeAnimationView.startAnimation();
                        }
                    }

                    arrowImageView.postInvalidate();
                }
            });

            anim.start();

            expanded =false;
        }


        @Override
        public void setExpanded(boolean expanded) {
            // Sets the arrow at once with no animation, for restoring a group's state rather than
            // toggling it.
            float toDegree =expanded?90:0;
            ViewHelper.setRotation(arrowImageView, toDegree);


            this.expanded=expanded;


        }

        public void setSubcatId(Long subcatId) {
            this.subcatId = subcatId;
        }


        public void setText(String text) {
            title.setText(text);
        }

        public String getText() {return title.getText().toString(); }

    }

    /**
     * Not static, so the click listener can write currentSubcatId and read lastSubcatId and
     * categoriesAdapterInterface on the adapter.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;
        private final ResizeAnimationView animatedView;
        private Long cat_id;

        public void setCat_id(Long cat_id) {
            this.cat_id = cat_id;
        }



        ChildViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);

            animatedView = (ResizeAnimationView)itemView.findViewById(R.id.animatedview);
            // The animation starts once here; onBindChildViewHolder only toggles visibility and
            // transient state.
            animatedView.startAnimation();

            LinearLayout mLayout = (LinearLayout) itemView.findViewById(R.id.layout1);

            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Category set by onBindChildViewHolder, so the click always
                    // refers to the row's latest bind.
                    Category category = (Category) itemView.getTag();

                    currentSubcatId = category.getId();
                    // lastSubcatId holds the value read at the latest bind, so the listener gets
                    // both the previously marked subcategory and the one just clicked.
                    categoriesAdapterInterface.onClick( cat_id,lastSubcatId, currentSubcatId);
                }
            });
        }
    }

    /**
     * getSubcatId supplies the subcategory to mark during binds, and onClick receives the group
     * id, the last marked subcategory and the clicked one.
     */
    public interface CategoriesAdapterInterface {
        public void onClick(Long cat_id, Long last_subcat_id, Long current_subcat_id);
        public Long getSubcatId();
    }


}
