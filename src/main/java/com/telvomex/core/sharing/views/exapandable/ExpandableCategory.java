package com.telvomex.core.sharing.views.exapandable;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One group of the expandable category list: a title and the categories shown under it.
 */
public class ExpandableCategory {
    /**
     * Atomic so groups made on different threads still get distinct ids; the first is 1. Ids
     * restart in each process.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final Long id;
    private final String title;
    /**
     * Held as passed, so later changes to that list show here.
     */
    private final List<?> categories;
    public String url;

    public ExpandableCategory(String title, List<?> categories) {
        // Each group gets its own id when it is made.
        this.id = NEXT_ID.getAndIncrement();
        this.title = title;
        this.categories = categories;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<?> getCategories() {
        return categories;
    }
}
