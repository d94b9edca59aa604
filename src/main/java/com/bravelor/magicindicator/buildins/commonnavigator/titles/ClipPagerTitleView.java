package com.bravelor.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bravelor.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A title drawn in its text colour, with the part under the selection window drawn again in the
 * clip colour, so the colour sweeps across the text as the selection moves.
 */
public class ClipPagerTitleView extends View implements IPagerTitleView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textColor = Color.BLACK;
    private int clipColor = Color.RED;
    private float clipLeft, clipRight;

    public ClipPagerTitleView(Context context) {
        super(context);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setClipColor(int color) {
        this.clipColor = color;
        invalidate();
    }

    /**
     * @param size in pixels
     */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    @Override
    public void onClipChanged(float left, float right) {
        clipLeft = left;
        clipRight = right;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + paint.measureText(text) + getPaddingRight());
        int height = (int) Math.ceil(getPaddingTop() + paint.descent() - paint.ascent() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - paint.measureText(text)) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        if (clipRight > clipLeft) {
            canvas.save();
            canvas.clipRect(clipLeft, 0, clipRight, getHeight());
            paint.setColor(clipColor);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }
}
