package com.telvomex.core.sharing.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Tells an adapter that one of its view holders was tapped, with the item the holder shows.
 */
public interface HolderClickListener {
    /**
     * The item is typed as Object; the receiver has to know which type the adapter holds.
     */
    void onClick(RecyclerView.ViewHolder holder, Object object);
}
