/*
 * Forces every ViewPager page scroll to take a chosen duration: setViewPagerScroller puts this
 * scroller into the pager's private scroller field by reflection, and both startScroll overloads
 * then replace any requested duration with scrollDuration.
 */
package com.bravelor.ypai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedScroller extends Scroller {
    private int scrollDuration = 0; /*滚动持续时间,时间更长,滚动越慢*/

    public FixedScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration){
        this.scrollDuration = duration;
    }

    public void setViewPagerScroller(ViewPager vp) {
        // 通过反射改变mScroller属性，来重新定时
        try {
            // If the field lookup or write throws, the trace is printed and the pager keeps its
            // own scroller.
            Field mViewPager = ViewPager.class.getDeclaredField("mScroller");
            mViewPager.setAccessible(true);
            mViewPager.set(vp, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
