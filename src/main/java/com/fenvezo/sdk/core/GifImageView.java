/*
 * Decodes a GIF from the SDK's class-path assets once, in the constructor, then animates it by
 * redrawing itself. Each onDraw picks the frame for the time since the first draw, scales it to
 * the view's size and invalidates to ask for the next frame.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.fenvezo.sdk.util.AdLog;

import java.io.InputStream;

/**
 * Plays an animated GIF that the SDK carries on its class path under /assets/, scaled to the view.
 */
public class GifImageView extends View {

    private Movie movie;
    private long startTime = 0;

    public GifImageView(Context context, String assetName) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A missing asset gives null here, so movie stays null and onDraw draws nothing.
        InputStream is = GifImageView.class.getResourceAsStream("/assets/" + assetName);
        try {
            if (is != null) {
                movie = Movie.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The first drawn frame fixes the animation's zero point, and 0 is taken to mean not
        // started.
        if (startTime == 0) {
            startTime = now;
        }
        // A GIF reporting no duration loops as if it were 1000 ms long. For example, 2500 ms after
        // start with a 1000 ms duration, setTime gets 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        canvas.save();
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
