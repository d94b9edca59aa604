package com.bravelor.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * A rounded line at the bottom of the strip, under the selection window.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2; // 固定宽度，居中于选中项；其他模式与选中项同宽

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final float lineWidth;
    private final float lineHeight;
    private int mode;
    private int[] colors = {Color.RED};
    private float windowLeft, windowRight;
    private int position;

    public LinePagerIndicator(Context context) {
        super(context);
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * One colour for every title, or one per title in turn.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    public void onWindowChanged(float left, float right, int position) {
        this.windowLeft = left;
        this.windowRight = right;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (windowRight <= windowLeft) {
            return;
        }
        float left = windowLeft;
        float right = windowRight;
        if (mode == MODE_EXACTLY) {
            float center = (windowLeft + windowRight) / 2;
            left = center - lineWidth / 2;
            right = center + lineWidth / 2;
        }
        line.set(left, getHeight() - lineHeight, right, getHeight());
        paint.setColor(colors[position % colors.length]);
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint);
    }
}
