/*
 * Turns a linear layout into one-page-at-a-time paging and keeps track of the current page.
 * Attaching to a window hooks a PagerSnapHelper and a child-detach listener onto the RecyclerView,
 * and detaching removes both. The scroll overrides store the sign of the last step for the detach
 * listener. Each idle state asks the snap helper which page settled and compares it with
 * currentPosition, which the first completed layout seeds.
 */
package com.bravelor.ypai.view.layoutmgr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager whose RecyclerView snaps one page at a time, like a ViewPager, and reports
 * pages to a LayoutCallback in the meaning its caller reads:
 * onUpdate() once the first page is laid out,
 * onItemChanged(position, isLastPage) when a different page has settled,
 * onStateChanged(isNextPage, position) when a page leaves the screen; isNextPage tells whether the
 * list was moving forward.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private LayoutCallback callback;
    private RecyclerView recyclerView;
    /**
     * Never reset, not even on detach, so onUpdate is posted at most once per manager.
     */
    private boolean firstPageReported;
    /**
     * Seeded with the first laid-out page so that settling there first does not also fire
     * onItemChanged.
     */
    private int currentPosition = RecyclerView.NO_POSITION;
    /**
     * Zero, as before any scroll, also counts as forward, since the listener tests lastDelta >= 0.
     */
    private int lastDelta; // 最近一次滚动的方向：>0 向下一页

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(LayoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(childListener);
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // A layout with no children leaves the latch open for a later one.
        if (!firstPageReported && getChildCount() > 0 && recyclerView != null) {
            firstPageReported = true;
            currentPosition = getPosition(getChildAt(0));
            // Posted: the callback starts a player, which must not change views inside layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onUpdate();
                    }
                }
            });
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View page = snapHelper.findSnapView(this);
        if (page == null) {
            return;
        }
        int position = getPosition(page);
        // Repeated idle states on one page report nothing; with 10 items, settling on position 9
        // gives isLastPage true because 9 == 10 - 1.
        if (position != currentPosition) {
            currentPosition = position;
            if (callback != null) {
                callback.onItemChanged(position, position == getItemCount() - 1);
            }
        }
    }

    private final RecyclerView.OnChildAttachStateChangeListener childListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (callback != null) {
                        // Only the sign of the latest scroll step counts, and the position is read
                        // from the view as it leaves.
                        callback.onStateChanged(lastDelta >= 0, getPosition(view));
                    }
                }
            };
}
