package com.telvomex.core.sharing.views.exapandable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView for two-level lists. The rows come from an {@link Adapter}: one row per group,
 * followed by that group's children while the group is expanded.
 */
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps flat adapter positions to groups and children. A tap on a group row expands or
     * collapses it; all groups start collapsed.
     */
    public static abstract class Adapter<CVH extends RecyclerView.ViewHolder, GVH extends GroupViewHolder, G, C>
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Child view types come from getChildItemViewType, so the group type is kept out of their way.
        private static final int GROUP_VIEW_TYPE = Integer.MIN_VALUE;

        /**
         * Keyed by group position, not by group; adding or removing groups leaves the expanded
         * state on the old positions.
         */
        private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

        public abstract int getGroupItemCount();

        public abstract int getChildItemCount(int groupPosition);

        public abstract G getGroupItem(int groupPosition);

        public abstract C getChildItem(int groupPosition, int childPosition);

        protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

        protected abstract CVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

        public abstract int getChildItemViewType(int groupPosition, int childPosition);

        /**
         * Groups never toggled read as collapsed.
         */
        private boolean isExpanded(int groupPosition) {
            return expandedGroups.get(groupPosition, false);
        }

        /**
         * Binds the group's expanded state and makes a tap on the row toggle it.
         */
        public void onBindGroupViewHolder(final GVH holder, final int groupPosition) {
            // Shown without animation; the listener captures the group position from this bind.
            holder.setExpanded(isExpanded(groupPosition));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(holder, groupPosition);
                }
            });
        }

        /**
         * Default binding for plain text rows; subclasses with their own layouts bind the rest.
         */
        public void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition) {
            if (holder.itemView instanceof TextView) {
                ((TextView) holder.itemView).setText(String.valueOf(getChildItem(groupPosition, childPosition)));
            }
        }

        private void toggleGroup(GVH holder, int groupPosition) {
            // Taken before the state flips, while it is still the row's current flat position; the
            // children go right after it.
            int groupFlatPosition = getGroupFlatPosition(groupPosition);
            // Must equal the children shown or to be shown, else the notified range disagrees with
            // getItemCount.
            int childCount = getChildItemCount(groupPosition);
            if (isExpanded(groupPosition)) {
                // State flips before the notify call so getItemCount already gives the new total
                // when RecyclerView asks.
                expandedGroups.put(groupPosition, false);
                holder.collapse();
                notifyItemRangeRemoved(groupFlatPosition + 1, childCount);
            } else {
                expandedGroups.put(groupPosition, true);
                holder.expand();
                notifyItemRangeInserted(groupFlatPosition + 1, childCount);
            }
        }

        private int getGroupFlatPosition(int groupPosition) {
            int position = 0;
            for (int group = 0; group < groupPosition; group++) {
                // Each earlier group counts its own row plus its children when expanded: group 0
                // expanded with 3 children, group 1 collapsed, puts group 2 at 1 + 3 + 1 = 5.
                position += 1 + (isExpanded(group) ? getChildItemCount(group) : 0);
            }
            return position;
        }

        /**
         * Returns {group, child} for a flat position; child is -1 for a group row.
         */
        private int[] locate(int position) {
            // Walks the groups on every call, so the cost grows with the number of groups.
            int groupCount = getGroupItemCount();
            for (int group = 0; group < groupCount; group++) {
                // E.g. group 0 expanded with 2 children: 0 is its row, 1 and 2 its children, 3 is
                // group 1's row, giving {1, -1}.
                if (position == 0) {
                    return new int[]{group, -1};
                }
                position--;
                if (isExpanded(group)) {
                    int childCount = getChildItemCount(group);
                    if (position < childCount) {
                        return new int[]{group, position};
                    }
                    position -= childCount;
                }
            }
            // Reached only for a position at or beyond getItemCount().
            throw new IndexOutOfBoundsException("No row at this position");
        }

        @Override
        public int getItemCount() {
            int groupCount = getGroupItemCount();
            int count = groupCount;
            for (int group = 0; group < groupCount; group++) {
                if (isExpanded(group)) {
                    count += getChildItemCount(group);
                }
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] location = locate(position);
            // Subclasses must never return Integer.MIN_VALUE from getChildItemViewType, or a child
            // row would be built as a group.
            return location[1] < 0 ? GROUP_VIEW_TYPE : getChildItemViewType(location[0], location[1]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == GROUP_VIEW_TYPE) {
                return onCreateGroupViewHolder(parent);
            }
            return onCreateChildViewHolder(parent, viewType);
        }

        /**
         * The casts hold because onCreateViewHolder builds a group holder exactly for
         * GROUP_VIEW_TYPE.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] location = locate(position);
            if (location[1] < 0) {
                onBindGroupViewHolder((GVH) holder, location[0]);
            } else {
                onBindChildViewHolder((CVH) holder, location[0], location[1]);
            }
        }
    }

    /**
     * Holder of a group row: it shows whether its group is expanded.
     */
    public static abstract class GroupViewHolder extends RecyclerView.ViewHolder {

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /** Called when a tap expands the group. */
        public abstract void expand();

        /** Called when a tap collapses the group. */
        public abstract void collapse();

        /** Shows the state at bind time, without animating. */
        public abstract void setExpanded(boolean expanded);
    }
}
