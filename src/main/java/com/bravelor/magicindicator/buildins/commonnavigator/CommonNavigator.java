package com.bravelor.magicindicator.buildins.commonnavigator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of titles with an indicator laid over it. The selection is a
 * window that slides from the old title to the new one; each title gets the part of the window
 * that covers it, and the indicator draws under the window.
 */
public class CommonNavigator extends FrameLayout {
    private static final long MOVE_DURATION = 200; // 选中切换动画时长(ms)

    private final HorizontalScrollView scrollView;
    private final FrameLayout strip;
    private final LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private IPagerIndicator indicator;
    private boolean skimOver;

    private int selected;
    private int previous = -1;
    private float fromLeft, fromRight; // 动画起点的窗口
    private float fraction = 1f;
    private ValueAnimator animator;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        strip = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        strip.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * With skim-over on, the titles the window passes over on its way light up as it crosses
     * them; otherwise only the old and the new title change.
     */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
        applyWindow();
    }

    /**
     * Builds the titles and the indicator now; the first title is selected.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator != null) {
            strip.removeView((View) indicator);
            indicator = null;
        }
        selected = 0;
        previous = -1;
        fraction = 1f;
        if (adapter == null) {
            return;
        }
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            strip.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Slides the selection to the title at position and scrolls it towards the middle.
     */
    public void onPageSelected(int position) {
        if (position < 0 || position >= titles.size() || position == selected) {
            return;
        }
        View from = (View) titles.get(selected);
        fromLeft = windowEdge(fromLeft, from.getLeft());
        fromRight = windowEdge(fromRight, from.getRight());
        previous = selected;
        selected = position;
        if (animator != null) {
            animator.cancel();
        }
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                applyWindow();
            }
        });
        animator.start();

        View to = (View) titles.get(position);
        scrollView.smoothScrollTo(to.getLeft() + to.getWidth() / 2 - scrollView.getWidth() / 2, 0);
    }

    /** One edge of the window now, given the edge it started from and the edge it moves to. */
    private float windowEdge(float start, float target) {
        return start + (target - start) * fraction;
    }

    private void applyWindow() {
        if (titles.isEmpty()) {
            return;
        }
        View target = (View) titles.get(selected);
        float left = windowEdge(fromLeft, target.getLeft());
        float right = windowEdge(fromRight, target.getRight());
        for (int i = 0; i < titles.size(); i++) {
            View title = (View) titles.get(i);
            if (skimOver || i == selected || i == previous) {
                titles.get(i).onClipChanged(left - title.getLeft(), right - title.getLeft());
            } else {
                titles.get(i).onClipChanged(0, 0);
            }
        }
        if (indicator != null) {
            indicator.onWindowChanged(left, right, selected);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Titles have their places only now.
        applyWindow();
    }
}
