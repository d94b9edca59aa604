package com.bravelor.ypai.view.layoutmgr;

/**
 * Receives a ViewPagerLayoutManager's pages: the first one laid out, each page that settles and
 * each page that leaves the screen.
 */
public interface LayoutCallback {
    void onUpdate();

    void onItemChanged(int position, boolean isLastPage);

    void onStateChanged(boolean isNextPage, int position);
}
