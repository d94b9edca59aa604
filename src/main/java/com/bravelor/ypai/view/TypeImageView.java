/*
 * An ImageView that can force its height to a multiple of its width and draw a small badge in its
 * bottom-right corner marking a GIF or a capped ("cut") image. setHeightRatio stores the ratio,
 * capping it at the static maxRatio and setting the cut flag when capped, then requests layout so
 * onMeasure uses width times ratio. onDraw draws the GIF icon in preference to the cut icon; both
 * icons are decoded once and cached in static fields shared by every instance. settingTouchBg adds
 * a gray tint while pressed.
 */
package com.bravelor.ypai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.util.BitmapUtils;
import com.bravelor.ypai.util.LogUtil;

public class TypeImageView extends AppCompatImageView {

    /**
     * Upper bound on the height/width ratio that setHeightRatio applies; larger ratios are capped
     * and flagged as cut.
     */
    public static double maxRatio = 2;
    /**
     * Set only through setGalleryMaxRatio; e.g. 1920 over 1080 gives about 1.78.
     */
    public static double galleryMaxRatio = 2;
    public static Bitmap gifIcon;
    public static Bitmap cutIcon;
    private Paint paint;
    private boolean isGif = false;
    private boolean isCut = false;
    private double heightRatio;
    /**
     * Static: the first positive width measured by any instance, kept for all later instances and
     * returned by getMeasureWidth.
     */
    private static int measuredWidth;

    public TypeImageView(Context context) {
        super(context);
        init();
    }

    public TypeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Under EXACTLY returns the spec size, e.g. an exact width of 1080 gives 1080.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private void init() {
    }

    /**
     * Case-insensitive suffix test on the whole string, so "a.GIF" matches but a URL with a query
     * after ".gif" does not; null or empty gives false.
     */
    private boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        else {
            if (url.toLowerCase().endsWith(".gif")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public static void setGalleryMaxRatio(double sreenHeight, double imageWidth) {
        if (sreenHeight > 0 && imageWidth > 0) {
            LogUtil.log("sreenHeight = " + sreenHeight + "==========" + "imageWidth = " + imageWidth);
            galleryMaxRatio = sreenHeight / imageWidth;
        }

    }

    public static void setMaxRatio(double sreenHeight, double imageWidth) {
        if (sreenHeight > 0 && imageWidth > 0) {
            LogUtil.log("sreenHeight = " + sreenHeight + "==========" + "imageWidth = " + imageWidth + "==========" + "MAX_RATIO = " + sreenHeight / imageWidth+"");

        }

    }

    public int getMeasureWidth() {
        return measuredWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Badges are drawn only once the view has a size; the icon is offset so its bottom-right
        // corner meets the view's.
        if (getWidth() > 0 && getHeight() > 0) {
            if (isGif == true) {
                if (gifIcon == null) {
                    gifIcon = BitmapUtils.decodeResource(getContext(), R.mipmap.gif_icon);
                    paint = new Paint();
                }
                canvas.drawBitmap(gifIcon, getWidth() - gifIcon.getWidth(), getHeight() - gifIcon.getHeight(), paint);
            } else if (isCut == true) {
                if (cutIcon == null) {
                    cutIcon = BitmapUtils.decodeResource(getContext(), R.mipmap.ic_cut);
                    paint = new Paint();
                }
                canvas.drawBitmap(cutIcon, getWidth() - cutIcon.getWidth(), getHeight() - cutIcon.getHeight(), paint);
            }
            return;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records a width only until a positive one is found; because the field is static, later
        // views never update it.
        if (measuredWidth == 0) {
            int wdithSize = measureSize(widthMeasureSpec);
            if (wdithSize > 0) {
                measuredWidth = wdithSize;
            }
        }
        // With a ratio the height follows the given width, e.g. width 500 and ratio 1.5 give 750;
        // without one, normal ImageView measuring applies.
        if (heightRatio > 0) {
            int realWidth = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(realWidth, (int) (realWidth * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Zero or negative dimensions fall back to a ratio of 1; e.g. 3000 by 1000 gives 3.0, which
     * the overload caps at maxRatio 2 and marks as cut.
     */
    public void setHeightRatio(float sourceHeight, float sourceWidth) {
        setHeightRatio(sourceHeight > 0 && sourceWidth > 0 ? sourceHeight / sourceWidth : 1);
    }

    public void setHeightRatio(double ratio) {
        // Compares against the stored, possibly capped value, so passing 3 again after a cap to 2
        // recomputes the same result and requests layout again.
        if (ratio != this.heightRatio) {
            if (ratio > maxRatio) {
                this.heightRatio = maxRatio;
                isCut = true;
            } else {
                this.heightRatio = ratio;
                isCut = false;
            }
            requestLayout();
        }
    }

    /**
     * Returning false lets the view's own touch handling, including clicks, still run after the
     * tint is applied or cleared.
     */
    public void settingTouchBg() { //解决手指滑动到图片还有背景颜色
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);//设置为灰色背景

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setColorFilter(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * A GIF URL wins and clears the cut flag; otherwise the boolean argument, not the URL, decides
     * cut.
     */
    public void setGifAndCut(String imageUrl, boolean isGif) {
        this.isGif = isGifUrl(imageUrl);
        if (this.isGif) {
            this.isCut = false;
        } else {
            this.isCut = isGif;
        }
    }


    /**
     * These setters only change flags; the badge changes at the next draw.
     */
    public void setGif(boolean isGif) {
        this.isGif = isGif;
    }


    public void setCut(boolean isCut) {
        this.isCut = isCut;
    }

}
