/*
 * An ImageView whose layout callback does nothing and whose touch handling turns each received
 * event into a click without consuming it.
 */
package com.bravelor.ypai.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VideoPlayerCover extends AppCompatImageView {

    public VideoPlayerCover(Context context) {
        super(context);
    }

    public VideoPlayerCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves ACTION_DOWN unconsumed, so later events of that gesture usually
        // go elsewhere.
        performClick();
        return false;
    }
}
