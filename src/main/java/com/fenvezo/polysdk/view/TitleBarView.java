package com.fenvezo.polysdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TitleBarView extends FrameLayout {
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView refreshButton;
    private float density = 1;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int leftPadding = 0;
    private int rightPadding = 0;
    private int titleBarHeight = 0;
    private int verticalPadding = 0;
    private Paint dividerPaint;
    private int dividerColor = 0x20000000;
    private TitleBarCallback titleBarCallback;

    public interface TitleBarCallback {
        public void onClose();

        public void onBack();

        public void onRefresh();
    }

    public TitleBarView(Context context) {
        super(context);

        this.setBackgroundColor(0xffffffff);

        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;
        titleBarHeight = (int) (42 * density);
        buttonWidth = (int) (40 * density);
        buttonHeight = (int) (42 * density);
        leftPadding = (int) (8 * density);
        rightPadding = (int) (8 * density);
        verticalPadding = (int) (9 * density);

        this.setPadding(leftPadding, 0, rightPadding, 0);

        int backResId = res.getIdentifier("back", "drawable", context.getPackageName());
        backButton = new ImageView(context);
        backButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        backButton.setImageResource(backResId);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarCallback != null) {
                    titleBarCallback.onBack();
                }
            }
        });

        LayoutParams lpBack = new LayoutParams(buttonWidth, buttonHeight);
        lpBack.gravity = Gravity.CENTER_VERTICAL;
        addView(backButton, lpBack);

        int closeResId = res.getIdentifier("close", "drawable", context.getPackageName());
        closeButton = new ImageView(context);
        closeButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        closeButton.setImageResource(closeResId);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarCallback != null) {
                    titleBarCallback.onClose();
                }
            }
        });

        LayoutParams lpClose = new LayoutParams(buttonWidth, buttonHeight);
        lpClose.gravity = Gravity.CENTER_VERTICAL;
        lpClose.leftMargin = buttonWidth;
        addView(closeButton, lpClose);

        int refrushResId = res.getIdentifier("refrush", "drawable", context.getPackageName());
        refreshButton = new ImageView(context);
        refreshButton.setImageResource(refrushResId);
        refreshButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarCallback != null) {
                    titleBarCallback.onRefresh();
                }
            }
        });
        LayoutParams lpRefresh = new LayoutParams(buttonWidth, buttonHeight);
        lpRefresh.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(refreshButton, lpRefresh);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawLine(0, height - 1, width, height - 1, dividerPaint);
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public void setTitleBarCallback(TitleBarCallback titleBarCallback) {
        this.titleBarCallback = titleBarCallback;
    }
}
