package com.bravelor.ypai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch interception can be switched; it is off by default.
 */
public class ViewPagerSlide extends ViewPager {
    private boolean slideEnabled = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when slideEnabled is true, and then as a ViewPager does (a drag, not a
        // tap); otherwise touches reach child views first.
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }
    public void setSlide(boolean slide) {
        this.slideEnabled = slide;
    }
}
