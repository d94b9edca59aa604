package com.bravelor.ypai.view.layoutmgr;

/**
 * Receives layout updates, item visibility changes and drag or scroll state changes.
 */
public interface LayoutCallback {
    void onUpdate();

    void onItemChanged(int position, boolean isVisible);

    void onStateChanged(boolean isDragging, int scrollingState);
}
