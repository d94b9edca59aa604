/*
 * Runs the whole app once on Robolectric at a fixed 360x640 dp xhdpi screen, with the stub API
 * server started first and stopped in the finally block. The test puts the device into its phone
 * state and hands control to the app's own flow from LaunchActivity. It then draws whatever
 * activity the flow returned into a bitmap, writes it as a PNG, and prints the class of that
 * screen and the texts a user could see on it.
 */
package com.bravelor.ypai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on Robolectric with the replacement API server: {@code mvn -B test -Dtest=Start}.
 * The app's own flow runs from LaunchActivity; the screen it reaches is saved to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The server is up before the first activity starts, so every request the launch flow
        // makes finds it.
        ApiServer.start(80);
        try {
            // This is called before Device.run, so the launch runs on a device already in its
            // phone state.
            Device.realPhone();
            System.out.println("Starting LaunchActivity (first start: no user, permissions not yet granted)");
            // The returned activity is the screen the flow ended on within the 60_000 limit; it
            // may be finishing, which the printout below flags.
            Activity screen = Device.run(LaunchActivity.class, 60_000);
            View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws
            // IllegalArgumentException if either side is zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
            System.out.println("Texts: " + texts);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // The server is stopped even when the launch or the capture throws, so the port is
            // free for the next run.
            ApiServer.stop();
        }
    }

    /**
     * Walks the view tree depth-first in drawing order and appends each non-empty TextView text. A
     * view that is not shown, or that has no visible rectangle on screen, is skipped together with
     * its whole subtree; for example, a GONE layout holding a TextView adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
