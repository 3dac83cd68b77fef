package com.telvomex.core.sharing.interfaces;

/**
 * Tells the owner of a list which item was tapped: its index in the adapter's data and the item.
 */
public interface RecycleViewClickListener {
    /**
     * Boxed Integer, so a receiver that unboxes it must expect null.
     */
    void onClick(Integer position, Object object);
}
