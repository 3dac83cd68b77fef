/*
 * Callback a recordings list uses to show its empty-state label again.
 */
package com.telvomex.core.activities;

public interface RecordActivityListener {

    public void setVisibleNotRecord();
}
